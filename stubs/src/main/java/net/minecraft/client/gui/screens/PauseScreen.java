// Stand-in for Minecraft's PauseScreen: the in-game menu (back to game, save and quit to title).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!this.showPauseMenu) {
            return;
        }
        // Only two of Minecraft's pause menu buttons exist in this stub.
        this.addRenderableWidget(Button.builder(Component.literal("Back to Game"), button -> this.minecraft.setScreen(null))
                .bounds(this.width / 2 - 102, this.height / 4 + 24 - 16, 204, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Save and Quit to Title"), button -> this.minecraft.level.disconnect())
                .bounds(this.width / 2 - 102, this.height / 4 + 120 - 16, 204, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.showPauseMenu ? 40 : 10, 0xFFFFFF);
    }
}
