/*
 * Runs timed perception distortions against individual players on the server, with all state held
 * in static maps keyed by player UUID. Each call to checkAndPerformPerceptionDistortion records a
 * movement snapshot and advances every active distortion, frozen entity and world loop by one
 * step. It then waits out a phase-dependent cooldown and, on a random roll, starts one distortion
 * type gated by config flags and the player's horror phase. Other code reads the results through
 * getCoordinateOffset, isReverseWalkingActive and isPlayerExperiencingWorldLoop, and must call
 * cleanupPlayer to drop a player's entries.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * All members are static, so every player shares one Random and the same maps, and the durations
 * below count calls of checkAndPerformPerceptionDistortion rather than wall time.
 */
public class PerceptionHandler {
    private static final Random random = new Random();
    /**
     * The outer map is concurrent but each inner set is a plain HashSet; a player's entry is
     * removed once its set empties, so a present key always has at least one distortion.
     */
    private static final Map<UUID, Set<PerceptionDistortionData>> activeDistortions = new ConcurrentHashMap<>();
    /**
     * Holds the game time of the last successful roll; a missing entry reads as 0, so a player's
     * first roll is judged against game time 0.
     */
    private static final Map<UUID, Long> lastDistortionTime = new ConcurrentHashMap<>();
    private static final Map<UUID, ArrayDeque<MovementSnapshot>> movementHistory = new ConcurrentHashMap<>();
    /**
     * The deque is trimmed from the front, so it keeps the newest 600 snapshots, one per check
     * call.
     */
    private static final int MOVEMENT_HISTORY_SIZE = 600; // 30 seconds of movement history
    /**
     * One set per player; a new freeze replaces the whole set, after which the earlier entries are
     * no longer ticked or pinned.
     */
    private static final Map<UUID, Set<FrozenEntityData>> frozenEntities = new ConcurrentHashMap<>();
    /**
     * At most one loop per player; starting another replaces the current one and restarts its
     * duration.
     */
    private static final Map<UUID, WorldLoopData> worldLoopAttempts = new ConcurrentHashMap<>();
    
    /**
     * History and active effects advance on every call, even during cooldown, so that durations
     * keep counting down; only the decision to start a new distortion is held back.
     */
    public static void checkAndPerformPerceptionDistortion(ServerPlayer player) {
        if (!Config.arePerceptionDistortionsEnabled() || !Config.isHorrorEnabled()) return;
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        
        long currentTime = player.level().getGameTime();
        UUID playerId = player.getUUID();
        
        // Update movement history
        updateMovementHistory(player);
        
        // Check cooldown
        long timeSinceLastDistortion = currentTime - lastDistortionTime.getOrDefault(playerId, 0L);
        long cooldown = Config.getPerceptionDistortionCooldown(progress.getPhase());
        
        // Update active distortions
        updateActiveDistortions(player);
        
        // This return comes after updateActiveDistortions on purpose; moving it earlier would
        // freeze every running effect in place while the cooldown lasts.
        if (timeSinceLastDistortion < cooldown) return;
        
        // Random chance for perception distortion
        double chance = Config.getPerceptionDistortionChance(progress.getPhase());
        // nextDouble is in [0, 1), so a chance of 0 or less never fires and 1 or more fires on
        // every call once the cooldown ends.
        if (random.nextDouble() < chance) {
            performRandomPerceptionDistortion(player, progress);
            // The cooldown restarts even if the chosen type was then skipped by its config flag or
            // phase gate, so a roll can use up the cooldown without any visible effect.
            lastDistortionTime.put(playerId, currentTime);
        }
    }
    
