/*
 * Runs short, per-player lighting glitches near each player, driven by repeated calls to
 * checkAndPerformLightingGlitch. Each call is gated by config, a per-player cooldown and a
 * phase-based chance roll, then it picks one glitch kind. Torch flickers and light dimming become
 * GlitchData entries that swap real blocks for air and put the saved state back on expiry. Dark
 * spots are DarkSpotData entries that change no blocks and only expose a position, radius and fade
 * alpha through getActiveDarkSpots. All state lives in static concurrent maps keyed by player
 * UUID, and cleanupPlayer restores blocks and drops every entry for that player.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.RedstoneWallTorchBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Handles subtle lighting glitches during horror events
 */
public class LightingGlitchHandler {
    /**
     * Shared by the static methods and by GlitchData.tick, which rolls its flicker interval from
     * it.
     */
    private static final Random random = new Random();

    // Track active lighting glitches
    private static final Map<UUID, Set<GlitchData>> activeGlitches = new ConcurrentHashMap<>();
    /**
     * A missing entry counts as game time 0, so a player's first check usually finds the cooldown
     * already passed.
     */
    private static final Map<UUID, Long> lastGlitchTime = new ConcurrentHashMap<>();

    // Temporary darkness zones
    private static final Map<UUID, Set<DarkSpotData>> activeDarkSpots = new ConcurrentHashMap<>();

    /**
     * Glitch and dark spot lifetimes are counted in calls to this method, not in wall-clock time.
     * When either config switch is off, the method returns before anything advances, including
     * glitches already running.
     */
    public static void checkAndPerformLightingGlitch(ServerPlayer player) {
        if (!Config.areLightingGlitchesEnabled() || !Config.isHorrorEnabled()) return;

        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        long currentTime = player.level().getGameTime();
        UUID playerId = player.getUUID();

        // Check cooldown
        long timeSinceLastGlitch = currentTime - lastGlitchTime.getOrDefault(playerId, 0L);
        long cooldown = Config.getLightingGlitchCooldown(progress.getPhase());

        // For example, with a cooldown of 600, a last glitch at 1000 and a current time of 1500,
        // 500 is less than 600, so no new glitch starts.
        if (timeSinceLastGlitch >= cooldown) {
            // Chance to perform glitch
            double chance = Config.getLightingGlitchChance(progress.getPhase());
            if (random.nextDouble() < chance) {
                performRandomLightingGlitch(player, progress);
                // Recorded whenever a glitch type was attempted, even if it found no torches or no
                // bright spot, so a failed attempt still starts the cooldown. A lost chance roll
                // records nothing and is retried on the next call.
                lastGlitchTime.put(playerId, currentTime);
            }
        }

        // Update existing glitches
        updateActiveGlitches(player);
        // Existing entries advance on every call, whether or not a new glitch started.
        updateActiveDarkSpots(player);
    }

    private static void performRandomLightingGlitch(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        ServerLevel level = (ServerLevel) player.level();
        // Each of the four types is equally likely at first.
        LightingGlitchType glitchType = LightingGlitchType.values()[random.nextInt(LightingGlitchType.values().length)];

        // Advanced phases have better chance of darkness-focused events
        if (progress.getPhase() >= 2 && random.nextFloat() < 0.4f) {
            // At phase 2 or higher, dark spot chance is 0.6 × 0.25 + 0.4 × 0.5 = 0.35, and the
            // same holds for mass flicker, leaving 0.15 each for the other two types.
            glitchType = random.nextBoolean() ?
                LightingGlitchType.DARK_SPOT_CREATION : LightingGlitchType.MASS_TORCH_FLICKER;
        }

        switch (glitchType) {
            case TORCH_FLICKER:
                performTorchFlicker(player, level);
                break;

            case DARK_SPOT_CREATION:
                createTemporaryDarkSpot(player, level);
                break;

            case MASS_TORCH_FLICKER:
                performMassTorchFlicker(player, level);
                break;

            case LIGHT_LEVEL_REDUCTION:
                createLightLevelReduction(player, level);
                break;
        }
    }

