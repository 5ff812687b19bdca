/*
 * Draws a corruption meter in the top-right of the HUD, once per frame, after the crosshair layer
 * is rendered. Nothing is drawn when the horror or meter config flags are off, when there is no
 * local player, when a screen is open, or when the client corruption level is zero or below.
 * renderCorruptionMeter keeps a glitch state in static fields across frames and uses it to pick
 * between a plain gradient bar and a noisy corrupted variant. Colour and label are chosen from
 * fixed corruption thresholds.
 */
package com.cyvavia.client;

import com.cyvavia.Config;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Renders a corruption meter on the HUD when enabled.
 * Shows increasing corruption with glitch effects.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class CorruptionMeterOverlay {

    /**
     * One shared generator serves the glitch roll, the noise stripes, the label choice and the
     * text jitter.
     */
    private static final Random RANDOM = new Random();
    /**
     * Wall-clock milliseconds of the last successful glitch toggle; it is not updated when a roll
     * fails.
     */
    private static long lastGlitchTime = 0;
    private static boolean shouldRenderCorrupted = false;
    /**
     * Counts render calls rather than game ticks, because it is decremented once per drawn frame.
     */
    private static int corruptionGlitchTimer = 0;

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Post event) {
        // The event comes after every HUD layer; the meter is drawn once a frame
        if (!VanillaGuiLayers.CROSSHAIR.equals(event.getName())) {
            return;
        }

        if (!Config.isCorruptionMeterEnabled() || !Config.isHorrorEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        if (player == null || minecraft.screen != null) {
            return;
        }

        // Get corruption level from client data
        float corruption = ClientHorrorProgressData.getCorruptionLevel();
        // Corruption of exactly zero hides the meter entirely, including its label.
        if (corruption <= 0.0f) {
            return;
        }

        renderCorruptionMeter(event.getGuiGraphics(), corruption);
    }

    private static void renderCorruptionMeter(GuiGraphics graphics, float corruption) {
        Minecraft minecraft = Minecraft.getInstance();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();

        // Position at top-right
        int meterWidth = 100;
        int meterHeight = 8;
        // Keeps a 10 px right margin; with a scaled width of 320 the bar starts at x = 210.
        int meterX = screenWidth - meterWidth - 10;
        int meterY = 10;

        long currentTime = System.currentTimeMillis();

        // Trigger glitch effect
        if (corruption > 0.5f && currentTime - lastGlitchTime > 1000) {
            // The roll runs on every frame once a second has passed, until one succeeds. At
            // corruption 0.8 each roll has a 0.24 chance.
            if (RANDOM.nextFloat() < corruption * 0.3f) {
                // This is a toggle, so a successful roll can also turn an active glitch off early.
                shouldRenderCorrupted = !shouldRenderCorrupted;
                // The glitch lasts 20 to 49 frames before the timer forces normal rendering.
                corruptionGlitchTimer = 20 + RANDOM.nextInt(30);
                lastGlitchTime = currentTime;
            }
        }

        // Update glitch timer
        if (corruptionGlitchTimer > 0) {
            corruptionGlitchTimer--;
            if (corruptionGlitchTimer <= 0) {
                // When the timer runs out, the state is forced back to normal whatever the last
                // toggle did.
                shouldRenderCorrupted = false;
            }
        }

        // Render the meter
        if (shouldRenderCorrupted && corruption > 0.3f) {
            renderCorruptedMeter(graphics, meterX, meterY, meterWidth, meterHeight, corruption);
        } else {
            renderNormalMeter(graphics, meterX, meterY, meterWidth, meterHeight, corruption);
        }
    }

    private static void renderNormalMeter(GuiGraphics graphics, int x, int y, int width, int height, float corruption) {
        // Background
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0x80000000);
        graphics.fill(x, y, x + width, y + height, 0xFF333333);

        // Fill (based on corruption level)
        int fillWidth = (int)(width * corruption);
        int color = getCorruptionColor(corruption);
        graphics.fill(x, y, x + fillWidth, y + height, color);

        // Text label
        String label = getCorruptionLabel(corruption);
        // The label sits 10 px above the bar; the optional warning goes 2 px below it.
        graphics.drawString(Minecraft.getInstance().font, label,
            x, y - 10, 0xFFFFFF);

        // Warning text for high corruption
        if (corruption > 0.8f) {
            String warningText = Component.translatable("cyvavia.corruption.critical").getString();
            graphics.drawString(Minecraft.getInstance().font, warningText,
                x, y + height + 2, 0xFFFF0000);
        }
    }

    private static void renderCorruptedMeter(GuiGraphics graphics, int x, int y, int width, int height, float corruption) {
        // Corrupted background with noise
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0x80FF0000);

        // Random noise
        for (int i = 0; i < width; i += 2) {
            // The random RGB gets its alpha forced to opaque, so every stripe is fully visible.
            int noiseColor = RANDOM.nextInt(0xFFFFFF) | 0xFF000000;
            // The 2 px stripes cover the whole bar width whatever the corruption level, replacing
            // the fill.
            graphics.fill(x + i, y, x + i + 2, y + height, noiseColor);
        }

        // Corrupted text
        String[] corruptedLabels = {
            "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588",
            "ERROR_404",
            "BREACH_DETECTED",
            "SYSTEM_COMPROMISED",
            "CANNOT_CONTAIN"
        };
        String label = corruptedLabels[RANDOM.nextInt(corruptedLabels.length)];

        // Flickering text color
        int textColor = RANDOM.nextBoolean() ? 0xFFFF0000 : 0xFF000000;

        // Random position offset for text
        int offsetX = RANDOM.nextInt(6) - 3;
        // The jitter ranges from -3 to 2 horizontally and from -2 to 1 vertically, and is rerolled
        // every frame.
        int offsetY = RANDOM.nextInt(4) - 2;

        graphics.drawString(Minecraft.getInstance().font, label,
            x + offsetX, y - 10 + offsetY, textColor);

        // Critical corruption warning
        if (corruption > 0.9f) {
            String[] criticalMessages = {
                "THE END IS NEAR",
                "REALITY FAILING",
                "WORLD DELETION IMMINENT"
            };
            String msg = criticalMessages[RANDOM.nextInt(criticalMessages.length)];
            graphics.drawString(Minecraft.getInstance().font, msg,
                x, y + height + 2, 0xFFFF0000);
        }
    }

    private static int getCorruptionColor(float corruption) {
        // Gradient from green to yellow to red
        if (corruption < 0.3f) {
            // Green to yellow
            int red = (int)(255.0f * corruption / 0.3f);
            return 0xFF000000 | (red << 16) | 0xFF00;
        } else if (corruption < 0.7f) {
            // Yellow to red
            int green = (int)(255.0f * (0.7f - corruption) / 0.4f);
            return 0xFF000000 | 0xFF0000 | (green << 8);
        } else {
            // Red with intensity based on corruption
            int red = 255;
            int intensity = (int)(30 * Math.sin(System.currentTimeMillis() * 0.01));
            // Adding the sine term to 255 gives 225 to 285, so after clamping the red pulses
            // between 225 and 255.
            red = Mth.clamp(red + intensity, 200, 255);
            return 0xFF000000 | (red << 16);
        }
    }

    private static String getCorruptionLabel(float corruption) {
        // Each band's lower bound is inclusive, so exactly 0.2 already reads as moderate.
        if (corruption < 0.2f) {
            return Component.translatable("cyvavia.corruption.low").getString();
        } else if (corruption < 0.5f) {
            return Component.translatable("cyvavia.corruption.moderate").getString();
        } else if (corruption < 0.8f) {
            return Component.translatable("cyvavia.corruption.high").getString();
        } else if (corruption < 0.95f) {
            return Component.translatable("cyvavia.corruption.critical").getString();
        } else {
            return Component.translatable("cyvavia.corruption.maximum").getString();
        }
    }
}
