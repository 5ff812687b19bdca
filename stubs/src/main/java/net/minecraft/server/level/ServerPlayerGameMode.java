// Stand-in for Minecraft's ServerPlayerGameMode: the player's game mode and its changes.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean changeGameModeForPlayer(GameType gameModeForPlayer) {
        if (gameModeForPlayer == this.gameModeForPlayer) {
            return false;
        }
        setGameModeForPlayer(gameModeForPlayer, this.gameModeForPlayer);
        return true;
    }

    protected void setGameModeForPlayer(GameType gameModeForPlayer, GameType previousGameModeForPlayer) {
        this.previousGameModeForPlayer = previousGameModeForPlayer;
        this.gameModeForPlayer = gameModeForPlayer;
        player.getAbilities().instabuild = gameModeForPlayer == GameType.CREATIVE;
        player.getAbilities().mayfly = gameModeForPlayer == GameType.CREATIVE || gameModeForPlayer == GameType.SPECTATOR;
        player.getAbilities().invulnerable = player.getAbilities().mayfly;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }
}
