/*
 * Runs timed, per-player distortion effects on the server. The public check first ages and prunes
 * the player's existing effects. Once a phase-dependent cooldown has passed and a random roll
 * succeeds, it picks one of four kinds, each gated by a config flag and a minimum horror phase.
 * Three kinds store a parameter record and apply a short potion effect or sound. The geometry kind
 * places a real block and registers its original state, which is written back when its countdown
 * runs out or when cleanupPlayer runs. Three static maps keyed by player UUID hold this state:
 * timed records, block swaps and last success time.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Reality Distortion
 * Randomly alters perspective, geometry, and gravity effects
 */
public class RealityDistortionHandler {
    
    /**
     * One shared generator feeds every roll here: the kind pick, durations, intensities, the
     * geometry radius and target, and the replacement block.
     */
    private static final Random random = new Random();
    
    // Active distortion configurations
    private static final Map<UUID, Set<RealityDistortionData>> activeDistortions = new ConcurrentHashMap<>();
    /**
     * Game time of the last roll that succeeded, per player. An absent entry counts as 0, so a
     * player's first check passes any cooldown no larger than the current game time.
     */
    private static final Map<UUID, Long> lastDistortionTime = new ConcurrentHashMap<>();
    
    // Geometry distortion tracking
    private static final Map<UUID, Set<GeometryChangeData>> activeGeometryChanges = new ConcurrentHashMap<>();
    
    /**
     * The four kinds are picked uniformly by ordinal in performRandomRealityDistortion; each also
     * needs its own config flag and a minimum horror phase before it runs.
     */
    private enum RealityDistortionType {
        PERSPECTIVE_SHIFT,      // Perspective gets wonky
        GEOMETRY_DISTORTION,    // Blocks change shape/position
        GRAVITY_ANOMALY,        // Local gravity weirdness
        DIMENSIONAL_TEAR        // Brief reality breach
    }
    
    /**
     * One timed effect for one player. Counters advance only when updateActiveDistortions calls
     * tick, so duration counts checks rather than wall time. No equals is defined, so each
     * instance is a separate entry in the per-player HashSet.
     */
    public static class RealityDistortionData {
        private final RealityDistortionType type;
        private final int duration;
        private final Vec3 origin;
        private final UUID playerId;
        /**
         * Starts at 0 and is compared against duration in isExpired, so an effect lives exactly
         * duration calls to tick.
         */
        private int tickCounter = 0;
        /**
         * Only the parameter matching the type is ever set: shift for perspective, direction for
         * gravity, tear for dimensional tear. The other two stay 0.
         */
        private float shiftIntensity = 0.0f;
        private float gravityDirection = 0.0f;
        private float tearIntensity = 0.0f;
        
        public RealityDistortionData(RealityDistortionType type, int duration, Vec3 origin, UUID playerId) {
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
        
        // Getters
        public RealityDistortionType getType() { return type; }
        public Vec3 getOrigin() { return origin; }
        /**
         * Ramps linearly to full strength over the first 30% of the duration, then holds at 1.
         * Example: duration 1200 gives a 360-tick ramp, so tick 180 yields 0.5 and tick 400 is
         * clamped to 1.
         */
        public float getIntensity() { return Math.min(1.0f, (float)tickCounter / (duration * 0.3f)); }
        public float getShiftIntensity() { return shiftIntensity; }
        /**
         * Degrees in [0, 360) as set by triggerGravityAnomaly.
         */
        public float getGravityDirection() { return gravityDirection; }
        public float getTearIntensity() { return tearIntensity; }
        
        // Setters
        public void setShiftIntensity(float intensity) { this.shiftIntensity = intensity; }
        public void setGravityDirection(float direction) { this.gravityDirection = direction; }
        public void setTearIntensity(float intensity) { this.tearIntensity = intensity; }
    }
    
    /**
     * Record of one temporary block swap: the level and position to restore, the state there
     * before, and the state placed. updateActiveDistortions and cleanupPlayer write originalState
     * back.
     */
    public static class GeometryChangeData {
        private final ServerLevel level;
        private final BlockPos position;
        /**
         * Always air, grass block or dirt, because only those positions become candidates.
         */
        private final BlockState originalState;
        private final BlockState newState;
        private final int duration;
        private final UUID playerId;
        private int tickCounter = 0;
        
