package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.WatcherEntity;
import com.cyvavia.network.NetworkHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static, per-level coordination of horror events. All state is keyed by the ServerLevel instance,
 * so each dimension keeps its own cooldowns and groups.
 */
public class MultiplayerHorrorCoordinator {
    private static final Random random = new Random();
    
    // Track global horror events to prevent spam
    private static final Map<ServerLevel, Map<String, Long>> lastGlobalEventTime = new ConcurrentHashMap<>();
    private static final Map<ServerLevel, String> lastGlobalEventType = new ConcurrentHashMap<>();
    
    // Track players who should share horror experiences (nearby players)
    private static final Map<ServerLevel, Map<UUID, Set<UUID>>> horrorGroups = new ConcurrentHashMap<>();
    private static final Map<ServerLevel, Long> lastGroupUpdate = new ConcurrentHashMap<>();
    
    // Coordination settings
    private static final long GLOBAL_WATCHER_COOLDOWN = 24000L; // 20 minutes between global watcher events
    private static final long GLOBAL_AUDIO_COOLDOWN = 18000L; // 15 minutes between global audio events
    private static final long GLOBAL_ANOMALY_COOLDOWN = 36000L; // 30 minutes between global environmental anomalies
    private static final long GROUP_UPDATE_INTERVAL = 1200L; // Update player groups every minute

    /**
     * Check if a coordinated horror event should occur for the level
     */
    public static boolean shouldAllowGlobalEvent(ServerLevel level, String eventType, long cooldown) {
        if (level == null || eventType == null) {
            return false;
        }
        
        long currentTime = level.getGameTime();
        // Cooldowns are tracked per event type, while lastGlobalEventType holds a single type per
        // level.
        Map<String, Long> lastEventTimes = lastGlobalEventTime.computeIfAbsent(level, k -> new ConcurrentHashMap<>());
        Long lastEventTime = lastEventTimes.get(eventType);
        
        // The first event of a type is always allowed and starts that type's cooldown. Nothing is
        // stored when the call returns false.
        if (lastEventTime == null) {
            // First event of this type for this level
            lastEventTimes.put(eventType, currentTime);
            lastGlobalEventType.put(level, eventType);
            return true;
        }
        
        // Check if enough time has passed
        if (currentTime - lastEventTime < cooldown) {
            return false;
        }
        
        // Prevent the same type of event from repeating too quickly
        String lastEventType = lastGlobalEventType.get(level);
        // Reached only after the per-type cooldown has passed, so this doubles the wait when the
        // level's previous global event had the same type. Example: with the 24000-tick watcher
        // cooldown, a watcher right after another watcher needs 48000 ticks. After an audio event
        // in between, 24000 ticks suffice.
        if (eventType.equals(lastEventType) && currentTime - lastEventTime < cooldown * 2) {
            return false;
        }
        
        // Update tracking
        lastEventTimes.put(eventType, currentTime);
        lastGlobalEventType.put(level, eventType);
        return true;
    }

    /**
     * Coordinate watcher spawns in multiplayer
     */
    public static boolean coordinateWatcherSpawn(ServerPlayer player) {
        if (player == null || player.hasDisconnected()) {
            return false;
        }
        
        ServerLevel level = (ServerLevel) player.level();
        
        // Check if any nearby players have an active watcher
        List<ServerPlayer> nearbyPlayers = getNearbyPlayers(player, 100.0);
        // Runs before the cooldown check, so a spawn refused here does not use up the watcher
        // cooldown. getNearbyPlayers leaves out the requesting player, so only watchers around
        // other players within 100 blocks block the spawn.
        for (ServerPlayer nearbyPlayer : nearbyPlayers) {
            if (nearbyPlayer != null && hasActiveWatcher(nearbyPlayer, level)) {
                return false; // Don't spawn if there's already an active watcher nearby
            }
        }
        
        // Check global cooldown
        return shouldAllowGlobalEvent(level, "watcher", GLOBAL_WATCHER_COOLDOWN);
    }

