// Stand-in for Minecraft's Camera: where the frame is seen from (position, rotation, the entity it follows).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.setRotation(entity.getYRot(), entity.getXRot());
        this.setPosition(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    protected void setRotation(float yRot, float xRot) {
        this.rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
    }

    protected void setPosition(double x, double y, double z) {
        this.setPosition(new Vec3(x, y, z));
    }

    protected void setPosition(Vec3 pos) {
        this.position = pos;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
