// Stand-in for NeoForge's DeferredHolder: a registry entry looked up by its key once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;

    public DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Looked up on every call; NeoForge caches the bound holder.
        Registry<R> registry = BuiltInRegistries.get(ResourceKey.createRegistryKey(key.registry()));
        T value = registry == null ? null : (T) registry.get(key.location());
        if (value == null) {
            throw new NullPointerException("Registry object not present: " + key.location());
        }
        return value;
    }

    public T value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }
}
