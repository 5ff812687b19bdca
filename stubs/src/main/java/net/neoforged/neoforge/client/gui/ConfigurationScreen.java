// Stand-in for NeoForge's ConfigurationScreen: a plain screen listing a mod's config values, section by section.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Values are only listed; unlike NeoForge's screen, nothing here edits or saves them.
 */
public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;
    private final List<String> lines = new ArrayList<>();

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable(mod.getModId() + ".configuration.title"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Each value under its file and section, labelled as NeoForge labels it: <modid>.configuration.<name>
        this.lines.clear();
        String prefix = this.mod.getModId() + ".configuration.";
        for (ModConfig config : ConfigTracker.getModConfigs(this.mod.getModId())) {
            String type = config.getType().name();
            this.lines.add(type.charAt(0) + type.substring(1).toLowerCase() + " Settings (" + config.getFileName() + ")");
            List<String> section = List.of();
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                List<String> path = value.getPath();
                List<String> valueSection = path.subList(0, path.size() - 1);
                if (!valueSection.equals(section)) {
                    section = valueSection;
                    if (!section.isEmpty()) {
                        this.lines.add("  " + Component.translatable(prefix + section.get(section.size() - 1)).getString());
                    }
                }
                String label = Component.translatable(prefix + path.get(path.size() - 1)).getString();
                this.lines.add("    " + label + ": " + value.get());
            }
        }
        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> this.onClose())
                .bounds(this.width / 2 - 100, this.height - 27, 200, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFF);
        for (int i = 0; i < this.lines.size(); i++) {
            guiGraphics.drawString(this.font, this.lines.get(i), 10, 24 + i * (this.font.lineHeight + 1), 0xFFFFFF);
        }
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }
}
