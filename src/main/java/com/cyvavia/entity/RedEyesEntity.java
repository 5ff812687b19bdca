/*
 * A hovering, silent, invulnerable mob that faces one server player and fades out once watched.
 * Each server tick removes it if that player is missing, dead or disconnected. Otherwise it counts
 * ticks the player looks at it and starts a 20-tick fade after more than 100 of them or when the
 * player comes within 10 blocks. The fade and an idle pulse both write the synced glow intensity
 * that getEyeGlowIntensity returns. The target is not saved, so setTargetPlayer must be called
 * after spawning, or after any reload, or the next server tick removes it.
 */
package com.cyvavia.entity;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RedEyesEntity extends Mob {
    /**
     * A static Random shared by all instances. It is used only for the starting glow in the
     * constructor.
     */
    private static final Random random = new Random();
    private static final EntityDataAccessor<Float> EYE_GLOW_INTENSITY = 
        SynchedEntityData.defineId(RedEyesEntity.class, EntityDataSerializers.FLOAT);

    private int observeTimer = 0;
    /**
     * The number of looking ticks that must be exceeded before the fade starts.
     */
    private int maxObserveTime = 100;
    /**
     * This flag is set once and never cleared. It exempts the entity from the 600-tick timeout.
     */
    private boolean hasBeenSeen = false;
    private ServerPlayer targetPlayer;
    private int fadeTimer = 0;
    private boolean isFading = false;
    
    public RedEyesEntity(EntityType<? extends RedEyesEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        this.setSilent(true);
        this.setInvulnerable(true);
        this.setNoAi(false);

        // The starting glow is between 0.8 and 1.0. It is replaced on the first server tick that
        // passes the target check.
        this.entityData.set(EYE_GLOW_INTENSITY, 0.8f + random.nextFloat() * 0.2f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(EYE_GLOW_INTENSITY, 1.0f);
    }

    /**
     * Zero movement speed and zero follow range keep it in place.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }

    @Override
    protected void registerGoals() {
        // ObservingGoal is the only goal registered.
        this.goalSelector.addGoal(1, new ObservingGoal(this));
    }

    /**
     * Returns the synced eye glow intensity.
     * @return The current glow intensity (0.0 to 1.0)
     */
    public float getEyeGlowIntensity() {
        return this.entityData.get(EYE_GLOW_INTENSITY);
    }

    public void setEyeGlowIntensity(float intensity) {
        this.entityData.set(EYE_GLOW_INTENSITY, intensity);
    }

    public void setTargetPlayer(ServerPlayer player) {
        this.targetPlayer = player;
    }

    public ServerPlayer getTargetPlayer() {
        return this.targetPlayer;
    }

    @Override
    public void tick() {
        super.tick();

        if (!this.level().isClientSide) {
            // The target check runs first, so the code below always has a non-null target.
            if (this.targetPlayer == null || this.targetPlayer.hasDisconnected() || !this.targetPlayer.isAlive()) {
                this.discard();
                return;
            }

            // Check if player is looking at eyes
            if (isPlayerLookingAtMe()) {
                // The count rises by 1 while watched and falls by 2 otherwise, floored at 0. For
                // example, 60 watched ticks followed by 10 unwatched ones leave 40.
                observeTimer++;
                hasBeenSeen = true;

                if (observeTimer > maxObserveTime) {
                    startFading();
                }
            } else {
                // Wind the timer down if not being observed
                observeTimer = Math.max(0, observeTimer - 2);
            }

            // If player gets too close, startFading
            double distanceToPlayer = this.distanceTo(this.targetPlayer);
            // Being closer than 10 blocks starts the fade regardless of gaze.
            if (distanceToPlayer < 10.0) {
                startFading();
            }

            // Handle fading animation
            if (isFading) {
                fadeTimer++;
                // fadeTimer 1 gives 0.95, 10 gives 0.5 and 20 gives 0. Removal comes at 21, one
                // tick after reaching zero.
                float fadeIntensity = Math.max(0, 1.0f - (fadeTimer / 20.0f)); // Fade over 20 ticks
                setEyeGlowIntensity(fadeIntensity);

                if (fadeTimer > 20) {
                    this.discard();
                }
            } else {
                // Pulse staring effect
                long time = this.tickCount;
                // sin(tickCount × 0.1) has a period of about 63 ticks, giving an intensity between
                // 0.6 and 1.0.
                float pulse = (float)(0.8f + 0.2f * Math.sin(time * 0.1f));
                setEyeGlowIntensity(pulse);
            }

            // Discard if not seen within timeout
            if (this.tickCount > 600 && !hasBeenSeen) {
                // tickCount above 600 corresponds to 30 seconds without a single look.
                this.discard();
            }
        }
    }

    /**
     * Returns true if the target player is looking at this entity.
     */
    private boolean isPlayerLookingAtMe() {
        if (this.targetPlayer == null) return false;

        Vec3 playerLook = this.targetPlayer.getLookAngle();
        // The direction runs from the player's feet to this entity's position. If they coincide,
        // the normalised vector is zero, the dot product is 0, and the check returns false.
        Vec3 directionToMe = this.position().subtract(this.targetPlayer.position()).normalize();

        // Check if player is looking in my general direction
        double dotProduct = playerLook.dot(directionToMe);
        // The threshold is a cosine, so acos(0.85) allows about 31.8° between the look direction
        // and the entity.
        return dotProduct > 0.85; // Within ~30 degree cone
    }

    /**
     * Starts the fade-out if it is not already running.
     */
    private void startFading() {
        // The guard makes repeated triggers no-ops, so the 20-tick fade is not restarted every
        // tick.
        if (!isFading) {
            isFading = true;
            fadeTimer = 0;
        }
    }

    /**
     * This override, together with the collision, pick, push and fall-damage overrides below,
     * keeps the entity from being pushed, collided with, targeted or hurt by falling.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        // Every source is refused, matching the invulnerable flag set in the constructor.
        return false;
    }

    @Override
    public void push(Entity entity) {
        // Do Nothing
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Do Nothing
    }
    
    /**
     * Goal which is used to keep the entity oriented towards the chosen player
     */
    private static class ObservingGoal extends Goal {
        /**
         * The goal is a static nested class, so it holds the entity explicitly.
         */
        private final RedEyesEntity redEyes;
        
        public ObservingGoal(RedEyesEntity redEyes) {
            this.redEyes = redEyes;
        }
        
        @Override
        public boolean canUse() {
            return redEyes.getTargetPlayer() != null && redEyes.isAlive();
        }
        
        @Override
        public void tick() {
            ServerPlayer target = redEyes.getTargetPlayer();
            if (target == null) return;

            Vec3 directionToPlayer = target.position().subtract(redEyes.position()).normalize();
            // atan2(z, x) in degrees minus 90 converts to Minecraft yaw, where 0 faces +Z. For
            // example, a player due +Z gives atan2(1, 0) = 90°, minus 90 equals 0.
            float yaw = (float)(Math.atan2(directionToPlayer.z, directionToPlayer.x) * (180.0f / Math.PI)) - 90.0f;
            redEyes.setYRot(yaw);
            redEyes.setYHeadRot(yaw);

            double heightDiff = target.position().y - redEyes.position().y;
            // The pitch is negative when the player is higher. For example, 10 blocks up and 10
            // across gives atan2 45°, so the pitch is −45. Feet positions are used, not eyes.
            float pitch = (float)(-Math.atan2(heightDiff, Math.hypot(target.getX() - redEyes.getX(), target.getZ() - redEyes.getZ())) * (180.0f / Math.PI));
            redEyes.setXRot(pitch);
        }
    }
}
