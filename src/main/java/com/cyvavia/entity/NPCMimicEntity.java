/*
 * A plain-villager entity that follows one server player and copies that player's motion, facing,
 * sneaking and sprinting a few ticks late, looking at the player in between. The player link is
 * kept twice: a cached ServerPlayer and a synced UUID string that getTargetPlayer uses to find the
 * player again when the cache is null, dead or disconnected. setTargetPlayer must therefore be
 * called after spawning, unless a saved UUID is loaded, or the first server tick removes the
 * entity. tick removes it when no player resolves, after its lifetime, beyond 100 blocks, or
 * sometimes when closer than 3 blocks. The two goals split the tick counter by tickCount mod
 * mimicDelay.
 */
package com.cyvavia.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class NPCMimicEntity extends Villager {
    /**
     * Synced UUID string of the target. An empty string means there is no stored target. It is the
     * only record of the target that survives a reload.
     */
    private static final EntityDataAccessor<String> TARGET_PLAYER_UUID = 
        SynchedEntityData.defineId(NPCMimicEntity.class, EntityDataSerializers.STRING);
    
    /**
     * This cached reference is not saved. getTargetPlayer rebuilds it from the UUID string.
     */
    private ServerPlayer targetPlayer;
    /**
     * These snapshot fields are written by MimicPlayerGoal on sample ticks and read two ticks
     * later on replay ticks. They start at zero and false, including after a reload.
     */
    private Vec3 lastPlayerPosition = Vec3.ZERO;
    private Vec3 lastPlayerMovement = Vec3.ZERO;
    private float lastPlayerYaw = 0;
    private float lastPlayerPitch = 0;
    private boolean lastPlayerSneaking = false;
    private boolean lastPlayerSprinting = false;
    /**
     * This is the sample/replay period. With 5, samples happen at tickCount 0, 5, 10 and replays
     * at 2, 7, 12, so each replay uses state 2 ticks old. Values of 2 or less mean remainder 2
     * never occurs, so nothing is replayed. A value of 0 makes the modulo throw.
     */
    private int mimicDelay = 5; // slight delay before mimicking
    /**
     * Counts server ticks since spawn. It is saved so the lifetime limit carries across reloads.
     */
    private int despawnTimer = 0;
    private static final int MAX_DESPAWN_TIME = 24000; // 20 minutes
    private static final double MAX_DISTANCE = 100.0;
    
    public NPCMimicEntity(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
        
        // Plain villager without a profession
        this.setVillagerData(this.getVillagerData().setProfession(VillagerProfession.NONE).setType(VillagerType.PLAINS));
    }
    
    @Override
    protected void registerGoals() {
        // The villager goals added by super are cleared on the next line with an always-true
        // filter, leaving only the two goals added below.
        super.registerGoals();
        // Drop the villager's trading/working AI
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        
        // The two goals use different flags (MOVE and LOOK), so the selector does not make them
        // compete for the same control.
        this.goalSelector.addGoal(0, new MimicPlayerGoal());
        this.goalSelector.addGoal(1, new StareAtPlayerGoal());
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TARGET_PLAYER_UUID, "");
    }
    
    /**
     * The player must be non-null, because getUUID is called on it. This sets both the cached
     * player and the synced UUID.
     */
    public void setTargetPlayer(ServerPlayer player) {
        this.targetPlayer = player;
        this.entityData.set(TARGET_PLAYER_UUID, player.getUUID().toString());
        this.lastPlayerPosition = player.position();
    }
    
    /**
     * When the cache is unusable and a UUID is stored, the player is looked up in this entity's
     * level only. If the lookup fails, for example the player is offline or in another level, the
     * cache becomes null. With an empty string the cached value is returned unchanged. A string
     * that UUID.fromString rejects returns null but leaves the cache as it was.
     */
    public ServerPlayer getTargetPlayer() {
        if (this.targetPlayer == null || !this.targetPlayer.isAlive() || this.targetPlayer.hasDisconnected()) {
            String uuidString = this.entityData.get(TARGET_PLAYER_UUID);
            if (!uuidString.isEmpty()) {
                try {
                    UUID playerUUID = UUID.fromString(uuidString);
                    if (this.level().getPlayerByUUID(playerUUID) instanceof ServerPlayer serverPlayer) {
                        this.targetPlayer = serverPlayer;
                    } else {
                        this.targetPlayer = null;
                    }
                } catch (IllegalArgumentException e) {
                    // Invalid UUID
                    return null;
                }
            }
        }
        return this.targetPlayer;
    }
    
    @Override
    public void tick() {
        super.tick();
        
        if (!this.level().isClientSide) {
            // The counter is incremented before the checks, so removal for age happens on tick
            // 24001.
            this.despawnTimer++;
            
            ServerPlayer target = this.getTargetPlayer();
            // Removal here covers a target that cannot be resolved as well as an expired lifetime.
            if (target == null || this.despawnTimer > MAX_DESPAWN_TIME) {
                this.discard();
                return;
            }
            
            // Despawn if too far from target
            double distanceToPlayer = this.distanceTo(target);
            // For example, a player 120 blocks away causes removal on that same tick.
            if (distanceToPlayer > MAX_DISTANCE) {
                this.discard();
                return;
            }
            
            // Occasionally despawn if too close
            if (distanceToPlayer < 3.0) {
                // Within 3 blocks, each tick has a 30% chance of removal and otherwise tries a
                // teleport. If every teleport attempt fails, the roll repeats on the next tick.
                if (this.random.nextFloat() < 0.3F) {
                    this.discard();
                } else {
                    // Move away
                    this.teleportAwayFromPlayer(target);
                }
            }
        }
    }
    
    /**
     * Up to 10 random offsets are drawn, each axis from −20 to +20 around the player. The first
     * offset with horizontal length over 15 is used. For example, offsets 12 and −10 give about
     * 15.6 and are accepted. If none qualifies, the entity stays put. Y is the WORLD_SURFACE
     * heightmap at that column, so it lands on top of the highest block there.
     */
    private void teleportAwayFromPlayer(ServerPlayer player) {
        // Try to teleport to a random nearby location that's far enough away
        for (int attempts = 0; attempts < 10; attempts++) {
            double offsetX = (this.random.nextDouble() - 0.5) * 40.0;
            double offsetZ = (this.random.nextDouble() - 0.5) * 40.0;
            double newX = player.getX() + offsetX;
            double newZ = player.getZ() + offsetZ;
            double newY = this.level().getHeight(Heightmap.Types.WORLD_SURFACE, (int)newX, (int)newZ);
            
            double distance = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
            if (distance > 15.0) {
                this.teleportTo(newX, newY, newZ);
                break;
            }
        }
    }
    
    /**
     * This goal moves the entity by setting its velocity directly and does no pathfinding. It
     * stays active while a target resolves.
     */
    private class MimicPlayerGoal extends Goal {
        public MimicPlayerGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }
        
        @Override
        public boolean canUse() {
            return NPCMimicEntity.this.getTargetPlayer() != null;
        }
        
        @Override
        public void tick() {
            ServerPlayer target = NPCMimicEntity.this.getTargetPlayer();
            if (target == null) return;
            
            // Store player state, replayed a couple of ticks later
            if (NPCMimicEntity.this.tickCount % NPCMimicEntity.this.mimicDelay == 0) {
                // Sampling happens on ticks where the remainder is 0.
                NPCMimicEntity.this.lastPlayerPosition = target.position();
                NPCMimicEntity.this.lastPlayerMovement = target.getDeltaMovement();
                NPCMimicEntity.this.lastPlayerYaw = target.getYRot();
                NPCMimicEntity.this.lastPlayerPitch = target.getXRot();
                NPCMimicEntity.this.lastPlayerSneaking = target.isShiftKeyDown();
                NPCMimicEntity.this.lastPlayerSprinting = target.isSprinting();
            }

            if (NPCMimicEntity.this.tickCount % NPCMimicEntity.this.mimicDelay == 2) {
                // Apply the stored movement to this tick
                if (NPCMimicEntity.this.lastPlayerMovement.lengthSqr() > 0.001) {
                    // Scale down the movement
                    Vec3 scaledMovement = NPCMimicEntity.this.lastPlayerMovement.scale(0.8);
                    // Snapshots whose squared length is 0.001 or less (speed under about 0.032 per
                    // tick) are skipped, which leaves the entity's own momentum. Larger ones are
                    // copied at 80%, for example (0.2, 0, 0.1) becomes (0.16, 0, 0.08). Velocity
                    // is set only on replay ticks.
                    NPCMimicEntity.this.setDeltaMovement(scaledMovement);
                }
                
                // Mimic rotation exactly
                NPCMimicEntity.this.setYRot(NPCMimicEntity.this.lastPlayerYaw);
                NPCMimicEntity.this.setXRot(NPCMimicEntity.this.lastPlayerPitch);
                // Head yaw is set to the body yaw so the head does not lag behind the copied
                // facing.
                NPCMimicEntity.this.setYHeadRot(NPCMimicEntity.this.lastPlayerYaw);
                
                // Mimic sneaking
                NPCMimicEntity.this.setShiftKeyDown(NPCMimicEntity.this.lastPlayerSneaking);
                
                // Mimic sprinting if player was sprinting
                if (NPCMimicEntity.this.lastPlayerSprinting) {
                    NPCMimicEntity.this.setSprinting(true);
                } else {
                    // Sprinting is cleared explicitly so a sprint copied earlier does not persist.
                    NPCMimicEntity.this.setSprinting(false);
                }
            }
        }
        
        @Override
        public boolean canContinueToUse() {
            // Re-checking every tick stops the goal as soon as the target stops resolving.
            return canUse();
        }
    }
    
    /**
     * This goal is not usable on ticks where the remainder is 2, which are the ticks
     * MimicPlayerGoal writes the copied rotation.
     */
    private class StareAtPlayerGoal extends Goal {
        public StareAtPlayerGoal() {
            this.setFlags(EnumSet.of(Flag.LOOK));
        }
        
        @Override
        public boolean canUse() {
            return NPCMimicEntity.this.getTargetPlayer() != null && 
                   NPCMimicEntity.this.tickCount % NPCMimicEntity.this.mimicDelay != 2;
        }
        
        @Override
        public void tick() {
            ServerPlayer target = NPCMimicEntity.this.getTargetPlayer();
            if (target != null) {
                // Turning is limited to at most 30 degrees per tick for yaw and pitch.
                NPCMimicEntity.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            }
        }
        
        @Override
        public boolean canContinueToUse() {
            return canUse();
        }
    }
    
    /**
     * These values replace the villager's health and speed entries.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Villager.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5);
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Only the UUID string and the timer are saved. The cached player and snapshot are rebuilt
        // after loading.
        compound.putString("TargetPlayerUUID", this.entityData.get(TARGET_PLAYER_UUID));
        compound.putInt("DespawnTimer", this.despawnTimer);
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A missing key reads as an empty string. With no cached player, tick then removes the
        // entity.
        this.entityData.set(TARGET_PLAYER_UUID, compound.getString("TargetPlayerUUID"));
        this.despawnTimer = compound.getInt("DespawnTimer");
    }
    
    // Cannot be harmed normally
    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        // Despawn if attacked by player
        if (damageSource.getEntity() instanceof Player) {
            // Any damage whose source entity is a player removes the entity. Every source returns
            // false without calling super, so no damage is ever applied.
            this.discard();
        }
        return false;
    }
    
    @Override
    public boolean canBeLeashed() {
        return false;
    }
    
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Vanilla distance despawning is turned off, leaving the rules in tick and hurt.
        return false;
    }
}
