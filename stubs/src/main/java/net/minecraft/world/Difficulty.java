// Stand-in for Minecraft's Difficulty.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD;

    public String getKey() {
        return name().toLowerCase();
    }

    public static Difficulty byName(String name) {
        // An unknown name throws here; Minecraft returns null.
        return valueOf(name.toUpperCase());
    }
}
