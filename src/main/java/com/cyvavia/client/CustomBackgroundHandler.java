/*
 * Overlays a randomly scheduled, glitch-styled backdrop on the title screen for a few seconds.
 * When the title screen initialises, onScreenInit may call scheduleCustomBackground, which arms
 * the shared static state: the flag, start time, duration, fade direction and the random offset
 * and colour tables. It may also play a static sound. Each background render then runs
 * renderCustomBackgroundWithGlitches, which first advances the fade and glitch state and then
 * draws the layers in a fixed order, base and pattern first and noise effects over them. All state
 * is static and shared by every title screen instance, so a show carries on across screen re-inits
 * until its fade-out ends.
 */
package com.cyvavia.client;

import com.cyvavia.ModSounds;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class CustomBackgroundHandler {

    /**
     * One generator feeds every random choice here, from the show chance to per-frame block
     * positions, so the drawn pattern differs on every frame.
     */
    private static final Random RANDOM = new Random();
    
    // Use a weird/corrupted background texture
    private static final ResourceLocation CUSTOM_BACKGROUND = ResourceLocation.fromNamespaceAndPath("cyvavia", "textures/gui/custom_background.png");
    
    /**
     * Gates all rendering. Only scheduleCustomBackground sets it; it is cleared when the fade-out
     * reaches zero opacity, when rendering throws, or by forceStopCustomBackground.
     */
    private static boolean isShowingCustomBackground = false;
    private static long customBackgroundStartTime = 0;
    /**
     * Start time of the last show, used for the 30-second cooldown; forceStopCustomBackground
     * leaves it untouched, so a forced stop still counts towards the cooldown.
     */
    private static long lastCustomBackgroundTime = 0;
    /**
     * Milliseconds measured from the start, fade-in included, after which fade-out begins.
     */
    private static int customBackgroundDuration = 0;
    /**
     * Moves by a fixed step per rendered frame rather than per elapsed time, so fade speed follows
     * frame rate.
     */
    private static float backgroundOpacity = 0.0f;
    
    // Fade effects
    private static boolean fadingIn = false;
    private static boolean fadingOut = false;
    /**
     * Kept across shows, so the static sound is limited to one per three minutes overall, not one
     * per show.
     */
    private static long lastStaticTime = 0;
    
    // Enhanced glitch effects
    private static float glitchIntensity = 0.0f;
    /**
     * Time of the last 200 ms refresh of the discrete glitch state: distortion toggle, pixel
     * offsets and corruption colours.
     */
    private static long lastGlitchUpdate = 0;
    private static int[] pixelOffsets = new int[100]; // Pixel displacement data
    private static int[] colorCorruption = new int[50]; // Color corruption data
    /**
     * Per-slot due times for colorCorruption; a slot gets a new colour only once the current time
     * passes its timer.
     */
    private static long[] corruptionTimers = new long[50];
    /**
     * Vertical position of the moving scan line in GUI pixels. It advances 3 per frame and is not
     * reset when a new show starts, so the line resumes where it was.
     */
    private static float scanLineY = 0.0f;
    private static boolean digitalDistortion = false;
    /**
     * Horizontal shift of the red and blue tints; truncation to int turns small sine values into
     * 0, and the tint step is then skipped.
     */
    private static int chromaticAberrationOffset = 0;
    private static float staticNoise = 0.0f;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event == null) return;
        if (!(event.getScreen() instanceof TitleScreen)) return;
        try {
            // Random chance to show custom background
            if (RANDOM.nextFloat() < 0.15f) // 15% chance
            {
                // Both checks must pass. The 15% roll happens on every title screen init, and the
                // cooldown is measured from the start of the previous show.
                if (System.currentTimeMillis() - lastCustomBackgroundTime > 30000) // 30 second cooldown
                {
                    scheduleCustomBackground();
                }
            }
        } catch (Exception e) {
            // Silently ignore errors during screen init
        }
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.BackgroundRendered event) {
        if (event == null) return;
        if (!(event.getScreen() instanceof TitleScreen)) return;
        if (!isShowingCustomBackground) return;
        if (event.getGuiGraphics() == null) return;
        
        // Exceptions from any update or drawing step land in the catch below and end the show
        // rather than propagating into screen rendering.
        try {
            // Render the custom background with enhanced effects
            renderCustomBackgroundWithGlitches(event.getGuiGraphics(), event.getScreen());
        } catch (Exception e) {
            // If rendering fails, disable custom background to prevent crashes
            isShowingCustomBackground = false;
        }
    }

    /**
     * Public entry that starts a show without the chance roll or the cooldown check. A call while
     * a show is running is ignored, so it never restarts one midway.
     */
    public static void scheduleCustomBackground() {
        if (isShowingCustomBackground) return;

        isShowingCustomBackground = true;
        customBackgroundStartTime = System.currentTimeMillis();
        lastCustomBackgroundTime = customBackgroundStartTime;
        customBackgroundDuration = 3000 + RANDOM.nextInt(4000); // 3-7 seconds
        backgroundOpacity = 0.0f;
        // Opacity starts at zero and rises on the next render; fadingOut is cleared so a previous
        // fade-out cannot carry over.
        fadingIn = true;
        fadingOut = false;
        
        // Initialize enhanced glitch effects
        glitchIntensity = 0.0f;
        for (int i = 0; i < pixelOffsets.length; i++) {
            pixelOffsets[i] = RANDOM.nextInt(20) - 10; // -10 to +9 pixel offset
        }
        for (int i = 0; i < colorCorruption.length; i++) {
            // Random value below 0xFFFFFF, so it fits in the low 24 bits and ORing an alpha into
            // the top byte later cannot clash with it.
            colorCorruption[i] = RANDOM.nextInt(0xFFFFFF);
            // Staggers each slot's first recolour over the first two seconds so the colours don't
            // all change on the same refresh.
            corruptionTimers[i] = customBackgroundStartTime + RANDOM.nextInt(2000);
        }
        
        // Play static sound at most once per 3 minutes
        try {
            Minecraft minecraft = Minecraft.getInstance();
            LocalPlayer player = minecraft != null ? minecraft.player : null;
            // The sound is tied to a local player, so with no player it is skipped and
            // lastStaticTime stays unchanged.
            if (player != null && !player.isRemoved()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastStaticTime >= 180000L) // 3 minutes = 180000ms
                {
                    // Volume 0.2 and a pitch between 0.5 and 1.0.
                    player.playSound(ModSounds.STATIC.get(), 0.2f, 0.5f + RANDOM.nextFloat() * 0.5f);
                    lastStaticTime = currentTime;
                }
            }
        } catch (Exception e) {
            // Silently ignore sound errors
        }
    }

    /**
     * Per-frame driver. State updates run before the opacity check: on the first frame
     * updateFadeStates lifts opacity from 0 to 0.02, so the show is not stopped by the zero it was
     * armed with.
     */
    private static void renderCustomBackgroundWithGlitches(GuiGraphics graphics, Screen screen) {
        if (graphics == null || screen == null) {
            isShowingCustomBackground = false;
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - customBackgroundStartTime;
        float timeSeconds = elapsedTime / 1000.0f;

        // Handle fade in/out
        updateFadeStates(elapsedTime);
        updateGlitchEffects(currentTime, timeSeconds);
        
        // Zero opacity here means the fade-out has finished, so nothing is drawn for this frame.
        if (backgroundOpacity <= 0.0f) {
            isShowingCustomBackground = false;
            return;
        }

        // Render the corrupted background
        renderCorruptedBackground(graphics, screen, timeSeconds);
        
        // Checked after drawing, so the first lower opacity appears on the next frame. Elapsed
        // time includes the fade-in: with a 4000 ms duration, fading starts 4 s after the start
        // however long the fade-in took.
        if (elapsedTime > customBackgroundDuration && !fadingOut) {
            fadingOut = true;
            fadingIn = false;
        }
    }

    /**
     * Fade-in adds 0.02 per frame and reaches 1.0 after 50 frames; fade-out subtracts 0.01 per
     * frame and takes 100 frames from full. Between the two neither flag is set and opacity holds
     * at 1.0. Glitch intensity is then opacity times a random factor in [0.7, 1.3), so at full
     * opacity it can exceed 1 and jitters every frame.
     */
    private static void updateFadeStates(long elapsedTime) {
        float fadeSpeed = 0.02f; // How fast to fade
        
        if (fadingIn) {
            backgroundOpacity += fadeSpeed;
            if (backgroundOpacity >= 1.0f) {
                backgroundOpacity = 1.0f;
                fadingIn = false;
            }
        } else if (fadingOut) {
            backgroundOpacity -= fadeSpeed * 0.5f; // Slower fade out
            if (backgroundOpacity <= 0.0f) {
                backgroundOpacity = 0.0f;
                isShowingCustomBackground = false;
            }
        }
        
        // Glitch intensity varies with opacity
        glitchIntensity = backgroundOpacity * (0.7f + RANDOM.nextFloat() * 0.6f);
    }

    /**
     * Scan line, aberration and noise change every frame. The distortion toggle, pixel offsets and
     * corruption colours change at most once per 200 ms, so blocks keep their colours for several
     * frames.
     */
    private static void updateGlitchEffects(long currentTime, float timeSeconds) {
        // Update scan line (moves down the screen)
        scanLineY += 3.0f;
        // Wraps using the height of the currently open screen; if no screen is open, the line
        // keeps moving without wrapping.
        Screen currentScreen = Minecraft.getInstance().screen;
        if (currentScreen != null && scanLineY > currentScreen.height) {
            scanLineY = -20.0f;
        }
        
        // Update chromatic aberration
        chromaticAberrationOffset = (int)(Math.sin(timeSeconds * 6.0) * 4.0 * glitchIntensity);
        
        // Update static noise
        staticNoise = RANDOM.nextFloat() * glitchIntensity;
        
        if (currentTime - lastGlitchUpdate > 200) // Update every 200ms
        {
            lastGlitchUpdate = currentTime;
            
            // Update digital distortion
            digitalDistortion = RANDOM.nextFloat() < 0.4f;
            
            // Update pixel displacement
            for (int i = 0; i < pixelOffsets.length; i++) {
                // About 30% of offsets change per refresh, and new values scale with the current
                // intensity, so offsets stay small early in a fade-in.
                if (RANDOM.nextFloat() < 0.3f) {
                    pixelOffsets[i] = (int)((RANDOM.nextInt(40) - 20) * glitchIntensity);
                }
            }
            
            // Update color corruption
            for (int i = 0; i < colorCorruption.length; i++) {
                // A new colour lasts 200 to 1199 ms before its slot is due again.
                if (currentTime > corruptionTimers[i]) {
                    colorCorruption[i] = RANDOM.nextInt(0xFFFFFF);
                    corruptionTimers[i] = currentTime + RANDOM.nextInt(1000) + 200;
                }
            }
        }
    }

    /**
     * Draws back to front: black base at the fade alpha, checker pattern, then corruption blocks,
     * scan lines, colour tints, noise and displaced blocks. Each later layer blends over the
     * earlier ones.
     */
    private static void renderCorruptedBackground(GuiGraphics graphics, Screen screen, float timeSeconds) {
        int screenWidth = screen.width;
        int screenHeight = screen.height;
        int baseAlpha = (int)(backgroundOpacity * 255);
        
        // Dark base with a placeholder pattern; fall back to the pattern alone on failure
        try {
            graphics.fill(0, 0, screenWidth, screenHeight, (baseAlpha << 24) | 0x000000);
            
            // Layer the pattern on top
            renderPlaceholderPattern(graphics, screenWidth, screenHeight, baseAlpha);
            
        } catch (Exception e) {
            // Retries the pattern alone if the base fill threw; an exception from this retry
            // propagates up to onScreenRender.
            renderPlaceholderPattern(graphics, screenWidth, screenHeight, baseAlpha);
        }
        
        // Add digital corruption blocks
        renderDigitalCorruption(graphics, screenWidth, screenHeight);
        
        // Add scan lines effect
        renderScanLines(graphics, screenWidth, screenHeight);
        
        // Add chromatic aberration
        renderChromaticAberration(graphics, screenWidth, screenHeight);
        
        // Add static noise
        renderStaticNoise(graphics, screenWidth, screenHeight);
        
        // Add pixel displacement glitches
        renderPixelDisplacement(graphics, screenWidth, screenHeight);
    }

    /**
     * Fills every other 20-pixel cell of a checkerboard with a dark red shade. With intensity =
     * 100 + sin((x+y)*0.1)*50, the cell at (0, 0) gets red 100, green 25, blue 12, and red ranges
     * from 50 to 150.
     */
    private static void renderPlaceholderPattern(GuiGraphics graphics, int width, int height, int alpha) {
        // Create a weird checkered pattern
        for (int y = 0; y < height; y += 20) {
            for (int x = 0; x < width; x += 20) {
                if ((x / 20 + y / 20) % 2 == 0) {
                    int intensity = (int)(100 + Math.sin((x + y) * 0.1) * 50);
                    int color = (alpha << 24) | (intensity << 16) | ((intensity/4) << 8) | (intensity/8);
                    graphics.fill(x, y, x + 20, y + 20, color);
                }
            }
        }
        
        // Add some random "corrupted" rectangles
        for (int i = 0; i < 20; i++) {
            // Twenty black squares of 20 to 49 pixels at half alpha, placed at new random spots on
            // every frame, so they flicker.
            int x = RANDOM.nextInt(width - 50);
            int y = RANDOM.nextInt(height - 50);
            int size = 20 + RANDOM.nextInt(30);
            // Division binds before the shift, so this puts half the base alpha into the top byte.
            int darkness = (alpha/2 << 24) | 0x000000;
            graphics.fill(x, y, x + size, y + size, darkness);
        }
    }

    /**
     * Active only after a refresh whose 40% distortion roll succeeded; block alpha is intensity
     * times 150.
     */
    private static void renderDigitalCorruption(GuiGraphics graphics, int width, int height) {
        if (!digitalDistortion) return;
        
        int corruptionAlpha = (int)(glitchIntensity * 150);
        
        // Render color corruption blocks
        for (int i = 0; i < colorCorruption.length; i++) {
            // Each of the 50 colour slots has a 70% chance per frame to appear as a block 5 to 19
            // pixels per side at a random position.
            if (RANDOM.nextFloat() < 0.7f) {
                int x = RANDOM.nextInt(width - 10);
                int y = RANDOM.nextInt(height - 10);
                int blockWidth = 5 + RANDOM.nextInt(15);
                int blockHeight = 5 + RANDOM.nextInt(15);
                int color = (corruptionAlpha << 24) | colorCorruption[i];
                
                graphics.fill(x, y, x + blockWidth, y + blockHeight, color);
            }
        }
        
        // Add scanline glitches
        if (RANDOM.nextFloat() < 0.3f) {
            int y = RANDOM.nextInt(height);
            int lineHeight = 1 + RANDOM.nextInt(3);
            // A random stored offset shifts the magenta line sideways, so it can start left of the
            // screen or stop short of the right edge.
            int offset = pixelOffsets[RANDOM.nextInt(pixelOffsets.length)];
            graphics.fill(offset, y, width + offset, y + lineHeight, (corruptionAlpha << 24) | 0xFF00FF);
        }
    }

    /**
     * Draws a five-row band at scanLineY, each row 20% dimmer than the one above it. Then, for
     * every fourth row, a roll of 10% times intensity adds a faint white line.
     */
    private static void renderScanLines(GuiGraphics graphics, int width, int height) {
        int scanAlpha = (int)(glitchIntensity * 80);
        
        // Moving scan line
        int scanY = (int)scanLineY;
        for (int i = 0; i < 5; i++) {
            // Rows outside the screen are skipped, which covers the -20 start after a wrap.
            if (scanY + i >= 0 && scanY + i < height) {
                int brightness = (int)(255 * (1.0f - i * 0.2f) * glitchIntensity);
                int color = (scanAlpha << 24) | (brightness << 16) | (brightness << 8) | brightness;
                graphics.fill(0, scanY + i, width, scanY + i + 1, color);
            }
        }
        
        // Static scan lines
        for (int y = 0; y < height; y += 4) {
            if (RANDOM.nextFloat() < 0.1f * glitchIntensity) {
                int lineAlpha = (int)(30 * glitchIntensity);
                graphics.fill(0, y, width, y + 1, (lineAlpha << 24) | 0xFFFFFF);
            }
        }
    }

    /**
     * Draws a full-screen red fill shifted by the offset and a blue fill shifted the other way.
     * For example, an offset of 2 moves red 2 pixels right and blue 2 pixels left, tinting
     * opposite edges.
     */
    private static void renderChromaticAberration(GuiGraphics graphics, int width, int height) {
        if (chromaticAberrationOffset == 0) return;
        
        int aberrationAlpha = (int)(glitchIntensity * 60);
        
        // Red channel offset
        graphics.fill(chromaticAberrationOffset, 0, 
                     width + chromaticAberrationOffset, height, 
                     (aberrationAlpha << 24) | 0xFF0000);
        
        // Blue channel offset (opposite direction)
        graphics.fill(-chromaticAberrationOffset, 0, 
                     width - chromaticAberrationOffset, height, 
                     (aberrationAlpha << 24) | 0x0000FF);
    }

    /**
     * Pixel count and alpha both scale with staticNoise; for example, 0.5 gives 100 single pixels,
     * each black or white, at alpha 100.
     */
    private static void renderStaticNoise(GuiGraphics graphics, int width, int height) {
        if (staticNoise <= 0.0f) return;
        
        int noisePixels = (int)(200 * staticNoise);
        for (int i = 0; i < noisePixels; i++) {
            int x = RANDOM.nextInt(width);
            int y = RANDOM.nextInt(height);
            int color = RANDOM.nextBoolean() ? 0xFFFFFF : 0x000000;
            int alpha = (int)(staticNoise * 200);
            graphics.fill(x, y, x + 1, y + 1, (alpha << 24) | (color & 0xFFFFFF));
        }
    }

    /**
     * Block count is 20 times intensity, e.g. 20 blocks at intensity 1. Block i is offset
     * horizontally by pixelOffsets[i] and vertically by half of the next entry, with a purple fill
     * at intensity times 100 alpha.
     */
    private static void renderPixelDisplacement(GuiGraphics graphics, int width, int height) {
        int displacementBlocks = (int)(20 * glitchIntensity);
        
        for (int i = 0; i < displacementBlocks; i++) {
            int x = RANDOM.nextInt(width - 20);
            int y = RANDOM.nextInt(height - 20);
            int offsetX = pixelOffsets[i % pixelOffsets.length];
            int offsetY = pixelOffsets[(i + 1) % pixelOffsets.length] / 2;
            
            // Draw a distorted rectangle
            int rectWidth = 10 + RANDOM.nextInt(20);
            int rectHeight = 5 + RANDOM.nextInt(10);
            int alpha = (int)(glitchIntensity * 100);
            int color = (alpha << 24) | 0x800080; // Purple tint
            
            graphics.fill(x + offsetX, y + offsetY, 
                         x + offsetX + rectWidth, y + offsetY + rectHeight, color);
        }
    }

    public static boolean isCustomBackgroundActive() {
        return isShowingCustomBackground;
    }

    /**
     * Stops at once with no fade-out; the cooldown timestamp and the glitch tables stay as they
     * were.
     */
    public static void forceStopCustomBackground() {
        isShowingCustomBackground = false;
        backgroundOpacity = 0.0f;
        fadingIn = false;
        fadingOut = false;
    }
}