    /**
     * Picks one of the seven types uniformly; at phase 0 the remap sends WORLD_LOOP and
     * REVERSE_WALKING to FALSE_MOVEMENT, giving it 3 in 7, while the other four types fail their
     * phase gates and do nothing.
     */
    private static void performRandomPerceptionDistortion(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        PerceptionDistortionType[] types = PerceptionDistortionType.values();
        PerceptionDistortionType type = types[random.nextInt(types.length)];
        
        // Filter based on progress phase
        if (progress.getPhase() < 1 && (type == PerceptionDistortionType.WORLD_LOOP || 
                                       type == PerceptionDistortionType.REVERSE_WALKING)) {
            type = PerceptionDistortionType.FALSE_MOVEMENT;
        }
        
        // No fallback is chosen when a gate fails: at phase 1, SPATIAL_DISORIENTATION, WORLD_LOOP
        // and REVERSE_WALKING still need phase 2 and simply return.
        switch (type) {
            case FALSE_MOVEMENT:
                if (Config.isFalseMovementEnabled()) {
                    triggerFalseMovement(player);
                }
                break;
            case PHANTOM_INTERACTIONS:
                if (Config.isPhantomInteractionsEnabled() && progress.getPhase() >= 1) {
                    triggerPhantomInteractions(player);
                }
                break;
            case MEMORY_GAPS:
                if (Config.isMemoryGapsEnabled() && progress.getPhase() >= 1) {
                    triggerMemoryGaps(player);
                }
                break;
            case SPATIAL_DISORIENTATION:
                if (Config.isSpatialDisorientationEnabled() && progress.getPhase() >= 2) {
                    triggerSpatialDisorientation(player);
                }
                break;
            case WORLD_LOOP:
                if (Config.isWorldLoopEnabled() && progress.getPhase() >= 2) {
                    triggerWorldLoop(player);
                }
                break;
            case REVERSE_WALKING:
                if (Config.isReverseWalkingEnabled() && progress.getPhase() >= 2) {
                    triggerReverseWalking(player);
                }
                break;
            case FROZEN_ENTITIES:
                if (Config.areFrozenEntitiesEnabled() && progress.getPhase() >= 1) {
                    triggerFrozenEntities(player);
                }
                break;
        }
    }
    
    /**
     * Records a distortion lasting 200 to 499 calls with a random horizontal offset; the vertical
     * part is always 0.
     */
    private static void triggerFalseMovement(ServerPlayer player) {
        // Create falsified movement data that's slightly different from actual
        PerceptionDistortionData distortion = new PerceptionDistortionData(
            PerceptionDistortionType.FALSE_MOVEMENT,
            200 + random.nextInt(300), // 10-25 seconds
            player.position(),
            player.getUUID()
        );
        
        // Add falsified movement vector
        Vec3 falseOffset = new Vec3(
            (random.nextDouble() - 0.5) * 4, // -2 to +2 blocks
            0,
            (random.nextDouble() - 0.5) * 4
        );
        
        distortion.setFalseOffset(falseOffset);
        addActiveDistortion(player.getUUID(), distortion);
        
        // Subtle disorientation
        if (random.nextBoolean()) {
            // Passing null as the player makes the level send the sound to all nearby listeners,
            // the target included.
            player.level().playSound(null, player.blockPosition(), SoundEvents.AMBIENT_CAVE.value(), 
                                   SoundSource.AMBIENT, 0.3f, 0.5f);
        }
    }
    
    /**
     * Lasts 600 to 1199 calls; unlike false movement, the sound plays every time.
     */
    private static void triggerPhantomInteractions(ServerPlayer player) {
        PerceptionDistortionData distortion = new PerceptionDistortionData(
            PerceptionDistortionType.PHANTOM_INTERACTIONS,
            600 + random.nextInt(600), // 30-60 seconds
            player.position(),
            player.getUUID()
        );
        
        addActiveDistortion(player.getUUID(), distortion);
        
        // Phantom sound effect
        player.level().playSound(null, player.blockPosition(), SoundEvents.STONE_BREAK, 
                               SoundSource.BLOCKS, 0.2f, 0.8f);
    }
    
    /**
     * Lasts 1200 to 2399 calls; the sound goes through the player instead of the level.
     */
    private static void triggerMemoryGaps(ServerPlayer player) {
        PerceptionDistortionData distortion = new PerceptionDistortionData(
            PerceptionDistortionType.MEMORY_GAPS,
            1200 + random.nextInt(1200), // 60-120 seconds
            player.position(),
            player.getUUID()
        );
        
        addActiveDistortion(player.getUUID(), distortion);
        
        // Subtle memory disturbance effects
        player.playSound(SoundEvents.BUNDLE_DROP_CONTENTS, 0.3f, 0.7f);
    }
    
