/*
 * Carries a list of horror events as one custom payload and replays each one on the client through
 * the single-event handler. The codec writes a VarInt count, then each event's type string, data
 * string and timestamp long. Decode reads them back in that same order, so the two must change
 * together. The client handler queues one main-thread task that wraps each event in a
 * HorrorEventPacket and passes it to HorrorEventPacket.handleClient. The timestamp travels on the
 * wire but is not used at that point.
 */
package com.cyvavia.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Batched horror event packet carrying multiple events in one payload.
 * Can be used in place of individual HorrorEventPacket instances.
 */
public record BatchedHorrorEventPacket(
    List<HorrorEvent> events
) implements CustomPacketPayload {

    /**
     * Payload id cyvavia:batched_horror_event, returned by type() so the network layer can match
     * incoming bytes to this codec.
     */
    public static final Type<BatchedHorrorEventPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cyvavia", "batched_horror_event")
    );

    public static final StreamCodec<FriendlyByteBuf, BatchedHorrorEventPacket> STREAM_CODEC = StreamCodec.of(
            BatchedHorrorEventPacket::encode,
            BatchedHorrorEventPacket::decode
    );

    // Maximum number of events per batch
    public static final int MAX_EVENTS_PER_BATCH = 32;

    /**
     * Single horror event data.
     */
    public record HorrorEvent(String eventType, String data, long timestamp) {

        /**
         * The order here (type, data, timestamp) is the wire order, and decode below must read the
         * fields in exactly this order.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeUtf(eventType);
            buf.writeUtf(data);
            buf.writeLong(timestamp);
        }

        public static HorrorEvent decode(FriendlyByteBuf buf) {
            return new HorrorEvent(
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readLong()
            );
        }
    }

    private static void encode(FriendlyByteBuf buf, BatchedHorrorEventPacket packet) {
        // The count goes first so decode knows how many events follow; an empty list writes only a
        // zero and decodes to an empty batch.
        buf.writeVarInt(packet.events.size());
        for (HorrorEvent event : packet.events) {
            event.encode(buf);
        }
    }

    private static BatchedHorrorEventPacket decode(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<HorrorEvent> events = new java.util.ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            events.add(HorrorEvent.decode(buf));
        }
        return new BatchedHorrorEventPacket(events);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Client-side handler for batched events.
     * Processes all events in the batch.
     */
    public static void handleClient(BatchedHorrorEventPacket packet, net.neoforged.neoforge.network.handling.IPayloadContext context) {
        // enqueueWork moves the loop onto the main thread. HorrorEventPacket.handleClient enqueues
        // again, so each event runs as its own later task rather than inline.
        context.enqueueWork(() -> {
            // Process each event in the batch
            for (HorrorEvent event : packet.events()) {
                // Reuse existing event handler
                HorrorEventPacket singlePacket = new HorrorEventPacket(event.eventType(), event.data());
                // Only type and data carry over, because HorrorEventPacket has no timestamp field.
                HorrorEventPacket.handleClient(singlePacket, context);
            }
        });
    }
}
