// Stand-in for NeoForge's PacketDistributor: encodes a payload, decodes it on the client and runs its handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        receive(payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void receive(T payload) {
        PayloadRegistrar.Registration<T> registration =
                (PayloadRegistrar.Registration<T>) PayloadRegistrar.CLIENTBOUND.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ((net.minecraft.network.codec.StreamCodec<FriendlyByteBuf, T>) registration.codec()).encode(buf, payload);
        T decoded = registration.codec().decode(buf);
        System.out.println("[packet] " + payload.type().id());
        Minecraft minecraft = Minecraft.getInstance();
        registration.handler().handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return minecraft.player;
            }

            @Override
            public PacketFlow flow() {
                return PacketFlow.CLIENTBOUND;
            }

            @Override
            public void enqueueWork(Runnable task) {
                minecraft.execute(task);
            }
        });
    }
}
