// Stand-in for Minecraft's PathNavigation: walks the mob in a straight line toward a target (no pathfinding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = entity.position();
        this.speedModifier = speed;
        return true;
    }

    public void stop() {
        targetEntity = null;
        targetPos = null;
    }

    public void tick() {
        if (targetEntity != null) {
            targetPos = targetEntity.position();
        }
        if (targetPos == null) {
            return;
        }
        Vec3 toTarget = new Vec3(targetPos.x - mob.getX(), 0.0, targetPos.z - mob.getZ());
        double distance = toTarget.length();
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        if (distance <= Math.max(step, 0.5)) {
            mob.setPos(targetPos.x, mob.getY(), targetPos.z);
            stop();
            return;
        }
        Vec3 move = toTarget.scale(step / distance);
        mob.setPos(mob.getX() + move.x, mob.getY(), mob.getZ() + move.z);
        mob.setYRot((float) Math.toDegrees(Mth.atan2(toTarget.z, toTarget.x)) - 90.0F);
    }
}
