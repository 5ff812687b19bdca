/*
 * Shows a full-screen imitation crash report whose effects grow with the phase number passed to
 * the constructor. The constructor fetches the multi-line details text from CrashSimulator once.
 * tick advances a counter and, from phase 2, rerolls whether and how strongly to glitch. render
 * reads those fields each frame and draws, in order, the background, optional glitch bars, title,
 * message, up to 15 detail lines, a warning, the widgets and, from phase 3, a blinking line on
 * top. Leaving by the Close Game button or Escape both go through CrashSimulator.dismissFakeCrash.
 */
package com.cyvavia.client;

import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FakeCrashScreen extends Screen {

    /**
     * Static, so every instance and every frame draws from one shared generator.
     */
    private static final Random random = new Random();
    private final String crashMessage;
    private final String technicalDetails;
    /**
     * Thresholds used below: phase 2 turns on glitching and the red message, and phase 3 adds the
     * title swap, line corruption, the stronger warning and the blinking text.
     */
    private final int phase;
    /**
     * Only read by the blink test in render, so it counts ticks since the screen was created.
     */
    private int tickCounter = 0;
    /**
     * Both glitch fields are rerolled in tick and only read during render.
     */
    private boolean shouldGlitch = false;
    private int glitchIntensity = 0;

    public FakeCrashScreen(String crashMessage, int phase) {
        super(Component.literal("Minecraft has crashed!"));
        this.crashMessage = crashMessage;
        this.phase = phase;
        // Generated once, so the detail lines stay the same between frames; only the per-frame
        // corruption in render changes what is drawn.
        this.technicalDetails = CrashSimulator.generateTechnicalDetails(phase);
    }

    @Override
    protected void init() {
        // Close Game is 200 px wide, centred, 50 px above the bottom; Report Bug is 100 px wide
        // and spans width/2 - 210 to width/2 - 110, leaving a 10 px gap to its left.
        super.init();

        // Button to close the game
        this.addRenderableWidget(Button.builder(
                        Component.literal("Close Game"),
                        button -> CrashSimulator.dismissFakeCrash()
                )
                .bounds(this.width / 2 - 100, this.height - 50, 200, 20)
                .build());

        // Button to report the bug (fake)
        this.addRenderableWidget(Button.builder(
                        Component.literal("Report Bug"),
                        button -> {
                            // Does nothing
                        }
                )
                .bounds(this.width / 2 - 210, this.height - 50, 100, 20)
                .build());
    }

    @Override
    public void tick() {
        super.tick();
        tickCounter++;

        // Each tick there is a 10% chance to glitch; intensity 0 to 9 is rerolled even when not
        // glitching, and an intensity of 0 draws nothing.
        if (phase >= 2) {
            // Random glitching
            shouldGlitch = random.nextFloat() < 0.1f;
            glitchIntensity = random.nextInt(10);
        }
    }

    @Override
    public void render(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dark gray background
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF1A1A1A);

        if (shouldGlitch && phase >= 2) {
            renderGlitchEffects(guiGraphics);
        }

        // Title
        String title = "Minecraft has crashed!";
        // Rolled every frame at 30%, so the title flickers between the plain text and the
        // marked-up variant.
        if (phase >= 3 && random.nextFloat() < 0.3f) {
            title = "M\u0338i\u0334n\u0335e\u0336c\u0337r\u0338a\u0334f\u0335t\u0336 \u0338h\u0334a\u0335s\u0336 \u0337c\u0335r\u0338a\u0335s\u0336h\u0338e\u0334d\u0337!\u0338";
        }

        guiGraphics.drawCenteredString(this.font, title, this.width / 2, 30, 0xFFFFFF);

        // Main crash message
        int messageColor = phase >= 2 ? 0xFF6666 : 0xFFFFFF;
        guiGraphics.drawCenteredString(this.font, crashMessage, this.width / 2, 60, messageColor);

        // Technical details
        String[] lines = technicalDetails.split("\n");
        // Rows are 12 px apart from y 100, so with the cap of 15 lines the last row sits at y 268.
        int startY = 100;

        for (int i = 0; i < Math.min(lines.length, 15); i++) {
            String line = lines[i];
            // Each line rolls on its own, 10% per frame, so different lines break up from frame to
            // frame.
            if (phase >= 3 && random.nextFloat() < 0.1f) {
                line = corruptText(line);
            }

            // The colour is chosen after corruption, so a line whose keyword was overwritten can
            // fall back to a plainer colour for that frame.
            int color = getLineColor(line, i);
            guiGraphics.drawString(this.font, line, 20, startY + i * 12, color);
        }

        // Additional warning messages
        String warning = "An unexpected error has occurred and the game has crashed.";
        if (phase >= 3) {
            warning = "You were not supposed to see this. Close the game immediately.";
        }

        guiGraphics.drawCenteredString(this.font, warning, this.width / 2, this.height - 80, 0xFFFF66);

        // Widgets are drawn after the text so the buttons sit above it, and the blinking message
        // comes after them so it covers everything.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Blinking message in phase 3+
        if (phase >= 3 && tickCounter % 60 < 30) {
            guiGraphics.drawCenteredString(this.font, "I CAN SEE YOU", this.width / 2, this.height / 2, 0xFF0000);
        }
    }

    @Override
    public void renderBackground(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The crash report draws its own background; no menu background over it
    }

    /**
     * With intensity 4 this draws 4 full-width bars of 1 to 3 px in random opaque colours and then
     * 20 single pixels, each red or black.
     */
    private void renderGlitchEffects(@Nonnull GuiGraphics guiGraphics) {
        // Render glitch bars
        for (int i = 0; i < glitchIntensity; i++) {
            int y = random.nextInt(this.height);
            int height = 1 + random.nextInt(3);
            int color = 0xFF000000 | random.nextInt(0xFFFFFF);

            guiGraphics.fill(0, y, this.width, y + height, color);
        }

        // Random pixel noise
        for (int i = 0; i < glitchIntensity * 5; i++) {
            int x = random.nextInt(this.width);
            int y = random.nextInt(this.height);
            int color = random.nextBoolean() ? 0xFFFF0000 : 0xFF000000;

            guiGraphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Text shorter than 3 characters is returned unchanged; otherwise 1 to 3 random positions are
     * overwritten, and since positions can repeat, fewer characters may actually change.
     */
    private @Nonnull String corruptText(@Nonnull String text) {
        if (text.length() < 3) return text;

        char[] chars = text.toCharArray();
        int corruptionCount = 1 + random.nextInt(3);

        for (int i = 0; i < corruptionCount && i < chars.length; i++) {
            int index = random.nextInt(chars.length);
            chars[index] = getCorruptionChar();
        }

        return new String(chars);
    }

    /**
     * Picks one of the eight characters uniformly; the array is rebuilt on each call.
     */
    private char getCorruptionChar() {
        char[] corruptionChars = {'█', '▓', '▒', '░', '?', '#', '@', '*'};
        return corruptionChars[random.nextInt(corruptionChars.length)];
    }

    /**
     * Tests run in order and the first match wins, so a line such as "Error at 0x1F" gets the
     * error red, not cyan.
     */
    private int getLineColor(@Nonnull String line, int lineIndex) {
        if (line.contains("Exception") || line.contains("Error") || line.contains("at ")) {
            return 0xFFFF6666; // Red for errors
        } else if (line.contains("WATCHING") || line.contains("HIDE") || line.contains("FOUND")) {
            return 0xFFFF0000; // Bright red for horror messages
        } else if (line.contains("0x")) {
            return 0xFF66FFFF; // Cyan for memory addresses
        }
        return 0xFFFFFF; // White for normal text
    }

    /**
     * Escape is allowed, and the Screen close path runs onClose, which hands the dismissal to
     * CrashSimulator.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public void onClose() {
        CrashSimulator.dismissFakeCrash();
    }

    /**
     * Returning true pauses a singleplayer game while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
