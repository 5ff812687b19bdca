/*
 * Carries a dream flag and an intensity to the client and applies them to the dream overlay. The
 * codec encodes the flag as a one-byte boolean and the intensity as a VarInt, in that order.
 * Unlike the sibling packets, handle here is an instance method.
 */
package com.cyvavia.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DreamStatePacket(boolean isInDream, int dreamIntensity) implements CustomPacketPayload {

    public static final Type<DreamStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cyvavia", "dream_state"));

    public static final StreamCodec<ByteBuf, DreamStatePacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, DreamStatePacket::isInDream,
        ByteBufCodecs.VAR_INT, DreamStatePacket::dreamIntensity,
        DreamStatePacket::new
    );

    @Override
    public Type<DreamStatePacket> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // The physical-side check keeps the client-only ClientPacketHandler from loading on a
        // dedicated server, and the fog argument is fixed at zero.
        if (FMLEnvironment.dist.isClient()) {
            context.enqueueWork(() -> {
                ClientPacketHandler.handleDreamState(isInDream, dreamIntensity, 0.0f);
            });
        }
    }
}
