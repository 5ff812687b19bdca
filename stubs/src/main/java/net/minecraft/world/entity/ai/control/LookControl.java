// Stand-in for Minecraft's LookControl: turns the mob's head toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private boolean lookAtRequested;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float maxYRotChange, float maxXRotChange) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtRequested = true;
    }

    public void tick() {
        if (!lookAtRequested) {
            return;
        }
        lookAtRequested = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyeY();
        double dz = wantedZ - mob.getZ();
        mob.setYHeadRot((float) Math.toDegrees(Mth.atan2(dz, dx)) - 90.0F);
        mob.setXRot((float) -Math.toDegrees(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
