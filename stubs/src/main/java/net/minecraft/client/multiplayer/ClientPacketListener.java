// Stand-in for Minecraft's ClientPacketListener: the client's side of its connection to the integrated server (tab list, respawn request).
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;
    private final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();

    public ClientPacketListener(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    // The tab list holds the players the server lists
    @Nullable
    public PlayerInfo getPlayerInfo(String name) {
        for (ServerPlayer player : this.server.getPlayerList().getPlayers()) {
            if (player.getGameProfile().getName().equals(name)) {
                return this.playerInfos.computeIfAbsent(player.getUUID(), id -> new PlayerInfo(player.getGameProfile()));
            }
        }
        return null;
    }

    public void sendRespawn() {
        this.server.getPlayerList().respawn(this.serverPlayer);
    }
}
