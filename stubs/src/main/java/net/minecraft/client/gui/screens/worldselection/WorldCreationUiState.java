// Stand-in for Minecraft's WorldCreationUiState: the game mode and difficulty chosen for a new world.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

public class WorldCreationUiState {
    private GameType gameType = GameType.SURVIVAL;
    private Difficulty difficulty = Difficulty.NORMAL;

    public GameType getGameType() {
        return gameType;
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }
}
