/*
 * Runs a player's spawn checks for horror entities on each tick. The Watcher comes first: a
 * cooldown and a chance roll based on the player's progress, then approval from the multiplayer
 * coordinator, then placement near the player. Placement writes the spawn time and anomaly count
 * back to the progress data, and the cooldown reads that time on later ticks. The other entity
 * types are passed to their own managers, most of them gated by a config flag.
 */
package com.cyvavia.system.handlers;

import com.cyvavia.Config;
import com.cyvavia.ModEntities;
import com.cyvavia.entity.WatcherEntity;
import com.cyvavia.network.NetworkHandler;
import com.cyvavia.system.AdaptiveHorrorIntensityManager;
import com.cyvavia.system.ClipboardHijackHandler;
import com.cyvavia.system.DoppelgangerManager;
import com.cyvavia.system.FakePlayerManager;
import com.cyvavia.system.FlatOneManager;
import com.cyvavia.system.GhostEntityManager;
import com.cyvavia.system.JournalPageManager;
import com.cyvavia.system.MultiplayerHorrorCoordinator;
import com.cyvavia.system.NPCMimicManager;
import com.cyvavia.system.PeripheralVisionManager;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles spawning of various horror entities
 */
public class EntitySpawnHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(EntitySpawnHandler.class);
    /**
     * Static, so every handler instance and player draws from one generator for both the chance
     * roll and the placement.
     */
    private static final Random random = new Random();

    /**
     * Tick entity spawn mechanics
     */
    public void tick(ServerPlayer player, com.cyvavia.capability.HorrorProgress.HorrorProgressData progress) {
        ServerLevel level = player.serverLevel();

        // Watcher entity spawning
        if (shouldSpawnWatcher(player, progress)) {
            // Coordinate with other players
            if (MultiplayerHorrorCoordinator.coordinateWatcherSpawn(player)) {
                // The coordinator is asked only after the cooldown and the random roll have
                // passed.
                spawnWatcher(level, player, progress);
            }
        }

        // Fake player spawning
        if (Config.areFakePlayersEnabled()) {
            FakePlayerManager.checkAndSpawnFakePlayer(player);
        }

        // Doppelganger spawning
        if (Config.areDoppelgangersEnabled()) {
            DoppelgangerManager.checkAndSpawnDoppelganger(player);
        }

        // Ghost entity spawning
        GhostEntityManager.checkAndSpawnGhostEntities(player);

        // Journal page spawning
        if (Config.areJournalPagesEnabled()) {
            JournalPageManager.checkAndSpawnJournalPage(player);
        }

        // NPC Mimic spawning
        if (Config.areNPCMimicsEnabled()) {
            NPCMimicManager.checkAndSpawnNPCMimic(player);
        }

        // Flat One spawning (Phase 2+)
        if (Config.areFlatOneEntitiesEnabled() && progress.getPhase() >= 2) {
            // The Flat One needs both its config flag and phase 2 or higher; phases 0 and 1 skip
            // it.
            FlatOneManager.checkAndSpawnFlatOne(player);
        }

        // Peripheral Vision Watchers
        PeripheralVisionManager.getInstance().tick(player);
    }

    /**
     * Check if Watcher should spawn for player
     */
    private boolean shouldSpawnWatcher(ServerPlayer player, com.cyvavia.capability.HorrorProgress.HorrorProgressData progress) {
        // Game time and cooldown are both in ticks; for example, with a cooldown of 6000 and a
        // last spawn at 1000, a roll is possible only from tick 7000 onwards.
        long currentTime = player.level().getGameTime();
        long timeSinceLastSpawn = currentTime - progress.getLastWatcherSpawn();
        long cooldown = Config.getWatcherCooldown(progress.getPhase());

        if (timeSinceLastSpawn < cooldown) return false;

        // Phase-based spawn chance
        double baseChance;
        // Phases outside 0 to 3 fall back to the phase 0 chance. Unadjusted, phase 2's 0.0015
        // gives about one spawn per 667 eligible ticks on average.
        switch (progress.getPhase()) {
            case 0: baseChance = 0.0005; break;  // 0.05% chance per tick
            case 1: baseChance = 0.001; break;   // 0.1% chance per tick
            case 2: baseChance = 0.0015; break;  // 0.15% chance per tick
            case 3: baseChance = 0.002; break;   // 0.2% chance per tick
            default: baseChance = 0.0005; break;
        }

        // Adjust for adaptive intensity
        double adjustedChance = AdaptiveHorrorIntensityManager.getInstance().getAdjustedSpawnChance(player, "watcher", baseChance);
        // An adjusted chance of 1 or more always passes, and one of 0 or less never does.
        return random.nextDouble() < adjustedChance;
    }

    /**
     * Spawn a Watcher entity near the player
     */
    private void spawnWatcher(ServerLevel level, ServerPlayer player, com.cyvavia.capability.HorrorProgress.HorrorProgressData progress) {
        try {
            // Spawn distance from player, within configured bounds
            double minDist = Config.getWatcherMinSpawnDistance();
            double maxDist = Config.getWatcherMaxSpawnDistance();
            // The distance is uniform between the bounds; for example, min 20, max 40 and a draw
            // of 0.25 give 25.
            double distance = minDist + random.nextDouble() * (maxDist - minDist);

            // Random angle
            double angle = random.nextDouble() * 2 * Math.PI;
            double offsetX = Math.cos(angle) * distance;
            // The polar offset puts the candidate on a horizontal circle of that radius around the
            // player.
            double offsetZ = Math.sin(angle) * distance;

            // Get spawn position
            BlockPos playerPos = player.blockPosition();
            // The int cast truncates toward zero, so an offset position of -3.7 becomes -3, not
            // -4. The starting height is the player's feet level.
            BlockPos spawnPos = new BlockPos(
                    (int)(playerPos.getX() + offsetX),
                    playerPos.getY(),
                    (int)(playerPos.getZ() + offsetZ)
            );

            // Ensure safe spawn
            for (int y = -10; y <= 10; y++) {
                // Scans 21 heights from 10 below to 10 above and takes the lowest one with two air
                // blocks over solid ground. If none qualifies, nothing spawns and the cooldown is
                // not restarted, so later ticks can roll again.
                BlockPos checkPos = spawnPos.offset(0, y, 0);
                if (level.getBlockState(checkPos).isAir() &&
                        level.getBlockState(checkPos.above()).isAir() &&
                        !level.getBlockState(checkPos.below()).isAir()) {

                    // Spawn Watcher
                    WatcherEntity watcher = ModEntities.WATCHER.get().create(level);
                    if (watcher != null) {
                        // The half-block offsets center the Watcher on the block.
                        watcher.setPos(checkPos.getX() + 0.5, checkPos.getY(), checkPos.getZ() + 0.5);

                        // Look at player
                        Vec3 directionToPlayer = player.position().subtract(watcher.position()).normalize();
                        // Converts the direction to yaw degrees, where 0 faces +Z. A player
                        // straight along +Z gives atan2 of 90°, minus 90, which is yaw 0.
                        float yaw = (float) (Math.atan2(directionToPlayer.z, directionToPlayer.x) * (180 / Math.PI)) - 90;
                        watcher.setYRot(yaw);
                        watcher.setYHeadRot(yaw);

                        // Add to world
                        level.addFreshEntity(watcher);

                        // Update progress
                        progress.setLastWatcherSpawn(level.getGameTime());
                        // The spawn time recorded just above restarts the cooldown that
                        // shouldSpawnWatcher checks.
                        progress.incrementAnomaliesExperienced();

                        // Send horror event message to client
                        NetworkHandler.sendHorrorEventToClient(player, "watcher_spawn", "");

                        // Trigger clipboard hijack event
                        ClipboardHijackHandler.triggerClipboardHijackAfterEvent(player, "watcher_spawn");

                        // Adaptive intensity - record this event
                        AdaptiveHorrorIntensityManager.getInstance().recordHorrorEvent(
                            player, "watcher",
                            AdaptiveHorrorIntensityManager.HorrorEventResult.STARTLED
                        );

                        LOGGER.debug("Spawned Watcher at {} for player {}", checkPos, player.getName().getString());
                    }
                    // The loop stops at the first valid height even if create returned null, so no
                    // other height is tried.
                    break;
                }
            }
        } catch (Exception e) {
            // Only the message is logged. The Watcher spawn is lost for this tick, and because
            // progress was not updated, the next eligible tick can try again.
            LOGGER.error("Failed to spawn Watcher for player {}: {}", player.getName().getString(), e.getMessage());
        }
    }
}