    private static void performTorchFlicker(ServerPlayer player, ServerLevel level) {
        // Find nearby torches
        List<BlockPos> torchPositions = findNearbyTorches(player, level, 20);
        // With no torches in range this attempt does nothing.
        if (torchPositions.isEmpty()) return;

        // Select 1-3 random torches to flicker
        int torchCount = Math.min(3, 1 + random.nextInt(torchPositions.size()));
        // After shuffling, the first torchCount entries are distinct random torches. 1 +
        // nextInt(size) never exceeds the list size, so indexing stays in range; with two torches
        // the count is 1 or 2.
        Collections.shuffle(torchPositions);

        for (int i = 0; i < torchCount; i++) {
            BlockPos torchPos = torchPositions.get(i);
            BlockState torchState = level.getBlockState(torchPos);

            // Create flicker data
            GlitchData glitch = new GlitchData(level, torchPos, torchState, GlitchData.GlitchType.TORCH_FLICKER,
                60 + random.nextInt(120), player.getUUID()); // 3-9 seconds

            // The per-player set is created lazily as a concurrent key set, so it can be iterated
            // and trimmed while other entries are added.
            activeGlitches.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(glitch);
        }
    }

    private static void performMassTorchFlicker(ServerPlayer player, ServerLevel level) {
        // Find nearby torches
        List<BlockPos> torchPositions = findNearbyTorches(player, level, 30);
        // With no torches in range this attempt does nothing.
        if (torchPositions.isEmpty()) return;

        // Select many torches to flicker (5-14)
        int torchCount = Math.min(torchPositions.size(), 5 + random.nextInt(10));
        // Capping by the list size keeps indexing in range: with 7 torches and a roll of 12, only
        // 7 flicker.
        Collections.shuffle(torchPositions);

        for (int i = 0; i < torchCount; i++) {
            BlockPos torchPos = torchPositions.get(i);
            BlockState torchState = level.getBlockState(torchPos);

            // Create flicker data with shorter duration
            GlitchData glitch = new GlitchData(level, torchPos, torchState, GlitchData.GlitchType.TORCH_FLICKER,
                40 + random.nextInt(80), player.getUUID()); // 2-6 seconds

            activeGlitches.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(glitch);
        }
    }

    private static void createTemporaryDarkSpot(ServerPlayer player, ServerLevel level) {
        // Create a temporary area of reduced visibility
        BlockPos playerPos = player.blockPosition();

        // Choose a random spot near the player
        int attempts = 10;
        // Takes the first of up to 10 random spots that passes the brightness test. If none
        // passes, no dark spot is made.
        for (int i = 0; i < attempts; i++) {
            int offsetX = random.nextInt(21) - 10; // -10 to +10
            int offsetZ = random.nextInt(21) - 10;
            int offsetY = random.nextInt(7) - 3;   // -3 to +3

            BlockPos darkSpotCenter = playerPos.offset(offsetX, offsetY, offsetZ);

            if (isValidDarkSpotLocation(level, darkSpotCenter)) {
                // The radius is fixed at 3, and the lifetime is 200 to 599 calls.
                DarkSpotData darkSpot = new DarkSpotData(darkSpotCenter, 3, 200 + random.nextInt(400), player.getUUID());
                activeDarkSpots.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(darkSpot);
                break;
            }
        }
    }

