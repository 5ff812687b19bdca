/*
 * Sends a decay center, a phase number and a list of affected block positions as one payload, and
 * the receiving client only logs the center and the block count. The composite codec writes the
 * fields in record order. The center goes through BlockPos.STREAM_CODEC, the phase is a fixed
 * four-byte int, and the list is an int count followed by each position. The handler defers to the
 * main thread and checks the flow, so only clientbound copies reach the log call.
 */
package com.cyvavia.network;

import com.cyvavia.cyvavia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for biome decay events.
 */
public record BiomeDecayEventPacket(
        BlockPos decayCenter,
        int phase,
        List<BlockPos> decayedBlocks
) implements CustomPacketPayload {

    public static final Type<BiomeDecayEventPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cyvavia", "biome_decay_event"));

    public static final StreamCodec<FriendlyByteBuf, BiomeDecayEventPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, BiomeDecayEventPacket::decayCenter,
            StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt), BiomeDecayEventPacket::phase,
            StreamCodec.of(
                    (buf, list) -> {
                        // The count is a plain four-byte int, not a VarInt, so the reader below
                        // must use readInt to stay aligned.
                        buf.writeInt(list.size());
                        for (BlockPos pos : list) {
                            buf.writeBlockPos(pos);
                        }
                    },
                    buf -> {
                        // A list of zero positions round-trips as a count of zero and an empty
                        // ArrayList.
                        int size = buf.readInt();
                        List<BlockPos> list = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            list.add(buf.readBlockPos());
                        }
                        return list;
                    }
            ), BiomeDecayEventPacket::decayedBlocks,
            BiomeDecayEventPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BiomeDecayEventPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Serverbound copies are ignored; the client uses the center and the list size but not
            // the phase or the positions themselves.
            if (context.flow().isClientbound()) {
                handleClientSide(packet);
            }
        });
    }

    private static void handleClientSide(BiomeDecayEventPacket packet) {
        // Only logs the received event on the client
        cyvavia.LOGGER.debug("Received biome decay event at {} with {} blocks affected",
                packet.decayCenter, packet.decayedBlocks.size());
    }
}
