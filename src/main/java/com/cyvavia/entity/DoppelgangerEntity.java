/*
 * Binds a silent, invulnerable mob to one player and replays that player's movement, rotation,
 * crouching and sprinting a few ticks late. The server tick resolves the target and checks age,
 * distance and whether the player is looking at it. It then snapshots the player's state every
 * mimicDelayTicks ticks, and the mimic goal replays that snapshot three ticks later. Some exits
 * discard the entity at once. Others raise shouldDisappear, which hands control to the disappear
 * goal so the mob backs away before it is discarded. The target's name and UUID travel in synced
 * entity data and NBT, and the live player reference is recovered from the UUID.
 */
package com.cyvavia.entity;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A disturbing entity that mimics a player's body language from a distance
 * It watches, moves, and turns like the player but won't approach
 * Eventually disappears when discovered or ignored for too long
 */
public class DoppelgangerEntity extends Mob {
    /**
     * One Random shared by every instance; it picks the hurt message and the watch goal's 30% look
     * chance.
     */
    private static final Random random = new Random();
    
    // Data synchronized between server and client
    private static final EntityDataAccessor<String> TARGET_PLAYER_NAME = 
        SynchedEntityData.defineId(DoppelgangerEntity.class, EntityDataSerializers.STRING);
    /**
     * An empty string here means no target. getTargetPlayer parses this UUID string to recover the
     * player after a reload or a lost reference.
     */
    private static final EntityDataAccessor<String> TARGET_PLAYER_UUID = 
        SynchedEntityData.defineId(DoppelgangerEntity.class, EntityDataSerializers.STRING);
    /**
     * Both flags are rewritten on every server tick by updateMimicData from the latest snapshot,
     * and the client reads them through the rendering getters.
     */
    private static final EntityDataAccessor<Boolean> IS_CROUCHING = 
        SynchedEntityData.defineId(DoppelgangerEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_SPRINTING = 
        SynchedEntityData.defineId(DoppelgangerEntity.class, EntityDataSerializers.BOOLEAN);
    
    // Tracking player for mimicking
    private ServerPlayer targetPlayer;
    /**
     * Filled in setTargetPlayer, or lazily in getGameProfile from the cached player; it is not
     * written to NBT.
     */
    private GameProfile gameProfile;
    /**
     * Snapshot of the target, taken only on ticks where tickCount is a multiple of
     * mimicDelayTicks; between snapshots the mimic goal and the synced flags keep using these
     * values. The hand items are held as copies, so later changes to the player's stacks do not
     * alter them.
     */
    private Vec3 lastPlayerPosition = Vec3.ZERO;
    private Vec3 lastPlayerMovement = Vec3.ZERO;
    private float lastPlayerYaw = 0;
    private float lastPlayerPitch = 0;
    private boolean lastPlayerCrouching = false;
    private boolean lastPlayerSprinting = false;
    private ItemStack lastPlayerMainHand = ItemStack.EMPTY;
    private ItemStack lastPlayerOffHand = ItemStack.EMPTY;
    
    // Behavior parameters
    private int mimicDelayTicks = 6;
    /**
     * despawnTimer is saved, so a reloaded entity keeps its age toward MAX_DESPAWN_TIME.
     * behaviorTimer counts the same server ticks but is not saved, and only the watch goal reads
     * it.
     */
    private int despawnTimer = 0;
    private int behaviorTimer = 0;
    private static final int MAX_DESPAWN_TIME = 3600; // 3 minutes
    /**
     * Past MAX_DISTANCE the entity is discarded at once; inside MIN_APPROACH_DISTANCE it takes the
     * slower backing-away path through shouldDisappear instead.
     */
    private static final double MAX_DISTANCE = 80.0;
    private static final double MIN_APPROACH_DISTANCE = 5.0;
    
    // State flags
    private boolean isWatching = true;
    /**
     * hasBeenSeen is persisted, stareTimer is not, and no code in this class sets shouldDisappear
     * back to false once it is raised.
     */
    private boolean hasBeenSeen = false;
    private int stareTimer = 0;
    private boolean shouldDisappear = false;
    
    public DoppelgangerEntity(EntityType<? extends DoppelgangerEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(false);
        this.setSilent(true); // No sound - creepy and silent
        this.setInvulnerable(true); // Can't kill them - uncanny
        this.setNoAi(false); // Keep basic AI for movement
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults stand for no target and no pose until setTargetPlayer or
        // readAdditionalSaveData writes real values.
        builder.define(TARGET_PLAYER_NAME, "");
        builder.define(TARGET_PLAYER_UUID, "");
        builder.define(IS_CROUCHING, false);
        builder.define(IS_SPRINTING, false);
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.7)
            .add(Attributes.FOLLOW_RANGE, 64.0);
    }
    
