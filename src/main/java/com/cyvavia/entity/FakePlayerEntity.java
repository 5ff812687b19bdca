/*
 * Places a motionless, silent, invulnerable mob with a randomly chosen skin name near an assigned
 * player and removes it under several conditions. Each server tick checks, in order, whether the
 * target is still present, whether the player is within 8 blocks, whether the player has looked at
 * it too long, and a random late timeout. Any of these conditions discards the entity at once.
 * Alongside this, the peeking goal keeps the mob turned toward the player and sometimes shifts it
 * half a block away.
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

/**
 * Natural-looking fake player that pretends to be real
 * Has proper skin, doesn't move much, just pretends to exist
 * Disappears when discovered or ignored too long
 */
public class FakePlayerEntity extends Mob {
    /**
     * One Random shared by every instance; it picks skins, timeout thresholds and peek durations.
     */
    private static final Random random = new Random();
    
    // Data synchronized for the entity
    private static final EntityDataAccessor<String> SKIN_TYPE = 
        SynchedEntityData.defineId(FakePlayerEntity.class, EntityDataSerializers.STRING);
    
    // Available skin types
    private static final String[] SKIN_TYPES = {
        "steve",
        "alex", 
        "unknown"
    };
    
    // Behavior variables
    private int hideTimer = 0;
    /**
     * hideTimer counts ticks the player looks at the entity and falls by one per tick otherwise;
     * the entity vanishes once it passes this limit.
     */
    private int maxHideTime = 60; // Ticks of being looked at before vanishing
    private boolean isPeeking = true;
    private BlockPos hidingSpot;
    /**
     * Not saved to NBT, so a reloaded entity has no target and discards itself on its first server
     * tick.
     */
    private ServerPlayer targetPlayer;
    
    /**
     * The super constructor runs defineSynchedData, so SKIN_TYPE exists when the random skin is
     * written below. The skin is not saved, so a reloaded entity draws a new one.
     */
    public FakePlayerEntity(EntityType<? extends FakePlayerEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(false);
        this.setSilent(true);
        this.setInvulnerable(true);
        this.setNoAi(false);
        
        // Randomly select skin type
        this.entityData.set(SKIN_TYPE, SKIN_TYPES[random.nextInt(SKIN_TYPES.length)]);
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // This default is overwritten at once by the constructor's random pick.
        builder.define(SKIN_TYPE, "steve");
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0) // No movement
            .add(Attributes.FOLLOW_RANGE, 0.0);  // No following
    }
    
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new PeekingGoal(this));
        // No movement goals - stay still
    }
    
    public String getSkinType() {
        return this.entityData.get(SKIN_TYPE);
    }
    
    /**
     * Any string is accepted; no check limits it to SKIN_TYPES.
     */
    public void setSkinType(String skinType) {
        this.entityData.set(SKIN_TYPE, skinType);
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
            // A missing, disconnected or dead target removes the entity right away, which also
            // covers the null target after a reload.
            if (this.targetPlayer == null || this.targetPlayer.hasDisconnected() || !this.targetPlayer.isAlive()) {
                this.discard();
                return;
            }
            
            double distanceToPlayer = this.distanceTo(this.targetPlayer);
            
            // Disappear if player gets too close
            if (distanceToPlayer < 8.0) {
                // The 8-block check comes before the look check, so an approaching player removes
                // the entity even while not looking at it.
                startDisappearing();
                return;
            }
            
            // Check if player is looking at us
            if (isPlayerLookingAtMe()) {
                this.hideTimer++;
                
                // Hide if looked at too long
                if (this.hideTimer > this.maxHideTime) {
                    startDisappearing();
                    return;
                }
            } else {
                this.hideTimer = Math.max(0, this.hideTimer - 1);
            }
            
            // Randomly disappear after some time
            if (this.tickCount > 200 + random.nextInt(400)) { // 10-30 seconds
                // The threshold is drawn fresh each tick in the range 200 to 599, so from tick 200
                // onward the check may pass. Once it passes, the 2% roll removes the entity after
                // about 50 ticks on average.
                if (random.nextFloat() < 0.02f) { // 2% chance per tick
                    startDisappearing();
                }
            }
        }
    }
    
    private boolean isPlayerLookingAtMe() {
        if (this.targetPlayer == null) return false;
        
        Vec3 playerLook = this.targetPlayer.getLookAngle();
        Vec3 directionToMe = this.position().subtract(this.targetPlayer.position()).normalize();
        double dotProduct = playerLook.dot(directionToMe);
        
        // Both vectors are unit length, so 0.8 means the player's view is within about 36.9
        // degrees of the entity, a narrower cone than the doppelganger's.
        return dotProduct > 0.8;
    }
    
    private void startDisappearing() {
        this.discard();
    }
    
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
    public boolean hurt(DamageSource source, float amount) {
        // Can't be hurt
        return false;
    }
    
    @Override
    public void push(Entity entity) {
        // Can't be pushed
    }
    
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // No fall damage
    }
    
    // Peeking behavior - faces the player and periodically steps back
    private static class PeekingGoal extends Goal {
        private final FakePlayerEntity fakePlayer;
        /**
         * peekTimer counts up to maxPeekTime, after which isCurrentlyPeeking flips; the first flip
         * comes after 41 ticks.
         */
        private int peekTimer = 0;
        private int maxPeekTime = 40;
        private boolean isCurrentlyPeeking = true;
        
        public PeekingGoal(FakePlayerEntity fakePlayer) {
            this.fakePlayer = fakePlayer;
        }
        
        @Override
        public boolean canUse() {
            return fakePlayer.getTargetPlayer() != null && fakePlayer.isAlive();
        }
        
        @Override
        public void tick() {
            ServerPlayer target = fakePlayer.getTargetPlayer();
            if (target == null) return;
            
            Vec3 directionToPlayer = target.position().subtract(fakePlayer.position()).normalize();
            // atan2(z, x) gives the compass angle in degrees, and subtracting 90 converts it to
            // the game's yaw. For example, a player due +z gives 90 - 90 = 0, and a player due +x
            // gives 0 - 90 = -90.
            float yaw = (float) (Math.atan2(directionToPlayer.z, directionToPlayer.x) * 180 / Math.PI) - 90;
            
            // Rotate to look at player
            fakePlayer.setYRot(yaw);
            fakePlayer.setYHeadRot(yaw);
            
            this.peekTimer++;
            
            // Occasionally "hide" by moving away
            if (this.peekTimer > this.maxPeekTime) {
                this.isCurrentlyPeeking = !this.isCurrentlyPeeking;
                this.peekTimer = 0;
                // Later phases last 21 to 80 ticks, since the limit is 20 to 79 and the timer must
                // pass it.
                this.maxPeekTime = 20 + random.nextInt(60); // Variable peek time
                
                if (!this.isCurrentlyPeeking) {
                    // Step back slightly from the player
                    Vec3 hideDirection = directionToPlayer.scale(-0.5);
                    // The step happens only on flips into the hidden phase, every second flip.
                    // Only x and z change, so when the player is above or below, the horizontal
                    // step is shorter than 0.5 blocks.
                    fakePlayer.setPos(fakePlayer.getX() + hideDirection.x, fakePlayer.getY(), fakePlayer.getZ() + hideDirection.z);
                }
            }
        }
    }
}
