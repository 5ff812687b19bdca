// Stand-in for Minecraft's EntityDataSerializer: copies a synched value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}
