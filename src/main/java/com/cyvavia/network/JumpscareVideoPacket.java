/*
 * Tells the client to play a full-screen jumpscare video and carries a type string, encoded as a
 * VarInt length plus UTF-8 bytes. The handler defers to the main thread. There,
 * ClientPacketHandler opens the video screen only if a player is present and no screen is already
 * open.
 */
package com.cyvavia.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record JumpscareVideoPacket(String jumpscareType) implements CustomPacketPayload {

    public static final Type<JumpscareVideoPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cyvavia", "jumpscare_video"));

    public static final StreamCodec<ByteBuf, JumpscareVideoPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, JumpscareVideoPacket::jumpscareType,
        JumpscareVideoPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(JumpscareVideoPacket packet, IPayloadContext context) {
        // The dist check keeps the client-only handler class from loading on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            context.enqueueWork(() -> {
                ClientPacketHandler.handleJumpscareVideo(packet.jumpscareType);
            });
        }
    }
}
