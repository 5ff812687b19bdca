// Stand-in for Minecraft's CreateWorldScreen: game mode and difficulty buttons over a WorldCreationUiState.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;
    private final WorldCreationUiState uiState = new WorldCreationUiState();

    public CreateWorldScreen(Screen lastScreen) {
        super(Component.literal("Create New World"));
        this.lastScreen = lastScreen;
    }

    // As in the game, the game mode and difficulty buttons belong to the screen's Game tab, not to fields of the screen
    @Override
    protected void init() {
        this.addRenderableWidget(new CycleButton<>(this.width / 2 - 105, 80, 210, 20,
                Component.literal("Game Mode"), List.of(GameType.values()), this.uiState::getGameType,
                this.uiState::setGameType, CreateWorldScreen::displayName));
        this.addRenderableWidget(new CycleButton<>(this.width / 2 - 105, 110, 210, 20,
                Component.literal("Difficulty"), List.of(Difficulty.values()), this.uiState::getDifficulty,
                this.uiState::setDifficulty, CreateWorldScreen::displayName));
        // No Create New World button exists in this stub, so no world can be made from this
        // screen.
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> this.onClose())
                .bounds(this.width / 2 + 5, this.height - 28, 150, 20)
                .build());
    }

    private static String displayName(Enum<?> value) {
        String name = value.name().toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.lastScreen);
    }
}
