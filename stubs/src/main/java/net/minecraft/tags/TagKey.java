// Stand-in for Minecraft's TagKey: the name of a tag of values of one registry.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
    /**
     * Carries no registry key, unlike Minecraft's TagKey.
     */
    public static <T> TagKey<T> create(ResourceLocation location) {
        return new TagKey<>(location);
    }
}
