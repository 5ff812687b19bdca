// Stand-in for Minecraft's DeathScreen: "You Died!", the cause, Respawn and Title Screen.
package net.minecraft.client.gui.screens;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    @Nullable
    private final Component causeOfDeath;

    public DeathScreen(@Nullable Component causeOfDeath, boolean hardcore) {
        super(Component.literal(hardcore ? "Game Over!" : "You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    protected void init() {
        // Both buttons work at once in this stub; Minecraft enables them only after the screen's
        // first 20 ticks.
        this.addRenderableWidget(Button.builder(Component.literal("Respawn"), button -> {
                    this.minecraft.player.respawn();
                    button.active = false;
                })
                .bounds(this.width / 2 - 100, this.height / 4 + 72, 200, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Title Screen"), button -> this.minecraft.level.disconnect())
                .bounds(this.width / 2 - 100, this.height / 4 + 96, 200, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 30, 0xFFFFFF);
        if (this.causeOfDeath != null) {
            guiGraphics.drawCenteredString(this.font, this.causeOfDeath, this.width / 2, 85, 0xFFFFFF);
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0x60500000);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
