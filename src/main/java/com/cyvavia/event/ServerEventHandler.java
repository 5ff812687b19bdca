/*
 * Removes the mod's horror entities from server levels when a player logs out, every 6000 server
 * ticks, and when cleanupAllEntities is called. On logout, it removes doppelgangers and fake
 * players targeting that player, plus every watcher, red eyes, journal page and NPC mimic within a
 * set radius of them. The periodic pass runs the manager and coordinator cleanups, then scans the
 * whole level for entities whose target is gone or which have no connected player in range.
 * Entities are collected into a list before any is discarded, and each discard is caught
 * separately.
 */
package com.cyvavia.event;

import com.cyvavia.entity.DoppelgangerEntity;
import com.cyvavia.entity.FakePlayerEntity;
import com.cyvavia.entity.JournalPageEntity;
import com.cyvavia.entity.NPCMimicEntity;
import com.cyvavia.entity.RedEyesEntity;
import com.cyvavia.entity.WatcherEntity;
import com.cyvavia.cyvavia;
import com.cyvavia.system.DoppelgangerManager;
import com.cyvavia.system.FakePlayerManager;
import com.cyvavia.system.MultiplayerHorrorCoordinator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "cyvavia")
public class ServerEventHandler {

    // Track cleanup timer to prevent excessive cleanup
    private static int cleanupTimer = 0;
    /**
     * 6000 ticks is five minutes at the standard 20 ticks per second. The static cleanupTimer
     * above advances once per server tick, not once per level, and resets to 0 on reaching this
     * value, so passes run at ticks 6000, 12000 and so on.
     */
    private static final int CLEANUP_INTERVAL = 6000; // Every 5 minutes

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A player outside a ServerLevel is skipped, since both cleanups below need one.
            if (!(player.level() instanceof ServerLevel serverLevel)) return;

            cyvavia.LOGGER.info("Cleaning up horror entities for disconnected player: {}",
                player.getName().getString());

            // Clean up all entities associated with this specific player
            cleanupPlayerEntities(serverLevel, player);

            // Clean up multiplayer coordinator state for this level
            MultiplayerHorrorCoordinator.cleanup(serverLevel);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The counter advances on every Post tick, whether or not any player is online.
        cleanupTimer++;

