// Stand-in for Minecraft's SelectWorldScreen: the worlds found under saves/, and Create New World.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    private final Screen lastScreen;
    private List<String> worlds = List.of();

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.literal("Select World"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        Path saves = this.minecraft.gameDirectory.resolve("saves");
        if (Files.isDirectory(saves)) {
            try (Stream<Path> folders = Files.list(saves)) {
                this.worlds = folders.filter(Files::isDirectory).map(path -> path.getFileName().toString()).sorted().toList();
            } catch (IOException e) {
                this.worlds = List.of();
            }
        }
        this.addRenderableWidget(Button.builder(Component.literal("Create New World"),
                        button -> this.minecraft.setScreen(new CreateWorldScreen(this)))
                .bounds(this.width / 2 + 4, this.height - 52, 150, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> this.onClose())
                .bounds(this.width / 2 + 4, this.height - 28, 150, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFF);
        // World folder names are only drawn here; Minecraft shows them in a selectable list with
        // Play Selected World.
        for (int i = 0; i < this.worlds.size(); i++) {
            guiGraphics.drawString(this.font, this.worlds.get(i), this.width / 2 - 100, 40 + i * 36, 0xFFFFFF);
        }
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.lastScreen);
    }
}
