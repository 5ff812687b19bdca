// Stand-in for Minecraft's TitleScreen: the logo, the version and the Singleplayer button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TitleScreen extends Screen {
    private static final ResourceLocation MINECRAFT_LOGO = ResourceLocation.withDefaultNamespace("textures/gui/title/minecraft.png");

    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    protected void init() {
        // Singleplayer is the only button in this stub; Minecraft's title screen has more.
        this.addRenderableWidget(Button.builder(Component.literal("Singleplayer"),
                        button -> this.minecraft.setScreen(new SelectWorldScreen(this)))
                .bounds(this.width / 2 - 100, this.height / 4 + 48, 200, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.blit(MINECRAFT_LOGO, this.width / 2 - 128, 30, 0.0F, 0.0F, 256, 44, 256, 64);
        guiGraphics.drawString(this.font, "Minecraft 1.21.1/NeoForge", 2, this.height - 10, 0xFFFFFF);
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