    /**
     * Lasts 1800 to 3599 calls; the integer offset is what getCoordinateOffset later hands out.
     */
    private static void triggerSpatialDisorientation(ServerPlayer player) {
        PerceptionDistortionData distortion = new PerceptionDistortionData(
            PerceptionDistortionType.SPATIAL_DISORIENTATION,
            1800 + random.nextInt(1800), // 90-180 seconds
            player.position(),
            player.getUUID()
        );
        
        // Shift perceived coordinates
        Vec3 coordinateOffset = new Vec3(
            random.nextInt(20) - 10, // -10 to +9 blocks
            random.nextInt(10) - 5,  // -5 to +4 blocks
            random.nextInt(20) - 10  // -10 to +9 blocks
        );
        
        // Example: rolls 3, 7 and 15 give an offset of (-7, 2, 5).
        distortion.setCoordinateOffset(coordinateOffset);
        addActiveDistortion(player.getUUID(), distortion);
        
        // Subtle disorientation effect
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 40, 0, false, false));
    }
    
    /**
     * Stored apart from activeDistortions, so getCoordinateOffset and isReverseWalkingActive never
     * see it; only isPlayerExperiencingWorldLoop does.
     */
    private static void triggerWorldLoop(ServerPlayer player) {
        // Create world loop data
        WorldLoopData loopData = new WorldLoopData(
            player.level().dimension(),
            player.position(),
            1200 + random.nextInt(1200), // 60-120 seconds
            player.getUUID()
        );
        
        // Replaces any running loop for this player.
        worldLoopAttempts.put(player.getUUID(), loopData);
        
        // Subtle indication of world instability
        player.level().playSound(null, player.blockPosition(), SoundEvents.PORTAL_TRIGGER, 
                               SoundSource.AMBIENT, 0.2f, 0.5f);
    }
    
    /**
     * Lasts 800 to 1599 calls; the intensity is only stored here for readers of
     * getReversalIntensity.
     */
    private static void triggerReverseWalking(ServerPlayer player) {
        PerceptionDistortionData distortion = new PerceptionDistortionData(
            PerceptionDistortionType.REVERSE_WALKING,
            800 + random.nextInt(800), // 40-80 seconds
            player.position(),
            player.getUUID()
        );
        
        // Reverse movement controls subtly
        distortion.setReversalIntensity(0.5f + random.nextFloat() * 0.3f); // 50-80% reversal
        
        addActiveDistortion(player.getUUID(), distortion);
        
        // Subtle indication of movement reversal
        player.level().playSound(null, player.blockPosition(), SoundEvents.ELYTRA_FLYING, 
                               SoundSource.PLAYERS, 0.4f, 0.3f);
    }
    
    /**
     * Picks up to three non-player living entities within 16 blocks of the player's bounding box,
     * turns them toward the player and records where they stood so updateActiveDistortions can pin
     * them there.
     */
    private static void triggerFrozenEntities(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        
        // Find nearby non-player entities
        List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, 
                                                                    player.getBoundingBox().inflate(16),
                                                                    entity -> entity != player && 
                                                                             !(entity instanceof ServerPlayer));
        
        // With nothing nearby, the freeze is skipped and any existing frozen set is left as it is.
        if (nearbyEntities.isEmpty()) return;
        
        // Freeze 1-3 entities
        Set<FrozenEntityData> newFrozenEntities = new HashSet<>();
        int entitiesToFreeze = Math.min(3, nearbyEntities.size());
        
        // Randomly select entities to freeze
        Collections.shuffle(nearbyEntities);
        
        for (int i = 0; i < entitiesToFreeze; i++) {
            LivingEntity entity = nearbyEntities.get(i);
            FrozenEntityData frozenData = new FrozenEntityData(
                entity.getUUID(),
                entity.position(),
                entity.getYRot(),
                entity.getXRot(),
                1200 + random.nextInt(1800), // 60-150 seconds
                player.getUUID()
            );
            newFrozenEntities.add(frozenData);
            
            // Face entity toward player subtly
            Vec3 lookDirection = player.position().subtract(entity.position()).normalize();
            // Converts the direction to this game's yaw, where 0 faces +Z. Example: player
            // straight along +Z gives atan2(1, 0) = 90 degrees, minus 90 = 0.
            float yaw = (float) (Math.atan2(lookDirection.z, lookDirection.x) * 180.0 / Math.PI) - 90.0f;
            // A player above the entity gives a positive y and so a negative pitch, which tilts
            // the head upward.
            float pitch = (float) (-Math.asin(lookDirection.y) * 180.0 / Math.PI);
            
            entity.setYRot(yaw);
            // Head and body yaw are set along with the entity yaw so the whole model turns at
            // once.
            entity.setXRot(pitch);
            entity.setYHeadRot(yaw);
            entity.setYBodyRot(yaw);
        }
        
        // The put discards any set from an earlier freeze without restoring those entities'
        // rotations.
        frozenEntities.put(player.getUUID(), newFrozenEntities);
        
        // Subtle audio cue
        for (int i = 0; i < Math.min(3, newFrozenEntities.size()); i++) {
            player.level().playSound(null, player.blockPosition().offset(
                random.nextInt(10) - 5, 0, random.nextInt(10) - 5),
                SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.2f, 0.8f);
        }
    }
    
    /**
     * Called once per check, so the deque holds one snapshot per call, oldest first.
     */
    private static void updateMovementHistory(ServerPlayer player) {
        UUID playerId = player.getUUID();
        ArrayDeque<MovementSnapshot> history = movementHistory.computeIfAbsent(playerId, k -> new ArrayDeque<>());
        
        // Add current position to history
        MovementSnapshot snapshot = new MovementSnapshot(
            player.position(),
            player.getYRot(),
            player.getXRot(),
            player.level().getGameTime()
        );
        
        history.addLast(snapshot);
        
        // Limit history size
        while (history.size() > MOVEMENT_HISTORY_SIZE) {
            history.removeFirst();
        }
    }
    
    private static void updateActiveDistortions(ServerPlayer player) {
        UUID playerId = player.getUUID();
        
        // Update regular distortions
        Set<PerceptionDistortionData> distortions = activeDistortions.get(playerId);
        if (distortions != null) {
            // Ticking before testing means a distortion of duration d is dropped on its d-th call
            // after creation.
            distortions.removeIf(distortion -> {
                distortion.tick();
                return distortion.isExpired();
            });
            
            if (distortions.isEmpty()) {
                activeDistortions.remove(playerId);
            }
        }
        
        // Update frozen entities
        Set<FrozenEntityData> frozen = frozenEntities.get(playerId);
        if (frozen != null) {
            ServerLevel level = (ServerLevel) player.level();
            // While a freeze lasts, each call moves the entity back to its recorded spot. On
            // expiry its yaw is set to the original plus a random value in [-30, 30), and the
            // entry is removed even if the entity can no longer be found.
            frozen.removeIf(frozenData -> {
                frozenData.tick();
                if (frozenData.isExpired()) {
                    // Unfreeze entity
                    Entity entity = level.getEntity(frozenData.getEntityId());
                    if (entity instanceof LivingEntity livingEntity) {
                        // Turn back to roughly the original heading
                        livingEntity.setYRot(frozenData.getOriginalYRot() + random.nextFloat() * 60 - 30);
                    }
                    return true;
                }
                // Hold the entity where it froze
                Entity entity = level.getEntity(frozenData.getEntityId());
                if (entity != null) {
                    entity.setPos(frozenData.getFrozenPosition());
                }
                return false;
            });
            
            if (frozen.isEmpty()) {
                frozenEntities.remove(playerId);
            }
        }
        
        // Update world loop
        WorldLoopData loopData = worldLoopAttempts.get(playerId);
        if (loopData != null) {
            // The loop expires on the same count-by-calls rule as the other effects.
            loopData.tick();
            if (loopData.isExpired()) {
                worldLoopAttempts.remove(playerId);
            }
        }
    }
    
    /**
     * PerceptionDistortionData does not override equals, so each instance is distinct and several
     * of the same type can be active together.
     */
    private static void addActiveDistortion(UUID playerId, PerceptionDistortionData distortion) {
        activeDistortions.computeIfAbsent(playerId, k -> new HashSet<>()).add(distortion);
    }
    
    public static boolean isPlayerExperiencingWorldLoop(UUID playerId) {
        return worldLoopAttempts.containsKey(playerId);
    }
    
    /**
     * If several spatial distortions are active, the one returned depends on HashSet iteration
     * order; with none, the result is Vec3.ZERO.
     */
    public static Vec3 getCoordinateOffset(UUID playerId) {
        Set<PerceptionDistortionData> distortions = activeDistortions.get(playerId);
        if (distortions != null) {
            for (PerceptionDistortionData distortion : distortions) {
                if (distortion.getType() == PerceptionDistortionType.SPATIAL_DISORIENTATION) {
                    return distortion.getCoordinateOffset();
                }
            }
        }
        return Vec3.ZERO;
    }
    
    public static boolean isReverseWalkingActive(UUID playerId) {
        Set<PerceptionDistortionData> distortions = activeDistortions.get(playerId);
        if (distortions != null) {
            return distortions.stream().anyMatch(d -> d.getType() == PerceptionDistortionType.REVERSE_WALKING);
        }
        return false;
    }
    
    /**
     * Clears all five maps for the player. Any entities still frozen stop being pinned, because
     * nothing ticks them any more.
     */
    public static void cleanupPlayer(UUID playerId) {
        activeDistortions.remove(playerId);
        movementHistory.remove(playerId);
        frozenEntities.remove(playerId);
        worldLoopAttempts.remove(playerId);
        lastDistortionTime.remove(playerId);
    }
    
    private enum PerceptionDistortionType {
        FALSE_MOVEMENT,
        PHANTOM_INTERACTIONS,
        MEMORY_GAPS,
        SPATIAL_DISORIENTATION,
        WORLD_LOOP,
        REVERSE_WALKING,
        FROZEN_ENTITIES
    }
    
    /**
     * Its tick counter only moves forward, and isExpired turns true once it reaches the duration;
     * the offset and intensity fields stay at their zero defaults unless a trigger sets them.
     */
    public static class PerceptionDistortionData {
        private final PerceptionDistortionType type;
        private final int duration;
        private final Vec3 origin;
        private final UUID playerId;
        private int tickCounter = 0;
        private Vec3 falseOffset = Vec3.ZERO;
        private Vec3 coordinateOffset = Vec3.ZERO;
        private float reversalIntensity = 0.0f;
        
        public PerceptionDistortionData(PerceptionDistortionType type, int duration, Vec3 origin, UUID playerId) {
            this.type = type;
            this.duration = duration;
            this.origin = origin;
            this.playerId = playerId;
        }
        
        public void tick() {
            tickCounter++;
        }
        
        public boolean isExpired() {
            return tickCounter >= duration;
        }
        
        public PerceptionDistortionType getType() { return type; }
        public Vec3 getOrigin() { return origin; }
        /**
         * Ramps linearly to full over the first 30% of the duration. Example: with duration 1000,
         * tick 150 gives 0.5, and tick 300 or more gives 1.0.
         */
        public float getIntensity() { return Math.min(1.0f, tickCounter / (duration * 0.3f)); }
        public Vec3 getFalseOffset() { return falseOffset; }
        public Vec3 getCoordinateOffset() { return coordinateOffset; }
        public float getReversalIntensity() { return reversalIntensity; }
        
        public void setFalseOffset(Vec3 offset) { this.falseOffset = offset; }
        public void setCoordinateOffset(Vec3 offset) { this.coordinateOffset = offset; }
        public void setReversalIntensity(float intensity) { this.reversalIntensity = intensity; }
    }
    
    /**
     * Immutable record of position, rotation and game time, taken once per check call.
     */
    public static class MovementSnapshot {
        private final Vec3 position;
        private final float yRot;
        private final float xRot;
        private final long timestamp;
        
        public MovementSnapshot(Vec3 position, float yRot, float xRot, long timestamp) {
            this.position = position;
            this.yRot = yRot;
            this.xRot = xRot;
            this.timestamp = timestamp;
        }
        
        public Vec3 getPosition() { return position; }
        public float getYRot() { return yRot; }
        public float getXRot() { return xRot; }
        public long getTimestamp() { return timestamp; }
    }
    
    /**
     * Keeps the entity's UUID rather than the entity itself, so each use needs a fresh lookup in
     * the level and copes with the entity being gone.
     */
    public static class FrozenEntityData {
        private final UUID entityId;
        private final Vec3 frozenPosition;
        private final float originalYRot;
        private final float originalXRot;
        private final int duration;
        private final UUID playerId;
        private int tickCounter = 0;
        
        public FrozenEntityData(UUID entityId, Vec3 frozenPosition, float originalYRot, float originalXRot, 
                              int duration, UUID playerId) {
            this.entityId = entityId;
            this.frozenPosition = frozenPosition;
            this.originalYRot = originalYRot;
            this.originalXRot = originalXRot;
            this.duration = duration;
            this.playerId = playerId;
        }
        
        public void tick() {
            tickCounter++;
        }
        
        public boolean isExpired() {
            return tickCounter >= duration;
        }
        
        public UUID getEntityId() { return entityId; }
        public Vec3 getFrozenPosition() { return frozenPosition; }
        public float getOriginalYRot() { return originalYRot; }
        public float getOriginalXRot() { return originalXRot; }
    }
    
    /**
     * Records the dimension and position where the loop began, plus a call-count duration checked
     * by updateActiveDistortions.
     */
    public static class WorldLoopData {
        private final ResourceKey<Level> dimension;
        private final Vec3 originalPosition;
        private final int duration;
        private final UUID playerId;
        private int tickCounter = 0;
        
        public WorldLoopData(ResourceKey<Level> dimension, Vec3 originalPosition, int duration, UUID playerId) {
            this.dimension = dimension;
            this.originalPosition = originalPosition;
            this.duration = duration;
            this.playerId = playerId;
        }
        
        public void tick() {
            tickCounter++;
        }
        
        public boolean isExpired() {
            return tickCounter >= duration;
        }
        
        public ResourceKey<Level> getDimension() { return dimension; }
        public Vec3 getOriginalPosition() { return originalPosition; }
    }
}
