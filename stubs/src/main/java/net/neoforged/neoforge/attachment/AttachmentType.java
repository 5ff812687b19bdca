// Stand-in for NeoForge's AttachmentType: default value factory and optional serializer.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.nbt.Tag;

public class AttachmentType<T> {
    final Supplier<T> defaultValue;
    final IAttachmentSerializer<?, T> serializer;

    private AttachmentType(Supplier<T> defaultValue, IAttachmentSerializer<?, T> serializer) {
        this.defaultValue = defaultValue;
        this.serializer = serializer;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private IAttachmentSerializer<?, T> serializer;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            this.serializer = serializer;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue, serializer);
        }
    }
}
