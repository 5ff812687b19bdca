// Stand-in for Minecraft's HolderLookup: only the Provider type handed to serializers.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