        // Because of >=, the pass fires when the count reaches 6000, and every loaded level is
        // scanned in that same tick.
        if (cleanupTimer >= CLEANUP_INTERVAL) {
            cleanupTimer = 0;

            // Periodic cleanup of orphaned entities
            event.getServer().getAllLevels().forEach(level -> {
                performPeriodicCleanup(level);
            });
        }
    }

    /**
     * Clean up all horror entities associated with a specific disconnected player
     */
    private static void cleanupPlayerEntities(ServerLevel level, ServerPlayer disconnectedPlayer) {
        if (level == null || disconnectedPlayer == null) return;

        // Entities are gathered first and discarded afterwards, so nothing is removed while a
        // query result is still being walked.
        List<Entity> entitiesToRemove = new ArrayList<>();

        // Clean up Doppelgangers associated with this player
        level.getEntitiesOfClass(DoppelgangerEntity.class,
            disconnectedPlayer.getBoundingBox().inflate(200.0))
            .forEach(doppelganger -> {
                // Only doppelgangers whose target equals this player are taken. The search box is
                // the player's box grown by 200 blocks on each side, so a doppelganger targeting
                // them from 250 blocks away is missed here and left for the periodic pass, which
                // drops entities with disconnected targets.
                if (doppelganger.getTargetPlayer() != null &&
                    doppelganger.getTargetPlayer().equals(disconnectedPlayer)) {
                    entitiesToRemove.add(doppelganger);
                }
            });

        // Clean up Fake Players associated with this player
        level.getEntitiesOfClass(FakePlayerEntity.class,
            disconnectedPlayer.getBoundingBox().inflate(200.0))
            .forEach(fakePlayer -> {
                if (fakePlayer.getTargetPlayer() != null &&
                    fakePlayer.getTargetPlayer().equals(disconnectedPlayer)) {
                    entitiesToRemove.add(fakePlayer);
                }
            });

        // Clean up Watchers near this player
        level.getEntitiesOfClass(WatcherEntity.class,
            disconnectedPlayer.getBoundingBox().inflate(200.0))
            .forEach(watcher -> {
                // Watchers get no target check, so any watcher within 200 blocks is removed even
                // if another online player is closer to it.
                entitiesToRemove.add(watcher);
            });

        // Clean up Red Eyes near this player
        level.getEntitiesOfClass(RedEyesEntity.class,
            disconnectedPlayer.getBoundingBox().inflate(100.0))
            .forEach(redEyes -> {
                // Radii differ by type: 100 blocks for red eyes and NPC mimics, 150 for journal
                // pages, 200 for doppelgangers, fake players and watchers.
                entitiesToRemove.add(redEyes);
            });

        // Clean up Journal Pages near this player
        level.getEntitiesOfClass(JournalPageEntity.class,
            disconnectedPlayer.getBoundingBox().inflate(150.0))
            .forEach(journalPage -> {
                entitiesToRemove.add(journalPage);
            });

        // Clean up NPC Mimics near this player
        level.getEntitiesOfClass(NPCMimicEntity.class,
            disconnectedPlayer.getBoundingBox().inflate(100.0))
            .forEach(npcMimic -> {
                entitiesToRemove.add(npcMimic);
            });

        // Remove all collected entities
        for (Entity entity : entitiesToRemove) {
            // Each discard has its own try, so a failing entity is logged and the loop moves on.
            try {
                entity.discard();
                cyvavia.LOGGER.debug("Removed horror entity {} for disconnected player {}",
                    entity.getClass().getSimpleName(), disconnectedPlayer.getName().getString());
            } catch (Exception e) {
                cyvavia.LOGGER.warn("Failed to remove horror entity for disconnected player: {}", e.getMessage());
            }
        }

        // The logged count is the number collected, including any whose discard failed.
        cyvavia.LOGGER.info("Cleaned up {} horror entities for disconnected player {}",
            entitiesToRemove.size(), disconnectedPlayer.getName().getString());
    }

    /**
     * Periodic cleanup to remove orphaned horror entities that may have lost their player associations
     */
    private static void performPeriodicCleanup(ServerLevel level) {
        if (level == null) return;

        // cleanedUp counts only successful discards, unlike the logout path.
        int cleanedUp = 0;
        List<Entity> entitiesToRemove = new ArrayList<>();

        // One outer try covers the whole pass. An exception from a manager or a query ends this
        // level's pass before anything collected is discarded. Because it is caught here, the
        // forEach over levels still goes on to the other levels.
        try {
            // Clean up Doppelgangers with invalid targets
            DoppelgangerManager.cleanupDoppelgangers(level);

            // Clean up Fake Players with invalid targets
            FakePlayerManager.cleanupFakePlayers(level);

            // Clean up multiplayer coordinator state for this level
            MultiplayerHorrorCoordinator.cleanup(level);

            // Find entities that reference disconnected players
            level.getEntitiesOfClass(DoppelgangerEntity.class,
                new AABB(-30000000, -256, -30000000, 30000000, 320, 30000000))
                .forEach(doppelganger -> {
                    // The AABB spans ±30,000,000 on X and Z and -256 to 320 on Y, so only entities
                    // outside that height range escape the scan.
                    ServerPlayer target = doppelganger.getTargetPlayer();
                    // A target counts as lost when it is null, disconnected, dead or now in
                    // another level. Short-circuit order keeps target.serverLevel() from being
                    // reached on a null target.
                    if (target == null || target.hasDisconnected() || !target.isAlive() ||
                        !target.serverLevel().equals(level)) {
                        entitiesToRemove.add(doppelganger);
                    }
                });

            level.getEntitiesOfClass(FakePlayerEntity.class,
                new AABB(-30000000, -256, -30000000, 30000000, 320, 30000000))
                .forEach(fakePlayer -> {
                    ServerPlayer target = fakePlayer.getTargetPlayer();
                    if (target == null || target.hasDisconnected() || !target.isAlive() ||
                        !target.serverLevel().equals(level)) {
                        entitiesToRemove.add(fakePlayer);
                    }
                });

            // Remove watchers that have no players nearby
            level.getEntitiesOfClass(WatcherEntity.class,
                new AABB(-30000000, -256, -30000000, 30000000, 320, 30000000))
                .forEach(watcher -> {
                    // A watcher stays if any connected player in this level is within 300 blocks.
                    // The squared distance is compared with 90000, for example a player at (0,0,0)
                    // and a watcher at (200,0,250) give 40000 + 62500 = 102500, which is over
                    // 90000, so the watcher is removed unless another player is closer.
                    boolean hasNearbyPlayers = level.getPlayers(player ->
                        player != null && !player.hasDisconnected() &&
                        player.distanceToSqr(watcher) <= 90000.0 // 300 blocks squared
                    ).size() > 0;

                    if (!hasNearbyPlayers) {
                        entitiesToRemove.add(watcher);
                    }
                });

            // Clean up other horror entities if no players are nearby
            level.getEntitiesOfClass(RedEyesEntity.class,
                new AABB(-30000000, -256, -30000000, 30000000, 320, 30000000))
                .forEach(entity -> {
                    // Red eyes, journal pages and NPC mimics use a 200-block range, compared as
                    // 40000. Players in other levels never count, because getPlayers lists only
                    // this level's players.
                    boolean hasNearbyPlayers = level.getPlayers(player ->
                        player != null && !player.hasDisconnected() &&
                        player.distanceToSqr(entity) <= 40000.0 // 200 blocks squared
                    ).size() > 0;

                    if (!hasNearbyPlayers) {
                        entitiesToRemove.add(entity);
                    }
                });

            level.getEntitiesOfClass(JournalPageEntity.class,
                new AABB(-30000000, -256, -30000000, 30000000, 320, 30000000))
                .forEach(entity -> {
                    boolean hasNearbyPlayers = level.getPlayers(player ->
                        player != null && !player.hasDisconnected() &&
                        player.distanceToSqr(entity) <= 40000.0 // 200 blocks squared
                    ).size() > 0;

                    if (!hasNearbyPlayers) {
                        entitiesToRemove.add(entity);
                    }
                });

            // Same 200-block rule. Each of these checks walks every player in the level for every
            // entity, so its cost grows with both counts.
            level.getEntitiesOfClass(NPCMimicEntity.class,
                new AABB(-30000000, -256, -30000000, 30000000, 320, 30000000))
                .forEach(entity -> {
                    boolean hasNearbyPlayers = level.getPlayers(player ->
                        player != null && !player.hasDisconnected() &&
                        player.distanceToSqr(entity) <= 40000.0 // 200 blocks squared
                    ).size() > 0;

                    if (!hasNearbyPlayers) {
                        entitiesToRemove.add(entity);
                    }
                });

            // Remove all identified orphaned entities
            for (Entity entity : entitiesToRemove) {
                try {
                    entity.discard();
                    cleanedUp++;
                } catch (Exception e) {
                    cyvavia.LOGGER.warn("Failed to remove orphaned horror entity: {}", e.getMessage());
                }
            }

            // Nothing is logged for a pass that removed nothing, so quiet levels produce no line
            // every five minutes.
            if (cleanedUp > 0) {
                cyvavia.LOGGER.info("Periodic cleanup removed {} orphaned horror entities in dimension {}",
                    cleanedUp, level.dimension().location());
            }

        } catch (Exception e) {
            // Only the exception message is logged, not its stack trace.
            cyvavia.LOGGER.error("Error during periodic horror entity cleanup: {}", e.getMessage());
        }
    }

    /**
     * Clean up all horror entities in a level, e.g. when the server is shutting down
     */
    public static void cleanupAllEntities(ServerLevel level) {
        // Unlike the other two paths, this removes every entity of the six types in the level,
        // regardless of target or nearby players. The total counts successful discards only, and
        // the log line is skipped when it is zero.
        if (level == null) return;

        int removed = 0;

        // Remove all Doppelgangers
        removed += cleanupEntitiesOfType(level, DoppelgangerEntity.class);

        // Remove all Fake Players
        removed += cleanupEntitiesOfType(level, FakePlayerEntity.class);

        // Remove all Watchers
        removed += cleanupEntitiesOfType(level, WatcherEntity.class);

        // Remove all Red Eyes
        removed += cleanupEntitiesOfType(level, RedEyesEntity.class);

        // Remove all Journal Pages
        removed += cleanupEntitiesOfType(level, JournalPageEntity.class);

        // Remove all NPC Mimics
        removed += cleanupEntitiesOfType(level, NPCMimicEntity.class);

        if (removed > 0) {
            cyvavia.LOGGER.info("Shutdown cleanup removed {} horror entities from dimension {}",
                removed, level.dimension().location());
        }
    }

    /**
     * Helper method to remove all entities of a specific type from a level
     */
    private static <T extends Entity> int cleanupEntitiesOfType(ServerLevel level, Class<T> entityClass) {
        // There are two levels of try. A failed query returns 0 for that type, and a failed
        // discard is logged and skipped so the remaining entities are still removed.
        int removed = 0;

        try {
            // Use very large boundaries to catch all entities
            List<T> entities = level.getEntitiesOfClass(entityClass,
                new AABB(-30000000, -256, -30000000, 30000000, 320, 30000000));

            for (T entity : entities) {
                try {
                    entity.discard();
                    removed++;
                } catch (Exception e) {
                    cyvavia.LOGGER.warn("Failed to remove {} during shutdown: {}",
                        entityClass.getSimpleName(), e.getMessage());
                }
            }
        } catch (Exception e) {
            cyvavia.LOGGER.warn("Failed to query {} entities during cleanup: {}",
                entityClass.getSimpleName(), e.getMessage());
        }

        return removed;
    }
}
