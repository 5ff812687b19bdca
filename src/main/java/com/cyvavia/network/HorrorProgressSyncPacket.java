/*
 * Copies the server's horror progress values to the client, where
 * ClientHorrorProgressData.updateFromServer stores them. The six fields travel in record order.
 * The codec, the record components and the handler's argument list must all keep that same order,
 * or values land in the wrong fields.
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
 * Packet for syncing horror progress from server to client.
 */
public record HorrorProgressSyncPacket(
    long totalPlaytime,
    int phase,
    float corruptionLevel,
    int totalAnomaliesExperienced,
    boolean foundMeTriggered,
    boolean worldDeletionTriggered
) implements CustomPacketPayload {

    public static final Type<HorrorProgressSyncPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("cyvavia", "horror_progress_sync")
    );

    /**
     * Playtime uses VAR_LONG and the phase and anomaly count use VAR_INT, so small non-negative
     * values take few bytes. Corruption is a fixed four-byte float, and each flag is one byte.
     */
    public static final StreamCodec<ByteBuf, HorrorProgressSyncPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_LONG, HorrorProgressSyncPacket::totalPlaytime,
        ByteBufCodecs.VAR_INT, HorrorProgressSyncPacket::phase,
        ByteBufCodecs.FLOAT, HorrorProgressSyncPacket::corruptionLevel,
        ByteBufCodecs.VAR_INT, HorrorProgressSyncPacket::totalAnomaliesExperienced,
        ByteBufCodecs.BOOL, HorrorProgressSyncPacket::foundMeTriggered,
        ByteBufCodecs.BOOL, HorrorProgressSyncPacket::worldDeletionTriggered,
        HorrorProgressSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(HorrorProgressSyncPacket packet, IPayloadContext context) {
        // Skipped on a dedicated server so the client-only handler is never loaded; on a client,
        // the update is deferred to the main thread through enqueueWork.
        if (FMLEnvironment.dist.isClient()) {
            context.enqueueWork(() -> {
                ClientPacketHandler.handleHorrorProgressSync(
                    packet.totalPlaytime,
                    packet.phase,
                    packet.corruptionLevel,
                    packet.totalAnomaliesExperienced,
                    packet.foundMeTriggered,
                    packet.worldDeletionTriggered
                );
            });
        }
    }
}
