// Stand-in for Minecraft's ServerGamePacketListenerImpl: the player's connection, which the server can close.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void disconnect(Component reason) {
        if (!disconnected) {
            disconnected = true;
            System.out.println("[disconnect] " + reason.getString());
            player.server.getPlayerList().remove(player);
        }
    }

    public boolean isDisconnected() {
        return disconnected;
    }
}
