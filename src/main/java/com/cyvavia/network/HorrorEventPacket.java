/*
 * Carries one horror event as a type string and a data string and hands them to the client handler
 * on the main thread. Both strings use STRING_UTF8, which writes a VarInt length followed by the
 * UTF-8 bytes. BatchedHorrorEventPacket reuses handleClient for each event it holds.
 * NetworkBatchingHandler sends this type instead of a batch when only one event is drained.
 */
package com.cyvavia.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for sending horror events from server to client.
 */
public record HorrorEventPacket(
    String eventType,
    String data
) implements CustomPacketPayload {

    public static final Type<HorrorEventPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("cyvavia", "horror_event")
    );

    public static final StreamCodec<ByteBuf, HorrorEventPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, HorrorEventPacket::eventType,
        ByteBufCodecs.STRING_UTF8, HorrorEventPacket::data,
        HorrorEventPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(HorrorEventPacket packet, IPayloadContext context) {
        // Checking the physical side keeps ClientPacketHandler, which is client-only, from loading
        // on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            context.enqueueWork(() -> {
                ClientPacketHandler.handleHorrorEvent(packet.eventType, packet.data);
            });
        }
    }
}
