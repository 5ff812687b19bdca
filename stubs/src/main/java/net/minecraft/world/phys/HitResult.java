// Stand-in for Minecraft's HitResult: where a ray stopped, and whether it hit anything.
package net.minecraft.world.phys;

public abstract class HitResult {
    private final Vec3 location;
    private final Type type;

    protected HitResult(Vec3 location, Type type) {
        this.location = location;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        MISS,
        BLOCK
    }
}
