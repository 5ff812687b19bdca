/*
 * Button subclass that can jitter its position and scramble its label at random intervals. In
 * phantom mode it flickers, draws as a translucent outlined box, often ignores the pointer and
 * never fires. renderWidget drives each frame: shouldRender decides visibility,
 * updateGlitchEffects runs the time-based rolls, and short async tasks post the restore back to
 * the client thread. originalX, originalY and originalMessage are captured in the constructor, and
 * every restore returns to them.
 */
package com.cyvavia.client;

import java.util.Random;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class GlitchedButton extends Button {

    private static final Random RANDOM = new Random();
    private boolean isPhantom = false;
    private long lastGlitchTime = 0;
    /**
     * Home position; the async restore always moves the button back here.
     */
    private int originalX, originalY;
    private boolean isGlitching = false;
    private Component originalMessage;
    private Component glitchedMessage;
    private long lastTextGlitch = 0;
    /**
     * Flicker countdown in render calls, paired with this class's own visible flag below.
     */
    private int flickerTimer = 0;
    private boolean visible = true;

    public GlitchedButton(int x, int y, int width, int height,
                          @Nonnull Component message, @Nonnull OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.originalX = x;
        this.originalY = y;
        this.originalMessage = message;
        // Starts equal to the real label, so an early glitch frame before any scramble still shows
        // the plain text.
        this.glitchedMessage = message;
    }

    public void setPhantom(boolean phantom) {
        this.isPhantom = phantom;
    }

    /**
     * Called once per frame: a 10% roll starts a window of 20 to 59 frames and toggles visible;
     * inside the window that value is returned, and outside it the button shows on about 70% of
     * frames.
     */
    public boolean shouldRender() {
        if (isPhantom) {
            // Phantom buttons flicker
            if (RANDOM.nextFloat() < 0.1f) {
                flickerTimer = 20 + RANDOM.nextInt(40);
                visible = !visible;
            }

            if (flickerTimer > 0) {
                flickerTimer--;
                return visible;
            }

            // Phantom buttons are sometimes hidden
            return RANDOM.nextFloat() < 0.7f;
        }
        return true;
    }

    @Override
    public void renderWidget(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hidden frames skip updateGlitchEffects, so the glitch rolls only happen on frames that
        // draw.
        if (!shouldRender()) return;

        updateGlitchEffects();

        if (isPhantom) {
            // Render as phantom button
            renderPhantomButton(graphics, mouseX, mouseY, partialTick);
        } else {
            // Normal rendering
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderPhantomButton(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Phantom button style
        int color = isGlitching ? 0x80FF0000 : 0x80808080;

        // Semi-see-through background
        graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, color);

        // One-pixel border
        int borderColor = isGlitching ? 0xFFFF0000 : 0xFF404040;
        // Four 1 px strips: top, bottom, left and right edges.
        graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + 1, borderColor);
        graphics.fill(this.getX(), this.getY() + this.height - 1, this.getX() + this.width, this.getY() + this.height, borderColor);
        graphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getY() + this.height, borderColor);
        graphics.fill(this.getX() + this.width - 1, this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);

        // Text (sometimes invisible)
        Component message = isGlitching ? glitchedMessage : originalMessage;
        int textColor = isGlitching ? 0xFF000000 : 0xFFFFFFFF;

        // The box can be drawn while the text is skipped, when the 70% roll passes but visible was
        // left false.
        if (visible) {
            graphics.drawCenteredString(Minecraft.getInstance().font, message,
                    this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, textColor);
        }
    }

    private void updateGlitchEffects() {
        long currentTime = System.currentTimeMillis();

        // Visual glitch (position)
        if (currentTime - lastGlitchTime > 2000 + RANDOM.nextInt(3000)) {
            if (RANDOM.nextFloat() < 0.3f) {
                isGlitching = true;

                // Move button
                int offsetX = RANDOM.nextInt(10) - 5;
                int offsetY = RANDOM.nextInt(6) - 3;

                this.setX(originalX + offsetX);
                this.setY(originalY + offsetY);

                // Reset after short delay
                CompletableFuture.runAsync(() -> {
                    try {
                        Thread.sleep(100 + RANDOM.nextInt(200));
                        Minecraft.getInstance().execute(() -> {
                            this.setX(originalX);
                            this.setY(originalY);
                            isGlitching = false;
                        });
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            lastGlitchTime = currentTime;
        }

        // Text glitch
        if (currentTime - lastTextGlitch > 5000 + RANDOM.nextInt(10000)) {
            if (RANDOM.nextFloat() < 0.2f) {
                glitchText();
            }
            lastTextGlitch = currentTime;
        }
    }

    /**
     * Each character has a 30% chance of being swapped for one of 14 shape characters, so the
     * length is kept; "Play" might become "P▓ay".
     */
    private void glitchText() {
        String originalText = originalMessage.getString();
        StringBuilder glitched = new StringBuilder();

        for (char c : originalText.toCharArray()) {
            if (RANDOM.nextFloat() < 0.3f) {
                // Replace with a block or shape character
                char[] glitchChars = {'▀', '▄', '█', '▌', '▐', '░', '▒', '▓', '■', '□', '▲', '▼', '◄', '►'};
                glitched.append(glitchChars[RANDOM.nextInt(glitchChars.length)]);
            } else {
                glitched.append(c);
            }
        }

        // Only renderPhantomButton reads glitchedMessage, so non-phantom buttons, drawn by the
        // superclass, keep their normal label.
        glitchedMessage = Component.literal(glitched.toString());

        // Restore after short delay
        CompletableFuture.runAsync(() -> {
            try {
                Thread.sleep(500 + RANDOM.nextInt(1000));
                // After 500 to 1499 ms the client thread puts the real label back.
                Minecraft.getInstance().execute(() -> glitchedMessage = originalMessage);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    @Override
    public void onPress() {
        // A phantom press returns before super.onPress, so the press action is never run.
        if (isPhantom) {
            // Phantom buttons never trigger
            return;
        }

        super.onPress();
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // Rolled on each call, so hover and click tests on a phantom pass only about half the
        // time.
        if (isPhantom && RANDOM.nextFloat() < 0.5f) {
            // Phantom button often not clickable
            return false;
        }

        return super.isMouseOver(mouseX, mouseY);
    }
}