        public GeometryChangeData(ServerLevel level, BlockPos position, BlockState originalState, BlockState newState, int duration, UUID playerId) {
            this.level = level;
            this.position = position;
            this.originalState = originalState;
            this.newState = newState;
            this.duration = duration;
            this.playerId = playerId;
        }
        
        public void tick() {
            tickCounter++;
        }
        
        public boolean isExpired() {
            return tickCounter >= duration;
        }
        
        // Getters
        public ServerLevel getLevel() { return level; }
        public BlockPos getPosition() { return position; }
        public BlockState getOriginalState() { return originalState; }
        public BlockState getNewState() { return newState; }
    }
    
    /**
     * Checks if reality distortion should trigger
     */
    public static void checkAndPerformRealityDistortion(ServerPlayer player) {
        // Either switch off returns before aging, so existing effects and their counters pause
        // until both are on again.
        if (!Config.areRealityDistortionsEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        long currentTime = player.level().getGameTime();
        UUID playerId = player.getUUID();
        
        // Check cooldown
        long timeSinceLastDistortion = currentTime - lastDistortionTime.getOrDefault(playerId, 0L);
        long cooldown = Config.getRealityDistortionCooldown(progress.getPhase());
        
        // Update existing distortions
        updateActiveDistortions(player);
        
        // Aging runs above this gate, so effects expire on every call even while no new distortion
        // may start. Example: last success at 1000, cooldown 600, current 1400 gives 400 < 600, so
        // only aging happens.
        if (timeSinceLastDistortion < cooldown) return;
        
        // Calculate distortion chance
        double chance = Config.getRealityDistortionChance(progress.getPhase());
        
        // Try to create new distortion
        if (random.nextDouble() < chance) {
            // The cooldown restarts after any successful roll. That includes a roll whose picked
            // kind is then skipped by its config flag or phase gate, so nothing visible happens.
            performRandomRealityDistortion(player, progress);
            lastDistortionTime.put(playerId, currentTime);
        }
    }
    
    /**
     * The pick is uniform over four kinds before gating. In phase 0 only perspective shift can
     * run, half the time: its own quarter plus the redirected tear quarter. Geometry and gravity
     * picks do nothing there.
     */
    private static void performRandomRealityDistortion(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        // Choose a random distortion type
        RealityDistortionType distortionType = RealityDistortionType.values()[random.nextInt(RealityDistortionType.values().length)];
        
        // Early phase restrictions
        if (progress.getPhase() < 1 && distortionType == RealityDistortionType.DIMENSIONAL_TEAR) {
            // Only phase 0 redirects the tear. In phases 1 and 2 a tear pick reaches the switch
            // and is dropped by the phase 3 check.
            distortionType = RealityDistortionType.PERSPECTIVE_SHIFT;
        }
        
        switch (distortionType) {
            case PERSPECTIVE_SHIFT:
                if (Config.isPerspectiveShiftEnabled()) {
                    triggerPerspectiveShift(player);
                }
                break;
                
            case GEOMETRY_DISTORTION:
                // Minimum phases rise by kind: geometry needs 1, gravity 2, tear 3, while
                // perspective shift has none.
                if (Config.isGeometryDistortionEnabled() && progress.getPhase() >= 1) {
                    triggerGeometryDistortion(player);
                }
                break;
                
            case GRAVITY_ANOMALY:
                if (Config.isGravityAnomalyEnabled() && progress.getPhase() >= 2) {
                    triggerGravityAnomaly(player);
                }
                break;
                
            case DIMENSIONAL_TEAR:
                if (Config.isDimensionalTearEnabled() && progress.getPhase() >= 3) {
                    triggerDimensionalTear(player);
                }
                break;
        }
    }
    
    /**
     * Records a 1200 to 2399 tick shift with intensity in [0.1, 0.4). This method only stores
     * those parameters and applies no change besides the optional confusion effect.
     */
    private static void triggerPerspectiveShift(ServerPlayer player) {
        // Create perspective shift effect
        RealityDistortionData distortion = new RealityDistortionData(
            RealityDistortionType.PERSPECTIVE_SHIFT,
            1200 + random.nextInt(1200), // 1-2 minutes
            player.position(),
            player.getUUID()
        );
        
        // Set random perspective shift parameters
        distortion.setShiftIntensity(0.1f + random.nextFloat() * 0.3f);
        
        addActiveDistortion(player.getUUID(), distortion);
        
        // Add subtle effect to enhance the uncanny feeling
        if (random.nextBoolean()) {
            // A 50% chance of 20 ticks of confusion at amplifier 0, with the ambient flag and
            // particles both off.
            player.addEffect(new MobEffectInstance(
                MobEffects.CONFUSION,
                20, // 1 second
                0,
                false,
                false
            ));
        }
    }
    
    /**
     * Scans a box around the player and collects air, grass and dirt positions. It swaps one
     * random position for a dark block and registers it for restoration after 600 to 1199 ticks.
     */
    private static void triggerGeometryDistortion(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        BlockPos playerPos = player.blockPosition();
        
        // Find blocks in a radius to potentially distort
        List<BlockPos> candidatePositions = new ArrayList<>();
        // The radius of 8 to 15 applies horizontally only; vertically the scan covers 3 blocks up
        // and down. Example: radius 8 scans 17 x 7 x 17 = 2023 positions; radius 15 scans 31 x 7 x
        // 31 = 6727.
        int radius = 8 + random.nextInt(8); // Distort 8-15 block radius
        
        for (int x = -radius; x <= radius; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = playerPos.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    
                    // Only distort certain blocks
                    if (state.isAir() || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)) {
                        candidatePositions.add(pos);
                    }
                }
            }
        }
        