    private static void createLightLevelReduction(ServerPlayer player, ServerLevel level) {
        // Temporarily reduce light levels in a small area by removing nearby light sources
        BlockPos center = player.blockPosition();
        int radius = 8;

        // Collect light sources to temporarily "extinguish"
        List<BlockPos> lightSources = new ArrayList<>();

        // Scans a 17 × 7 × 17 box of 2023 positions around the player.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    // Not one with a block entity: taking it away would lose what it holds
                    if (isLightSource(state) && level.getBlockEntity(pos) == null) {
                        lightSources.add(pos);
                    }
                }
            }
        }

        // Select some light sources to temporarily dim
        int dimCount = Math.min(lightSources.size(), 3 + random.nextInt(5));
        // Takes 3 to 7 sources, capped by how many were found, so zero sources means nothing is
        // dimmed.
        Collections.shuffle(lightSources);

        for (int i = 0; i < dimCount; i++) {
            BlockPos lightPos = lightSources.get(i);
            BlockState lightState = level.getBlockState(lightPos);

            GlitchData glitch = new GlitchData(level, lightPos, lightState, GlitchData.GlitchType.LIGHT_DIMMING,
                120 + random.nextInt(180), player.getUUID()); // 6-15 seconds

            activeGlitches.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).add(glitch);
        }
    }

    /**
     * Scans a box of (2r+1) × 11 × (2r+1) positions. That is 18491 block reads for radius 20 and
     * 40931 for radius 30.
     */
    private static List<BlockPos> findNearbyTorches(ServerPlayer player, ServerLevel level, int radius) {
        List<BlockPos> torches = new ArrayList<>();
        BlockPos center = player.blockPosition();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    if (isTorch(state)) {
                        torches.add(pos);
                    }
                }
            }
        }

        return torches;
    }

    private static boolean isTorch(BlockState state) {
        // Covers normal and redstone torches, both standing and wall-mounted.
        return state.getBlock() instanceof TorchBlock ||
               state.getBlock() instanceof WallTorchBlock ||
               state.getBlock() instanceof RedstoneTorchBlock ||
               state.getBlock() instanceof RedstoneWallTorchBlock;
    }

    private static boolean isLightSource(BlockState state) {
        // Emission is read against an empty world at the origin, so only the block state decides,
        // not its surroundings.
        return state.getLightEmission(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) > 0;
    }

    private static boolean isValidDarkSpotLocation(ServerLevel level, BlockPos center) {
        // Only block light is counted; sky light is ignored, so a sunlit spot with no lamps fails
        // the test.
        int lightLevel = level.getBrightness(LightLayer.BLOCK, center);
        return lightLevel > 3; // Only create dark spots in bright areas
    }

    private static void updateActiveGlitches(ServerPlayer player) {
        Set<GlitchData> playerGlitches = activeGlitches.get(player.getUUID());
        if (playerGlitches == null) return;

        // Removing through the iterator works on the concurrent key set without a
        // ConcurrentModificationException.
        Iterator<GlitchData> iterator = playerGlitches.iterator();

        while (iterator.hasNext()) {
            GlitchData glitch = iterator.next();
            // Each glitch uses the level it was created in, not the player's current level.
            glitch.tick(glitch.level);

            if (glitch.isExpired()) {
                // Writes the saved state back whether the block is currently air or lit.
                glitch.restore(glitch.level);
                iterator.remove();
            }
        }

        // Dropping the empty set keeps the map from holding empty entries, and a later glitch
        // recreates it through computeIfAbsent.
        if (playerGlitches.isEmpty()) {
            activeGlitches.remove(player.getUUID());
        }
    }

    private static void updateActiveDarkSpots(ServerPlayer player) {
        Set<DarkSpotData> playerDarkSpots = activeDarkSpots.get(player.getUUID());
        if (playerDarkSpots == null) return;

        Iterator<DarkSpotData> iterator = playerDarkSpots.iterator();

        while (iterator.hasNext()) {
            DarkSpotData darkSpot = iterator.next();
            darkSpot.tick();

            if (darkSpot.isExpired()) {
                // Dark spots hold no blocks, so expiry only removes the entry.
                iterator.remove();
            }
        }

        if (playerDarkSpots.isEmpty()) {
            activeDarkSpots.remove(player.getUUID());
        }
    }

    public static void cleanupPlayer(UUID playerId) {
        // Restores blocks before the entries are dropped; otherwise any torch that was off would
        // stay as air.
        activeGlitches.getOrDefault(playerId, Collections.emptySet()).forEach(glitch -> glitch.restore(glitch.level));
        activeGlitches.remove(playerId);
        activeDarkSpots.remove(playerId);
        lastGlitchTime.remove(playerId);
    }

    public static Set<DarkSpotData> getActiveDarkSpots(UUID playerId) {
        // Returns the stored set itself, so callers see later additions and removals. With no
        // entry it returns an immutable empty set.
        return activeDarkSpots.getOrDefault(playerId, Collections.emptySet());
    }

    // Enums and data classes
    private enum LightingGlitchType {
        TORCH_FLICKER,
        DARK_SPOT_CREATION,
        MASS_TORCH_FLICKER,
        LIGHT_LEVEL_REDUCTION
    }

    public static class GlitchData {
        private final ServerLevel level;
        private final BlockPos position;
        private final BlockState originalState;
        private final GlitchType type;
        private final UUID playerId;
        private int duration;
        /**
         * Counts tick calls. It drives both the flicker timing and expiry.
         */
        private int tickCounter = 0;
        /**
         * Tracks whether the torch is currently replaced by air, so each toggle knows which state
         * to place.
         */
        private boolean isCurrentlyOff = false;

        public GlitchData(ServerLevel level, BlockPos position, BlockState originalState, GlitchType type, int duration, UUID playerId) {
            this.level = level;
            this.position = position;
            this.originalState = originalState;
            this.type = type;
            this.duration = duration;
            this.playerId = playerId;
        }

        /**
         * Callers pass the stored level field.
         */
        public void tick(ServerLevel level) {
            tickCounter++;

            switch (type) {
                case TORCH_FLICKER:
                    // Flicker on/off pattern
                    if (tickCounter % (10 + random.nextInt(10)) == 0) {
                        isCurrentlyOff = !isCurrentlyOff;

                        if (isCurrentlyOff) {
                            // Flag 3 updates neighbours and sends the change to clients.
                            level.setBlock(position, Blocks.AIR.defaultBlockState(), 3);
                        } else {
                            level.setBlock(position, originalState, 3);
                        }
                    }
                    break;

                case LIGHT_DIMMING:
                    // Temporarily remove light sources
                    if (tickCounter == 1) {
                        level.setBlock(position, Blocks.AIR.defaultBlockState(), 3);
                    }
                    break;
            }
        }

        public void restore(ServerLevel level) {
            // Restore the original state
            level.setBlock(position, originalState, 3);
        }

        public boolean isExpired() {
            // A glitch with duration 60 expires on its 60th tick and is restored in the same
            // update.
            return tickCounter >= duration;
        }

        public enum GlitchType {
            TORCH_FLICKER,
            LIGHT_DIMMING
        }
    }

    public static class DarkSpotData {
        private final BlockPos center;
        private final int radius;
        private final UUID playerId;
        private int duration;
        private int tickCounter = 0;

        public DarkSpotData(BlockPos center, int radius, int duration, UUID playerId) {
            this.center = center;
            this.radius = radius;
            this.duration = duration;
            this.playerId = playerId;
        }

        public void tick() {
            tickCounter++;
        }

        public boolean isExpired() {
            return tickCounter >= duration;
        }

        public BlockPos getCenter() { return center; }
        public int getRadius() { return radius; }

        /**
         * Ramps up over the first 20% of the lifetime and down over the last 20%. With duration
         * 500, a counter of 50 gives progress 0.1 and alpha 0.5; a counter of 450 gives 0.9 and
         * also 0.5. The only creation site passes at least 200, so the division never sees zero.
         */
        public float getAlpha() {
            // Fade in and out over time
            float progress = (float) tickCounter / duration;
            if (progress < 0.2f) {
                return progress / 0.2f; // Fade in
            } else if (progress > 0.8f) {
                return 1.0f - ((progress - 0.8f) / 0.2f); // Fade out
            }
            return 1.0f;
        }
    }
}