    /**
     * Mimic claims MOVE, watch claims LOOK and disappear claims no flags, so the selector can run
     * all three together; the lower number only ranks goals that compete for a flag.
     */
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new DoppelgangerMimicGoal());
        this.goalSelector.addGoal(2, new DoppelgangerWatchGoal());
        this.goalSelector.addGoal(3, new DoppelgangerDisappearGoal());
    }
    
    /**
     * The player must be non-null, since its profile, name and UUID are read right away; the UUID
     * string is what lets getTargetPlayer find the player again later.
     */
    public void setTargetPlayer(ServerPlayer player) {
        this.targetPlayer = player;
        this.gameProfile = player.getGameProfile();
        this.entityData.set(TARGET_PLAYER_NAME, player.getName().getString());
        this.entityData.set(TARGET_PLAYER_UUID, player.getUUID().toString());
        this.lastPlayerPosition = player.position();
    }
    
    public ServerPlayer getTargetPlayer() {
        // The cached reference is replaced only when it is null, dead or disconnected. A parsed
        // UUID that is found in this level as a ServerPlayer becomes the new cache, and a UUID
        // that is not found clears it to null. An empty UUID string leaves the cache unchanged,
        // and a malformed one returns null without touching the cache.
        if (this.targetPlayer == null || !this.targetPlayer.isAlive() || this.targetPlayer.hasDisconnected()) {
            // Try to find player by UUID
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
    
    public String getTargetPlayerName() {
        return this.entityData.get(TARGET_PLAYER_NAME);
    }
    
    public GameProfile getGameProfile() {
        if (this.gameProfile == null && this.targetPlayer != null) {
            this.gameProfile = this.targetPlayer.getGameProfile();
        }
        return this.gameProfile;
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // The server order is: count ticks, exit if the target or age is gone, exit if too far,
        // flag disappearance if too close, update the stare count, then snapshot. Goals have
        // already run inside super.tick, so they see the snapshot from an earlier tick.
        if (!this.level().isClientSide) {
            this.despawnTimer++;
            this.behaviorTimer++;
            
            ServerPlayer target = getTargetPlayer();
            
            // Check for despawn conditions
            if (target == null || this.despawnTimer > MAX_DESPAWN_TIME) {
                startDisappearing();
                return;
            }
            
            // Check distance
            double distanceToPlayer = this.distanceTo(target);
            if (distanceToPlayer > MAX_DISTANCE) {
                startDisappearing();
                return;
            }
            
            // Player got too close - vanish
            if (distanceToPlayer < MIN_APPROACH_DISTANCE) {
                // Returning here also skips the stare check and the snapshot for this tick; the
                // disappear goal picks up the flag.
                this.shouldDisappear = true;
                return;
            }
            
            // Check if player is looking at us
            if (isPlayerLookingAtMe()) {
                // stareTimer rises by one per tick while the player looks at the entity and falls
                // by one otherwise. For example, 60 ticks looking and then 10 away leaves 50, so
                // only a mostly unbroken stare passes 100.
                this.hasBeenSeen = true;
                this.stareTimer++;
                
                // If staring too long, disappear
                if (this.stareTimer > 100) { // 5 seconds
                    this.shouldDisappear = true;
                }
            } else {
                // Slowly decay stare timer
                this.stareTimer = Math.max(0, this.stareTimer - 1);
            }
            
            // Update mimicking data
            updateMimicData();
        }
    }
    
    private void updateMimicData() {
        ServerPlayer target = getTargetPlayer();
        if (target == null) return;
        
        // Update player data with slight delay to create uncanny effect
        if (this.tickCount % mimicDelayTicks == 0) {
            // With the delay of 6, snapshots are taken on ticks 0, 6, 12 and so on, while the
            // mimic goal applies them on ticks 3, 9, 15, three ticks later.
            this.lastPlayerPosition = target.position();
            this.lastPlayerMovement = target.getDeltaMovement();
            this.lastPlayerYaw = target.getYRot();
            this.lastPlayerPitch = target.getXRot();
            this.lastPlayerCrouching = target.isShiftKeyDown();
            this.lastPlayerSprinting = target.isSprinting();
            this.lastPlayerMainHand = target.getMainHandItem().copy();
            this.lastPlayerOffHand = target.getOffhandItem().copy();
        }
        
        // Sync crouching and sprinting to client for animation
        this.entityData.set(IS_CROUCHING, this.lastPlayerCrouching);
        // These are written every tick even when no new snapshot was taken, so the client always
        // mirrors the latest snapshot.
        this.entityData.set(IS_SPRINTING, this.lastPlayerSprinting);
    }
    
    private boolean isPlayerLookingAtMe() {
        ServerPlayer target = getTargetPlayer();
        if (target == null) return false;
        
        // Both vectors are unit length, so the dot product is the cosine of the angle between the
        // player's view and the entity. A value above 0.7 means within about 45.6 degrees,
        // measured from the two entities' positions rather than their eyes.
        Vec3 playerLook = target.getLookAngle();
        Vec3 directionToMe = this.position().subtract(target.position()).normalize();
        double dotProduct = playerLook.dot(directionToMe);
        
        return dotProduct > 0.7;
    }
    
    private void startDisappearing() {
        this.discard();
    }
    
    // Getters for rendering
    public boolean isDoppelgangerCrouching() {
        return this.entityData.get(IS_CROUCHING);
    }
    
    public boolean isDoppelgangerSprinting() {
        return this.entityData.get(IS_SPRINTING);
    }
    
    @Override
    public boolean isPushable() {
        return false; // Can't be pushed
    }
    
    @Override
    public boolean canBeCollidedWith() {
        return false; // Ghost-like - players can walk through
    }
    
    @Override
    public boolean isPickable() {
        return false; // Can't be clicked or interacted with
    }
    
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Can't be hurt - uncanny
        if (source.getEntity() instanceof ServerPlayer attacker) {
            // Create unsettling message instead of damage
            String[] messages = {
                "Why would you hurt me?",
                "I was just helping...",
                "I thought we were friends...",
                "It's not me...",
                "Don't you recognize me?",
                "I'm you, aren't I?"
            };
            
            // Only damage that comes from a ServerPlayer sends a random line and removes the
            // entity; every other source is ignored. The method returns false in both cases, so no
            // damage is ever applied.
            String message = messages[random.nextInt(messages.length)];
            attacker.sendSystemMessage(Component.literal("§c" + message));
            
            // Start disappearing
            this.discard();
        }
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
    
    @Override
    public void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        // Only the UUID, name, age and seen flag persist. The live player, profile, snapshot,
        // stare count and shouldDisappear start fresh after a load.
        nbt.putString("TargetPlayerUUID", this.entityData.get(TARGET_PLAYER_UUID));
        nbt.putString("TargetPlayerName", this.entityData.get(TARGET_PLAYER_NAME));
        nbt.putInt("DespawnTimer", this.despawnTimer);
        nbt.putBoolean("HasBeenSeen", this.hasBeenSeen);
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        // The cached player is not set here; the first getTargetPlayer call after loading resolves
        // it from this UUID.
        this.entityData.set(TARGET_PLAYER_UUID, nbt.getString("TargetPlayerUUID"));
        this.entityData.set(TARGET_PLAYER_NAME, nbt.getString("TargetPlayerName"));
        this.despawnTimer = nbt.getInt("DespawnTimer");
        this.hasBeenSeen = nbt.getBoolean("HasBeenSeen");
    }
    
    // AI Goals for behavior
    
    private class DoppelgangerMimicGoal extends Goal {
        
        public DoppelgangerMimicGoal() {
            // Claiming MOVE stops other movement goals from steering the entity while it replays
            // the player.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }
        
        @Override
        public boolean canUse() {
            return getTargetPlayer() != null && !shouldDisappear;
        }
        
        @Override
        public void tick() {
            ServerPlayer target = getTargetPlayer();
            if (target == null) return;
            
            // Mimic player movement with delay
            if (tickCount % mimicDelayTicks == 3) {
                // Apply player's movement vector
                if (lastPlayerMovement.lengthSqr() > 0.001) {
                    // This applies on ticks where tickCount modulo 6 is 3. Snapshot motion below a
                    // squared length of 0.001 is skipped, leaving the current velocity. Otherwise
                    // a player moving (0.2, 0, 0) gives the entity (0.18, 0, 0).
                    setDeltaMovement(lastPlayerMovement.scale(0.9)); // Slightly slower
                }
                
                // Mirror rotation exactly
                setYRot(lastPlayerYaw);
                setXRot(lastPlayerPitch);
                // The head yaw is set to the body yaw, so head and body face the player's heading
                // together.
                setYHeadRot(lastPlayerYaw);
                
                // Match crouching state
                setShiftKeyDown(lastPlayerCrouching);
                setSprinting(lastPlayerSprinting);
            }
        }
        
        @Override
        public boolean canContinueToUse() {
            return canUse();
        }
    }
    
    private class DoppelgangerWatchGoal extends Goal {
        
        public DoppelgangerWatchGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.LOOK));
        }
        
        @Override
        public boolean canUse() {
            // Because canContinueToUse calls this method, the goal stops on ticks where
            // behaviorTimer modulo the delay is 3 and can restart on the next tick.
            return getTargetPlayer() != null && isWatching && !shouldDisappear &&
                   behaviorTimer % mimicDelayTicks != 3; // Don't interfere with mimic movement
        }
        
        @Override
        public void tick() {
            ServerPlayer target = getTargetPlayer();
            // On about 30% of ticks the look control turns toward the player, at most 30 degrees
            // per tick on each axis.
            if (target != null && random.nextFloat() < 0.3f) {
                getLookControl().setLookAt(target, 30.0f, 30.0f);
            }
        }
        
        @Override
        public boolean canContinueToUse() {
            return canUse();
        }
    }
    
    private class DoppelgangerDisappearGoal extends Goal {
        /**
         * Reset in start, so each disappearance counts from zero.
         */
        private int disappearTimer = 0;
        
        @Override
        public boolean canUse() {
            return shouldDisappear;
        }
        
        @Override
        public void start() {
            this.disappearTimer = 0;
        }
        
        @Override
        public void tick() {
            this.disappearTimer++;
            
            // Move away from player slowly
            ServerPlayer target = getTargetPlayer();
            // For disappear ticks 1 to 19 the entity is pushed 0.3 per tick directly away from the
            // player; on tick 20, or at once if there is no target, it is discarded.
            if (target != null && this.disappearTimer < 20) {
                Vec3 awayFromPlayer = position().subtract(target.position()).normalize();
                setDeltaMovement(awayFromPlayer.scale(0.3));
            } else {
                // Disappear
                startDisappearing();
            }
        }
        
        @Override
        public boolean canContinueToUse() {
            // isAlive turns false after discard, which ends the goal once the entity is removed.
            return shouldDisappear && isAlive();
        }
    }
}
