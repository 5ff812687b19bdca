/*
 * A stationary, silent, invulnerable mob with AI disabled that removes itself once noticed. Each
 * server tick removes it if any player is within the configured despawn distance, once it has been
 * looked at for too long, or by chance after 200 ticks. Stare time is a synced counter that
 * returns to zero on any tick when no player is looking. The peripheral flag lives in synced data
 * and is saved, but this class only stores and returns it. existenceTicks is saved and stare time
 * is not.
 */
package com.cyvavia.entity;

import com.cyvavia.Config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WatcherEntity extends PathfinderMob {
    private static final EntityDataAccessor<Integer> STARE_TIME = 
        SynchedEntityData.defineId(WatcherEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> IS_PERIPHERAL = 
        SynchedEntityData.defineId(WatcherEntity.class, EntityDataSerializers.BOOLEAN);
    
    /**
     * Counts server ticks. Random despawning starts after 200 of them.
     */
    private int existenceTicks = 0;
    
    public WatcherEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setNoAi(true);
        this.setSilent(true);
        this.setInvulnerable(true);
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STARE_TIME, 0);
        builder.define(IS_PERIPHERAL, false);
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0);
    }
    
    @Override
    public void tick() {
        super.tick();
        
        if (!this.level().isClientSide) {
            existenceTicks++;

            // Vanish once a player comes near
            Player nearestPlayer = this.level().getNearestPlayer(this, Config.getWatcherDespawnDistance());
            // The proximity check comes first and returns, so a nearby player ends the entity
            // before any stare counting.
            if (nearestPlayer != null) {
                this.remove(Entity.RemovalReason.DISCARDED);
                return;
            }
            
            // Check if any player is directly looking at it
            boolean beingWatched = false;
            // One looking player is enough, and the loop stops at the first one.
            for (Player player : this.level().players()) {
                if (isPlayerLookingAt(player)) {
                    beingWatched = true;
                    break;
                }
            }
            
            if (beingWatched) {
                int stareTime = this.entityData.get(STARE_TIME);
                this.entityData.set(STARE_TIME, stareTime + 1);
                
                // Disappear after being stared at for too long
                if (stareTime >= Config.getWatcherMaxStareTime()) {
                    this.remove(Entity.RemovalReason.DISCARDED);
                }
            } else {
                // Reset stare time when not being watched
                this.entityData.set(STARE_TIME, 0);
            }
            
            // Random despawn over time
            if (existenceTicks > 200 && random.nextFloat() < 0.001F) {
                this.remove(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /**
     * Compares eye-to-eye direction with the player's view, using a cone that narrows with
     * distance. The threshold is 1 − 0.025 / distance, so at 10 blocks the dot product must exceed
     * 0.9975 (about 4°) and at 1 block 0.975 (about 12.8°). The player must also have line of
     * sight.
     */
    private boolean isPlayerLookingAt(Player player) {
        Vec3 viewVector = player.getViewVector(1.0F).normalize();
        Vec3 toEntity = new Vec3(this.getX() - player.getX(), this.getEyeY() - player.getEyeY(), this.getZ() - player.getZ());
        double distance = toEntity.length();
        toEntity = toEntity.normalize();
        
        double dot = viewVector.dot(toEntity);
        return dot > 1.0 - 0.025 / distance && player.hasLineOfSight(this);
    }
    
    // Cannot be damaged
    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        return false;
    }
    
    // Do not drop any loot
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource damageSource) {
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A missing key reads as 0 and false, so old saves restart the counter.
        this.existenceTicks = compound.getInt("ExistenceTicks");
        this.setPeripheralEntity(compound.getBoolean("IsPeripheral"));
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("ExistenceTicks", this.existenceTicks);
        compound.putBoolean("IsPeripheral", this.isPeripheralEntity());
    }
    
    public void setPeripheralEntity(boolean peripheral) {
        this.entityData.set(IS_PERIPHERAL, peripheral);
    }
    
    public boolean isPeripheralEntity() {
        return this.entityData.get(IS_PERIPHERAL);
    }
    
    // Do not capture
    
    public boolean canBeLeashed(Player player) {
        return false;
    }
    
    @Override
    public boolean isPushable() {
        return false;
    }
    
    /**
     * This no-op means the entity does not shove nearby entities.
     */
    @Override
    protected void pushEntities() {
        // Do nothing
    }
    
    @Override
    public boolean canBeCollidedWith() {
        return false;
    }
}
