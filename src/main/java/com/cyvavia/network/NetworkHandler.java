/*
 * Registers the mod's client-bound payload types under one versioned registrar and provides static
 * helpers that build those payloads and send them to one player, to every player in a level, or to
 * players within a fixed radius. Horror-progress snapshots are copied field by field from the
 * player's progress data into a sync packet. The throttled path sends only when at least 40 game
 * ticks have passed since the last sync recorded in a concurrent map, and the forced path writes
 * to that same map. Single horror events are handed to the batching handler's singleton, either
 * immediately or queued by priority.
 */
package com.cyvavia.network;

import com.cyvavia.capability.HorrorProgress;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Handles all network communication for the SFO mod.
 */
public class NetworkHandler {
    
    /**
     * Version string passed to versioned() below; every payload registered here is grouped under
     * it.
     */
    public static final String PROTOCOL_VERSION = "1";
    
    // Last progress sync per player, in game ticks
    private static final Map<UUID, Long> lastSyncTimes = new ConcurrentHashMap<>();
    /**
     * Minimum gap in game ticks between throttled syncs; at the standard 20 ticks per second this
     * is two seconds.
     */
    private static final long MIN_SYNC_INTERVAL = 40;
    
    /**
     * Must run during RegisterPayloadHandlersEvent. Every payload is registered play-phase and
     * client-bound, so each lambda runs on the receiving client, and each type must be paired with
     * the codec the client decodes it with.
     */
    public static void registerNetworking(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("cyvavia").versioned(PROTOCOL_VERSION);
        
        registrar.playToClient(
            HorrorProgressSyncPacket.TYPE,
            HorrorProgressSyncPacket.STREAM_CODEC,
            (packet, context) -> HorrorProgressSyncPacket.handleClient(packet, context)
        );
        
        registrar.playToClient(
            HorrorEventPacket.TYPE,
            HorrorEventPacket.STREAM_CODEC,
            (packet, context) -> HorrorEventPacket.handleClient(packet, context)
        );
        
        registrar.playToClient(
            BatchedHorrorEventPacket.TYPE,
            BatchedHorrorEventPacket.STREAM_CODEC,
            (packet, context) -> BatchedHorrorEventPacket.handleClient(packet, context)
        );
        
        registrar.playToClient(
            DreamStatePacket.TYPE,
            DreamStatePacket.STREAM_CODEC,
            (packet, context) -> packet.handle(context)
        );
        
        registrar.playToClient(
            JumpscareVideoPacket.TYPE,
            JumpscareVideoPacket.STREAM_CODEC,
            (packet, context) -> JumpscareVideoPacket.handleClient(packet, context)
        );
        
        registrar.playToClient(
            BiomeDecayEventPacket.TYPE,
            BiomeDecayEventPacket.STREAM_CODEC,
            (packet, context) -> BiomeDecayEventPacket.handle(packet, context)
        );
    }
    
    public static void syncHorrorProgressToClient(ServerPlayer player) {
        UUID playerId = player.getUUID();
        long currentTime = player.level().getGameTime();
        
        Long lastSync = lastSyncTimes.get(playerId);
        // A first call with no entry always sends. Example: last sync at tick 1000, so a call at
        // 1039 gives 39 < 40 and is dropped, while 1040 sends and stores 1040. A dropped update is
        // not retried, so callers that need the latest state must use
        // forceSyncHorrorProgressToClient.
        if (lastSync == null || currentTime - lastSync >= MIN_SYNC_INTERVAL) {
            HorrorProgress.HorrorProgressData data = HorrorProgress.getProgress(player);
            HorrorProgressSyncPacket packet = new HorrorProgressSyncPacket(
                data.getTotalPlaytime(),
                data.getPhase(),
                data.getCorruptionLevel(),
                data.getTotalAnomaliesExperienced(),
                data.isFoundMeTriggered(),
                data.isWorldDeletionTriggered()
            );
            
            PacketDistributor.sendToPlayer(player, packet);
            // Stored only after a send, so the 40-tick window is measured from the last packet
            // actually sent.
            lastSyncTimes.put(playerId, currentTime);
        }
    }
    
    public static void sendToPlayer(DreamStatePacket packet, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, packet);
    }
    
    public static void sendToPlayer(JumpscareVideoPacket packet, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, packet);
    }
    
    /**
     * Delegates to the batching handler's sendImmediate instead of building a HorrorEventPacket
     * here.
     */
    public static void sendHorrorEventToClient(ServerPlayer player, String eventType, String data) {
        NetworkBatchingHandler.getInstance().sendImmediate(player, eventType, data);
    }
    
    public static void queueHorrorEvent(ServerPlayer player, String eventType, String data,
                                       NetworkBatchingHandler.EventPriority priority) {
        NetworkBatchingHandler.getInstance().queueEvent(player, eventType, data, priority);
    }
    
    public static void queueHorrorEvent(ServerPlayer player, String eventType, String data) {
        queueHorrorEvent(player, eventType, data, NetworkBatchingHandler.EventPriority.NORMAL);
    }
    
    public static void sendHorrorEventToAllInWorld(ServerPlayer sourcePlayer, String eventType, String data) {
        HorrorEventPacket packet = new HorrorEventPacket(eventType, data);
        // The always-true filter selects every player in the source player's level, the source
        // included, and all of them get the same packet instance.
        sourcePlayer.serverLevel().getPlayers(player -> true)
            .forEach(player -> PacketDistributor.sendToPlayer(player, packet));
    }
    
    /**
     * Sends regardless of the interval but still stamps the tick, so a throttled call right
     * afterwards waits the full 40 ticks.
     */
    public static void forceSyncHorrorProgressToClient(ServerPlayer player) {
        HorrorProgress.HorrorProgressData data = HorrorProgress.getProgress(player);
        HorrorProgressSyncPacket packet = new HorrorProgressSyncPacket(
            data.getTotalPlaytime(),
            data.getPhase(),
            data.getCorruptionLevel(),
            data.getTotalAnomaliesExperienced(),
            data.isFoundMeTriggered(),
            data.isWorldDeletionTriggered()
        );
        
        PacketDistributor.sendToPlayer(player, packet);
        lastSyncTimes.put(player.getUUID(), player.level().getGameTime());
    }
    
    public static void sendHorrorEventToNearbyPlayers(ServerPlayer sourcePlayer,
                                                      CustomPacketPayload packet) {
        // Compared against squared distance: 100 * 100 = 10000, so a player 99 blocks away (9801)
        // receives it. The source is always included at distance 0, and only players in the
        // source's level are checked.
        double range = 100.0;
        sourcePlayer.serverLevel().getPlayers(player ->
            player.distanceToSqr(sourcePlayer) <= range * range)
            .forEach(player -> PacketDistributor.sendToPlayer(player, packet));
    }
    
    /**
     * Removing the timestamp makes the next throttled sync for this UUID send at once.
     */
    public static void cleanupPlayerData(UUID playerId) {
        lastSyncTimes.remove(playerId);
        NetworkBatchingHandler.getInstance().cleanupPlayer(playerId);
    }
    
    public static void clearAllData() {
        lastSyncTimes.clear();
        NetworkBatchingHandler.getInstance().clearAll();
    }
}