    /**
     * Coordinate audio hallucinations in multiplayer
     */
    public static boolean coordinateAudioHallucination(ServerPlayer player) {
        if (player == null || player.hasDisconnected()) {
            return false;
        }
        
        ServerLevel level = (ServerLevel) player.level();
        
        // Check global cooldown
        return shouldAllowGlobalEvent(level, "audio", GLOBAL_AUDIO_COOLDOWN);
    }

    /**
     * Coordinate environmental anomalies in multiplayer
     */
    public static boolean coordinateEnvironmentalAnomaly(ServerPlayer player) {
        if (player == null || player.hasDisconnected()) {
            return false;
        }
        
        ServerLevel level = (ServerLevel) player.level();
        
        // Check global cooldown
        return shouldAllowGlobalEvent(level, "anomaly", GLOBAL_ANOMALY_COOLDOWN);
    }

    /**
     * Coordinate flat one spawns in multiplayer (very rare)
     */
    public static boolean coordinateFlatOneSpawn(ServerPlayer player) {
        if (player == null || player.hasDisconnected()) {
            return false;
        }
        
        // The flat-one cooldown below is 72000 ticks. It is 144000 when the level's previous
        // global event was also a flat one.
        ServerLevel level = (ServerLevel) player.level();
        
        // Flat ones are very rare, so use a longer cooldown
        return shouldAllowGlobalEvent(level, "flat_one", GLOBAL_ANOMALY_COOLDOWN * 2);
    }

    public static void triggerSharedHorrorEvent(ServerPlayer sourcePlayer, String eventType, String eventData) {
        if (sourcePlayer == null || sourcePlayer.hasDisconnected()) {
            return;
        }
        
        // Groups are rebuilt at most once per GROUP_UPDATE_INTERVAL, so they may be up to 1200
        // ticks old. That is why the loop below re-checks disconnects and the level.
        updateHorrorGroups((ServerLevel) sourcePlayer.level());
        
        Set<UUID> group = getHorrorGroup(sourcePlayer);
        // Null when, for example, the source was not alive or not in this level at the last
        // rebuild. A rebuilt group holds the player's own id, so the source also receives the
        // event in the loop below.
        if (group == null || group.isEmpty()) {
            // No group, just send to the individual player
            NetworkHandler.sendHorrorEventToClient(sourcePlayer, eventType, eventData);
            return;
        }
        
        // Send to all players in the group
        for (UUID playerId : group) {
            ServerPlayer player = sourcePlayer.server.getPlayerList().getPlayer(playerId);
            if (player != null && !player.hasDisconnected() && 
                player.serverLevel().equals(sourcePlayer.serverLevel())) {
                NetworkHandler.sendHorrorEventToClient(player, eventType, eventData);
            }
        }
    }

    /**
     * Broadcast a synchronized horror message to all players in a level
     */
    public static void broadcastSynchronizedHorrorMessage(ServerLevel level, String message) {
        if (level == null || message == null) {
            return;
        }
        
        Component horrorMessage = Component.literal(message);
        
        // Each player gets the text in chat and also the same text as a "synchronized_message"
        // event.
        level.getPlayers(player -> true).forEach(player -> {
            if (player != null && !player.hasDisconnected()) {
                player.sendSystemMessage(horrorMessage);
                NetworkHandler.sendHorrorEventToClient(player, "synchronized_message", message);
            }
        });
    }

