// Stand-in for Minecraft's Heightmap: the kinds of height the level can be asked for.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE
    }
}