        if (!candidatePositions.isEmpty()) {
            // Pick a random block to change
            BlockPos targetPos = candidatePositions.get(random.nextInt(candidatePositions.size()));
            BlockState originalState = level.getBlockState(targetPos);
            
            // Create geometric distortion (temporary block change)
            GeometryChangeData geometryChange = new GeometryChangeData(
                level,
                targetPos,
                originalState,
                getDistortionBlock(),
                600 + random.nextInt(600), // 30 seconds - 1 minute
                player.getUUID()
            );
            
            // Apply distortion to world
            level.setBlock(targetPos, geometryChange.getNewState(), 3);
            // The setBlock above uses flag 3, the usual combination of neighbor update and client
            // sync. Restoration relies entirely on this entry: updateActiveDistortions or
            // cleanupPlayer writes originalState back at this position.
            addActiveGeometryChange(player.getUUID(), geometryChange);
            
            // Add eerie sound
            player.level().playSound(null, targetPos, 
                SoundEvents.STONE_PRESSURE_PLATE_CLICK_ON, SoundSource.BLOCKS, 
                0.3f, 0.5f);
        }
    }
    
    /**
     * Stores a 400 to 799 tick record with a direction in [0, 360) degrees and applies 10 ticks of
     * levitation. The stored direction itself moves nothing here.
     */
    private static void triggerGravityAnomaly(ServerPlayer player) {
        // Create local gravity anomaly effect
        RealityDistortionData distortion = new RealityDistortionData(
            RealityDistortionType.GRAVITY_ANOMALY,
            400 + random.nextInt(400), // 20 seconds - 40 seconds
            player.position(),
            player.getUUID()
        );
        
        // Set random gravity direction
        distortion.setGravityDirection(random.nextFloat() * 360.0f);
        
        addActiveDistortion(player.getUUID(), distortion);
        
        // Brief disorientation
        player.addEffect(new MobEffectInstance(
            MobEffects.LEVITATION,
            10, // Half a second
            0,
            false,
            false
        ));
    }
    
    /**
     * Reachable only from phase 3 on. Stores an 800 to 1599 tick record with tear intensity in
     * [0.3, 0.7), adds 60 ticks of darkness and plays a low-pitched glass break at the player's
     * block.
     */
    private static void triggerDimensionalTear(ServerPlayer player) {
        // This is a rare, more intense effect
        RealityDistortionData distortion = new RealityDistortionData(
            RealityDistortionType.DIMENSIONAL_TEAR,
            800 + random.nextInt(800), // 40 seconds - 80 seconds
            player.position(),
            player.getUUID()
        );
        
        // Set tear intensity
        distortion.setTearIntensity(0.3f + random.nextFloat() * 0.4f);
        
        addActiveDistortion(player.getUUID(), distortion);
        
        // More intense effects for dimensional tear
        player.addEffect(new MobEffectInstance(
            MobEffects.DARKNESS,
            60, // 3 seconds
            0,
            false,
            false
        ));
        
        // Glass breaking sound effect
        player.level().playSound(null, player.blockPosition(), 
            SoundEvents.GLASS_BREAK, SoundSource.AMBIENT, 
            0.5f, 0.3f);
    }
    
    /**
     * Uniform pick from six dark blocks; the array is rebuilt on each call.
     */
    private static BlockState getDistortionBlock() {
        // Return different distortion blocks for temporary geometry changes
        BlockState[] distortionBlocks = {
            Blocks.OBSIDIAN.defaultBlockState(),
            Blocks.CRYING_OBSIDIAN.defaultBlockState(),
            Blocks.BLACKSTONE.defaultBlockState(),
            Blocks.SOUL_SAND.defaultBlockState(),
            Blocks.SOUL_SOIL.defaultBlockState(),
            Blocks.DEEPSLATE.defaultBlockState()
        };
        
        return distortionBlocks[random.nextInt(distortionBlocks.length)];
    }
    
    /**
     * Ages every effect of one player by one step and drops expired ones; expired geometry changes
     * write their original state back before removal. Emptied sets are removed from the maps, so
     * an absent entry means nothing is active.
     */
    private static void updateActiveDistortions(ServerPlayer player) {
        UUID playerId = player.getUUID();
        
        // Update reality distortions
        Set<RealityDistortionData> distortions = activeDistortions.get(playerId);
        if (distortions != null) {
            // removeIf ticks and tests in one pass, so an effect with duration d is dropped on its
            // d-th update.
            distortions.removeIf(distortion -> {
                distortion.tick();
                return distortion.isExpired();
            });
            
            if (distortions.isEmpty()) {
                activeDistortions.remove(playerId);
            }
        }
        
        // Update geometry changes
        Set<GeometryChangeData> geometryChanges = activeGeometryChanges.get(playerId);
        if (geometryChanges != null) {
            geometryChanges.removeIf(change -> {
                change.tick();
                
                if (change.isExpired()) {
                    // Restore original block
                    change.getLevel().setBlock(change.getPosition(), change.getOriginalState(), 3);
                    return true;
                }
                return false;
            });
            
            if (geometryChanges.isEmpty()) {
                activeGeometryChanges.remove(playerId);
            }
        }
    }
    
    /**
     * Creates the player's set on first use; a set emptied and removed by updateActiveDistortions
     * is recreated here.
     */
    private static void addActiveDistortion(UUID playerId, RealityDistortionData distortion) {
        activeDistortions.computeIfAbsent(playerId, k -> new HashSet<>()).add(distortion);
    }
    
    private static void addActiveGeometryChange(UUID playerId, GeometryChangeData change) {
        activeGeometryChanges.computeIfAbsent(playerId, k -> new HashSet<>()).add(change);
    }
    
    /**
     * Remove all tracked effects for a player
     */
    public static void cleanupPlayer(UUID playerId) {
        // Timed records are dropped outright, but every swapped block is restored before its entry
        // is removed, so no placed block outlives the player's tracking. Clearing the cooldown
        // means the next check for this UUID treats the last success as time 0.
        activeDistortions.remove(playerId);
        activeGeometryChanges.getOrDefault(playerId, new HashSet<>())
            .forEach(change -> change.getLevel().setBlock(change.getPosition(), change.getOriginalState(), 3));
        activeGeometryChanges.remove(playerId);
        lastDistortionTime.remove(playerId);
    }
    
    /**
     * Get all active reality distortion data for a player
     */
    public static Set<RealityDistortionData> getActiveDistortions(UUID playerId) {
        // Returns the live set when one exists, so callers see later ticks and removals. Otherwise
        // it returns a fresh empty set that is not stored, so adding to it has no effect.
        return activeDistortions.getOrDefault(playerId, new HashSet<>());
    }
}