    /**
     * Update horror groups based on player proximity and activity
     */
    private static void updateHorrorGroups(ServerLevel level) {
        if (level == null) return;
        
        long currentTime = level.getGameTime();
        Long lastUpdate = lastGroupUpdate.get(level);
        
        if (lastUpdate != null && currentTime - lastUpdate < GROUP_UPDATE_INTERVAL) {
            return; // Don't update too frequently
        }
        
        lastGroupUpdate.put(level, currentTime);
        
        // Groups are direct neighbours only, not transitive. If A is near B and B is near C, A's
        // set is {A, B} and does not include C.
        Map<UUID, Set<UUID>> groups = new ConcurrentHashMap<>();
        List<ServerPlayer> allPlayers = level.getPlayers(player -> 
            player != null && !player.hasDisconnected() && player.isAlive()
        );
        
        // Group players by proximity (within 50 blocks)
        for (int i = 0; i < allPlayers.size(); i++) {
            ServerPlayer player1 = allPlayers.get(i);
            if (player1 == null) continue;
            
            UUID id1 = player1.getUUID();
            // Every counted player gets a set containing itself, even with no neighbours.
            groups.computeIfAbsent(id1, k -> new HashSet<>()).add(id1);
            
            for (int j = i + 1; j < allPlayers.size(); j++) {
                ServerPlayer player2 = allPlayers.get(j);
                if (player2 == null) continue;
                
                UUID id2 = player2.getUUID();
                
                // Compares squared distances; 2500 corresponds to 50 blocks.
                if (player1.distanceToSqr(player2) <= 50 * 50) {
                    groups.computeIfAbsent(id1, k -> new HashSet<>()).add(id2);
                    groups.computeIfAbsent(id2, k -> new HashSet<>()).add(id1);
                }
            }
        }
        
        horrorGroups.put(level, groups);
    }

    /**
     * Get the horror group for a player
     */
    private static Set<UUID> getHorrorGroup(ServerPlayer player) {
        if (player == null) return null;
        
        Map<UUID, Set<UUID>> levelGroups = horrorGroups.get(player.serverLevel());
        if (levelGroups == null) return null;
        
        return levelGroups.get(player.getUUID());
    }

    /**
     * Get nearby players within a certain radius
     */
    private static List<ServerPlayer> getNearbyPlayers(ServerPlayer centerPlayer, double radius) {
        if (centerPlayer == null || centerPlayer.hasDisconnected()) {
            return new ArrayList<>();
        }
        
        ServerLevel level = (ServerLevel) centerPlayer.level();
        return level.getPlayers(player -> 
            player != null && 
            !player.hasDisconnected() && 
            !player.equals(centerPlayer) && 
            player.distanceToSqr(centerPlayer) <= radius * radius
        );
    }

    /**
     * Check if there's an active watcher near a player
     */
    private static boolean hasActiveWatcher(ServerPlayer player, ServerLevel level) {
        // inflate builds a box, so the search reaches 100 blocks along each axis and out to the
        // corners, not a sphere.
        if (player == null || level == null) return false;
        
        // Any watcher within 100 blocks counts as active
        return level.getEntitiesOfClass(
            WatcherEntity.class,
            player.getBoundingBox().inflate(100.0)
        ).size() > 0;
    }

    /**
     * Get the average horror phase of a player's group
     */
    public static int getGroupAveragePhase(ServerPlayer player) {
        if (player == null) return 0;
        
        Set<UUID> group = getHorrorGroup(player);
        if (group == null || group.isEmpty()) {
            // No group, return individual phase
            HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
            return progress != null ? progress.getPhase() : 0;
        }
        
        int totalPhase = 0;
        int validPlayers = 0;
        
        for (UUID playerId : group) {
            ServerPlayer groupPlayer = player.server.getPlayerList().getPlayer(playerId);
            if (groupPlayer != null && !groupPlayer.hasDisconnected()) {
                HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(groupPlayer);
                if (progress != null) {
                    totalPhase += progress.getPhase();
                    validPlayers++;
                }
            }
        }
        
        // Integer division truncates: phases 1, 2, 2 give 5 / 3 = 1. The group includes the player
        // itself.
        return validPlayers > 0 ? totalPhase / validPlayers : 0;
    }

    /**
     * Check if multiplayer coordination is enabled
     */
    public static boolean isMultiplayerCoordinationEnabled() {
        return Config.isHorrorEnabled();
    }

    /**
     * Clear cached data with missing level keys and refresh the groups of the given level
     */
    public static void cleanup(ServerLevel level) {
        if (level == null) return;
        
        // Drop entries without a level key
        horrorGroups.entrySet().removeIf(entry -> entry.getKey() == null);
        lastGlobalEventTime.entrySet().removeIf(entry -> entry.getKey() == null);
        lastGlobalEventType.entrySet().removeIf(entry -> entry.getKey() == null);
        lastGroupUpdate.entrySet().removeIf(entry -> entry.getKey() == null);
        
        // Update horror groups
        updateHorrorGroups(level);
    }
}
