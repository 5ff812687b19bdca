package com.cyvavia.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Batches horror event packets per player.
 *
 * - processBatches sends queued events periodically
 * - Low and normal priority events are batched
 * - Critical events flush the queue immediately
 */
public class NetworkBatchingHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkBatchingHandler.class);
    /**
     * Single shared instance that holds all queue state.
     */
    private static final NetworkBatchingHandler INSTANCE = new NetworkBatchingHandler();

    // Batching behavior
    private static final int BATCH_INTERVAL_TICKS = 10; // Send batches every 10 ticks
    /**
     * At most this many events are drained into one packet per send.
     */
    private static final int MAX_BATCH_SIZE = 32; // Max events per batch
    /**
     * Counts HIGH and CRITICAL events still queued. Reaching 5 makes queueEvent flush.
     */
    private static final int PRIORITY_THRESHOLD = 5; // Queued high-priority events that trigger a flush

    /**
     * Concurrent collections let queueEvent run while processBatches iterates and removes entries.
     */
    private final Map<UUID, PlayerEventQueue> playerQueues = new ConcurrentHashMap<>();
    /**
     * Advances once per processBatches call, so the interval is counted in calls.
     */
    private final AtomicInteger tickCounter = new AtomicInteger(0);

    private NetworkBatchingHandler() {}

    public static NetworkBatchingHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Event priority levels for batching decisions.
     */
    public enum EventPriority {
        LOW,      // Batched
        NORMAL,   // Batched
        HIGH,     // Batched, counts toward the flush threshold
        CRITICAL  // Sent immediately, flush batch
    }

    /**
     * Queues an event for batched sending.
     *
     * @param player Target player
     * @param eventType Event type
     * @param data Event data
     * @param priority Event priority
     */
    public void queueEvent(ServerPlayer player, String eventType, String data, EventPriority priority) {
        UUID playerId = player.getUUID();
        // Queues are created on the first event. They are removed by cleanupPlayer, or at the next
        // interval if the player is gone.
        PlayerEventQueue queue = playerQueues.computeIfAbsent(playerId, k -> new PlayerEventQueue());

        BatchedHorrorEventPacket.HorrorEvent event = new BatchedHorrorEventPacket.HorrorEvent(
                eventType,
                data,
                System.currentTimeMillis()
        );

        // The event is added before the threshold check, so it counts toward the thresholds and
        // goes out in this flush.
        queue.addEvent(event, priority);

        // Flush on critical events or when the queue reaches a threshold
        if (priority == EventPriority.CRITICAL || queue.shouldSendImmediately()) {
            // One flush sends at most 32 events. Anything beyond that waits for a later send.
            sendBatch(player, queue);
        }
    }

    /**
     * Processes all batched events.
     */
    public void processBatches(ServerLevel level) {
        // Example: calls 10, 20 and 30 send; calls 1 to 9 and 11 to 19 return early.
        int currentTick = tickCounter.incrementAndGet();

        // Send batches periodically
        if (currentTick % BATCH_INTERVAL_TICKS != 0) {
            return;
        }

        // Clean up disconnected players and send batches
        Iterator<Map.Entry<UUID, PlayerEventQueue>> iterator = playerQueues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PlayerEventQueue> entry = iterator.next();
            UUID playerId = entry.getKey();
            PlayerEventQueue queue = entry.getValue();

            // A player missing from the player list is treated as disconnected, and the queued
            // events are dropped with the queue.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player == null) {
                iterator.remove();
                continue;
            }

            // One batch per player per interval. For example, 70 queued events take three
            // intervals (32, 32, 6) unless queueEvent flushes sooner.
            if (queue.hasEvents()) {
                sendBatch(player, queue);
            }
        }
    }

    /**
     * Sends a batch of events to a player.
     */
    private void sendBatch(ServerPlayer player, PlayerEventQueue queue) {
        List<BatchedHorrorEventPacket.HorrorEvent> events = queue.drainEvents(MAX_BATCH_SIZE);

        if (events.isEmpty()) {
            return;
        }

        // A single event goes out as a regular packet
        if (events.size() == 1) {
            BatchedHorrorEventPacket.HorrorEvent event = events.get(0);
            HorrorEventPacket packet = new HorrorEventPacket(event.eventType(), event.data());
            PacketDistributor.sendToPlayer(player, packet);
        } else {
            BatchedHorrorEventPacket packet = new BatchedHorrorEventPacket(events);
            PacketDistributor.sendToPlayer(player, packet);
            LOGGER.debug("Sent batch of {} events to player {}", events.size(), player.getName().getString());
        }
    }

    /**
     * Sends an event immediately without batching.
     */
    public void sendImmediate(ServerPlayer player, String eventType, String data) {
        // This bypasses the queue, so it can reach the client before events queued earlier.
        HorrorEventPacket packet = new HorrorEventPacket(eventType, data);
        PacketDistributor.sendToPlayer(player, packet);
    }

    /**
     * Removes a player's queue.
     */
    public void cleanupPlayer(UUID playerId) {
        // Pending events are discarded, not sent.
        playerQueues.remove(playerId);
    }

    /**
     * Clears all queues and resets the tick counter.
     */
    public void clearAll() {
        playerQueues.clear();
        // The interval count restarts, so the next send happens on the tenth following call.
        tickCounter.set(0);
    }

    /**
     * Per-player event queue.
     */
    private static class PlayerEventQueue {
        /**
         * FIFO order, so events reach the client in the order they were queued.
         */
        private final Queue<QueuedEvent> events = new ConcurrentLinkedQueue<>();
        /**
         * Incremented on add and decremented on drain for the same priorities, so it equals the
         * HIGH and CRITICAL events still queued.
         */
        private final AtomicInteger highPriorityCount = new AtomicInteger(0);

        void addEvent(BatchedHorrorEventPacket.HorrorEvent event, EventPriority priority) {
            events.offer(new QueuedEvent(event, priority));
            if (priority == EventPriority.HIGH || priority == EventPriority.CRITICAL) {
                highPriorityCount.incrementAndGet();
            }
        }

        boolean hasEvents() {
            return !events.isEmpty();
        }

        /**
         * Example: five HIGH events queued, or 32 events of any priority.
         */
        boolean shouldSendImmediately() {
            // Send immediately if we have multiple high-priority events or a full batch
            return highPriorityCount.get() >= PRIORITY_THRESHOLD || events.size() >= MAX_BATCH_SIZE;
        }

        List<BatchedHorrorEventPacket.HorrorEvent> drainEvents(int maxCount) {
            List<BatchedHorrorEventPacket.HorrorEvent> batch = new java.util.ArrayList<>();
            int count = 0;

            // Another thread can poll between isEmpty and poll, so a null result is skipped and
            // count only advances for a real event.
            while (!events.isEmpty() && count < maxCount) {
                QueuedEvent queued = events.poll();
                if (queued != null) {
                    batch.add(queued.event);
                    if (queued.priority == EventPriority.HIGH || queued.priority == EventPriority.CRITICAL) {
                        highPriorityCount.decrementAndGet();
                    }
                    count++;
                }
            }

            return batch;
        }

        private record QueuedEvent(BatchedHorrorEventPacket.HorrorEvent event, EventPriority priority) {}
    }
}
