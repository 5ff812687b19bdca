// Stand-in for Minecraft's GuiGraphics: records each string, rectangle and texture it is asked to draw.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final List<String> drawn;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(List<String> drawn) {
        this.drawn = drawn;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(String.format("[fill] %d %d %d %d %08x", Math.min(minX, maxX), Math.min(minY, maxY),
                Math.max(minX, maxX), Math.max(minY, maxY), color));
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        // As the game's font: a color without alpha bits is drawn opaque
        int drawnColor = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        drawn.add(String.format("[text] %d %d %08x %s", x, y, drawnColor, text));
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        drawn.add(String.format("[blit] %s %d %d %d %d", texture, x, y, width, height));
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        drawn.add(String.format("[blit] %s %d %d %d %d", sprite, x, y, width, height));
    }
}
