/*
 * Client event subscriber that may overlay the title screen with a fake title, version string and
 * menu lines when both config switches are on. Each title-screen init calls
 * checkForTitleCorruption. It takes a corruption value from the player's HorrorProgress, or from
 * the clock if there is no player, then gates on a cooldown and a chance roll. activateFakeTitle
 * maps that value to a 0 to 4 level, picks content and starts a timer thread that later clears the
 * flag. Render.Post then draws the overlay on each frame while the flag is set. All state is
 * static and shared; the flag and counter are volatile because the timer thread writes them.
 */
package com.cyvavia.client;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class FakeTitleScreenHandler {

    private static final Random RANDOM = new Random();
    /**
     * Set on the client thread and cleared by a timer thread, and read each frame by
     * onScreenRender.
     */
    private static volatile boolean isFakeTitleActive = false;
    /**
     * Generation number, so only the timer started by the latest activation clears the flag.
     */
    private static volatile int activationCount = 0;
    private static String currentFakeTitle = "";
    private static String currentFakeVersion = "";
    private static String[] fakeSingleplayerOptions = null;
    /**
     * Millisecond time of the last activation; starting at 0 means the first check always clears
     * the cooldown.
     */
    private static long lastTitleChange = 0;
    /**
     * Set from 0 to 4 by activateFakeTitle; it drives the overlay alpha, artifact count, colours
     * and warning line.
     */
    private static int titleCorruptionLevel = 0;

    // Corrupted title variations
    private static final String[] CORRUPTED_TITLES = {
            "You Shouldn't Have Played",
            "Something Feels Off",
            "THE GAME KNOWS",
            "REALITY.EXE CORRUPTED",
            "ERROR_DIMENSION_NOT_FOUND",
            "WELCOME TO THE END",
            "SUBJECT_TERMINATED",
            "THE WATCHER WINS",
            "CORRUPTION_COMPLETE",
            "H\u0337\u0332\u0306E\u0336\u033a\u033dL\u0338\u0330\u0314P\u0336\u0331\u033d \u0336\u0333\u030cM\u0336\u033a\u0300E\u0336\u033a\u030a"
    };

    private static final String[] CORRUPTED_VERSIONS = {
            "VERSION 0.0.0",
            "VERSION ERROR",
            "VERSION ∞.∞.∞",
            "VERSION HELL.666",
            "FINAL_BUILD",
            "NO_ESCAPE_EDITION",
            "THE_END_VERSION",
            "VERSION X.X.DEATH",
            "VERSION ████.██.██"
    };

    // Indexed by title corruption level
    private static final String[][] CORRUPTED_SINGLEPLAYER_OPTIONS = {
            {"Singleplayer: 1 Survivor Left"},
            {"Singleplayer: You Are Alone", "Singleplayer: But Something Watches"},
            {"Singleplayer: The Last Player", "Singleplayer: Game Over Soon"},
            {"Singleplayer: CORRUPTED", "Singleplayer: DELETE_THIS_SAVE"},
            {"THEY_ARE_HERE", "RUN", "DON'T_LOOK_BACK"},
            {"THE_GAME_IS_ENDING", "FINAL_CHOICE", "ACCEPT_DELETION"}
    };

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Each init of the title screen gives one chance to activate.
        if (!(event.getScreen() instanceof TitleScreen)) return;

        if (!Config.isFakeTitleScreenEnabled() || !Config.isHorrorEnabled()) return;

        checkForTitleCorruption();
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // The pattern binding supplies the screen's width and height for the overlay.
        if (!(event.getScreen() instanceof TitleScreen titleScreen)) return;

        if (!Config.isFakeTitleScreenEnabled() || !Config.isHorrorEnabled()) return;

        // Only the flag is checked; the title, version and options stay as the last activation
        // left them.
        if (isFakeTitleActive) {
            renderFakeTitleScreen(event.getGuiGraphics(), titleScreen);
        }
    }

    private static void checkForTitleCorruption() {
        Minecraft minecraft = Minecraft.getInstance();

        // Get corruption level
        float corruptionLevel = 0.0f;
        int anomaliesCount = 0;

        // Without a player, estimateCorruptionFromTime supplies the value and the anomaly count
        // stays 0.
        if (minecraft.player != null) {
            HorrorProgress.HorrorProgressData progress =
                    HorrorProgress.getProgress(minecraft.player);
            corruptionLevel = progress.getCorruptionLevel();
            anomaliesCount = progress.getTotalAnomaliesExperienced();
        } else {
            // Estimate corruption from system time if no player
            corruptionLevel = estimateCorruptionFromTime();
        }

        // Increased probability with corruption
        long currentTime = System.currentTimeMillis();
        // chance = min(0.8, c * 0.6 + 0.1): c = 0 gives 0.1, c = 0.5 gives 0.4, and c = 1 gives
        // 0.7.
        float corruptionChance = Math.min(0.8f, corruptionLevel * 0.6f + 0.1f);

        // Prevent spamming (shorter cooldown with corruption)
        long timeSinceLastChange = currentTime - lastTitleChange;
        // interval = max(5000, 30000 * (1 - c)) ms: c = 0 gives 30 s, c = 0.5 gives 15 s, and any
        // c of about 0.834 or more gives the 5 s floor.
        long requiredInterval = Math.max(5000L, (long) (30000.0f * (1.0f - corruptionLevel))); // 5-30 seconds

        // The cooldown counts from the last activation, not the last check, so failed rolls do not
        // restart it.
        if (timeSinceLastChange > requiredInterval &&
                RANDOM.nextFloat() < corruptionChance) {

            activateFakeTitle(corruptionLevel, anomaliesCount);
            lastTitleChange = currentTime;
        }
    }

    private static void activateFakeTitle(float corruptionLevel, int anomaliesCount) {
        // Levels come from fixed thresholds, for example c = 0.75 gives level 3 and c = 0.15 gives
        // level 0.
        isFakeTitleActive = true;

        // Determine corruption level
        if (corruptionLevel >= 0.9f) {
            titleCorruptionLevel = 4; // Maximum horror
        } else if (corruptionLevel >= 0.7f) {
            titleCorruptionLevel = 3; // Strong horror
        } else if (corruptionLevel >= 0.4f) {
            titleCorruptionLevel = 2; // Medium horror
        } else if (corruptionLevel >= 0.2f) {
            titleCorruptionLevel = 1; // Light horror
        } else {
            titleCorruptionLevel = 0; // Very subtle horror
        }

        // Select corrupted content
        currentFakeTitle = CORRUPTED_TITLES[Math.min(titleCorruptionLevel * 2, CORRUPTED_TITLES.length - 1)];
        // Title and version both use index level * 2, clamped to the array end, so levels 0 to 4
        // pick entries 0, 2, 4, 6 and 8 of each.
        currentFakeVersion = CORRUPTED_VERSIONS[Math.min(titleCorruptionLevel * 2, CORRUPTED_VERSIONS.length - 1)];

        // The options row is indexed by level directly and clamped to the last row.
        if (titleCorruptionLevel < CORRUPTED_SINGLEPLAYER_OPTIONS.length) {
            fakeSingleplayerOptions = CORRUPTED_SINGLEPLAYER_OPTIONS[titleCorruptionLevel];
        } else {
            fakeSingleplayerOptions = CORRUPTED_SINGLEPLAYER_OPTIONS[CORRUPTED_SINGLEPLAYER_OPTIONS.length - 1];
        }

        // Deactivation timer (longer with higher corruption)
        scheduleDeactivation(corruptionLevel);
    }

    private static void scheduleDeactivation(float corruptionLevel) {
        // duration = 3000 + (0 to 4999) + c * 10000 ms; for example, c = 0.5 gives 8000 to 12999
        // ms.
        long duration = (long) (3000 + RANDOM.nextInt(5000) + (corruptionLevel * 10000)); // 3-18 seconds
        // Incremented before the thread starts, and each thread captures its own number to compare
        // later.
        int activation = ++activationCount;

        // A new thread per activation sleeps off the duration and then may clear the flag.
        new Thread(() -> {
            try {
                Thread.sleep(duration);
                // A later activation has its own timer
                if (activation == activationCount) {
                    isFakeTitleActive = false;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status; the flag then stays set until something else
                // clears it.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    /**
     * Runs after the title screen's own render, so the overlay covers the real menu, with the
     * translucent layer first and text on top.
     */
    private static void renderFakeTitleScreen(GuiGraphics graphics, TitleScreen titleScreen) {
        int screenWidth = titleScreen.width;
        int screenHeight = titleScreen.height;

        // Corruption overlay
        renderCorruptionOverlay(graphics, screenWidth, screenHeight);

        // Fake title
        renderFakeTitle(graphics, screenWidth, screenHeight);

        // Fake version
        renderFakeVersion(graphics, screenWidth, screenHeight);

        // Corrupted menu text
        renderCorruptedMenuText(graphics, screenWidth, screenHeight);
    }

    private static void renderCorruptionOverlay(GuiGraphics graphics,
                                                int width, int height) {
        // Semi-transparent black background
        int alpha = 100 + (titleCorruptionLevel * 30);
        // alpha = 100 + 30 * level, so 100 at level 0 up to 220 at level 4; shifted into the top
        // byte over RGB 0, it gives translucent black.
        graphics.fill(0, 0, width, height, (alpha << 24));

        // Random artifacts
        for (int i = 0; i < 200 + (titleCorruptionLevel * 100); i++) {
            // 200 + 100 * level random squares of 1 to 3 px per frame, so 200 at level 0 and 600
            // at level 4.
            int x = RANDOM.nextInt(width);
            int y = RANDOM.nextInt(height);
            int size = 1 + RANDOM.nextInt(3);
            int color = 0xFF000000 | RANDOM.nextInt(0xFFFFFF);

            graphics.fill(x, y, x + size, y + size, color);
        }
    }

    private static void renderFakeTitle(GuiGraphics graphics,
                                        int width, int height) {
        Minecraft minecraft = Minecraft.getInstance();

        // The title sits at a quarter of the height, with a shared jitter of -3..2 x and -2..1 y
        // per frame.
        int titleY = height / 4;

        // Title position corruption
        int offsetX = RANDOM.nextInt(6) - 3;
        int offsetY = RANDOM.nextInt(4) - 2;

        // Corrupted color
        int titleColor = getTitleColor();

        // Replicated render (horror effect)
        for (int i = 0; i < 3; i++) {
            // Each of the three copies adds its own jitter, so the overlapping copies blur into a
            // shaking title.
            int x = width / 2 + offsetX + (RANDOM.nextInt(6) - 3);
            int y = titleY + offsetY + (RANDOM.nextInt(4) - 2);

            graphics.drawCenteredString(minecraft.font,
                    currentFakeTitle, x, y, titleColor);
        }
    }

    private static void renderFakeVersion(GuiGraphics graphics,
                                          int width, int height) {
        Minecraft minecraft = Minecraft.getInstance();

        // The version lands at x 3..6 and y height-22..height-19, and its red-or-black colour is
        // flipped each frame.
        int versionX = 5 + RANDOM.nextInt(4) - 2;
        int versionY = height - 20 + RANDOM.nextInt(4) - 2;

        int versionColor = RANDOM.nextBoolean() ? 0xFFFF0000 : 0xFF000000;

        graphics.drawString(minecraft.font, currentFakeVersion,
                versionX, versionY, versionColor);
    }

    private static void renderCorruptedMenuText(GuiGraphics graphics,
                                                int width, int height) {
        // Null until the first activation, so nothing is drawn before then.
        if (fakeSingleplayerOptions == null) return;

        Minecraft minecraft = Minecraft.getInstance();

        // "Singleplayer" option
        int startY = height / 2 + 20;

        // Options are stacked 25 px apart from height/2 + 20, each with a small random offset.
        for (int i = 0; i < fakeSingleplayerOptions.length; i++) {
            String option = fakeSingleplayerOptions[i];

            // Menu button position
            int x = width / 2 + (RANDOM.nextInt(6) - 3);
            int y = startY + (i * 25) + RANDOM.nextInt(4) - 2;

            // Corrupted color
            int textColor = getMenuTextColor(i);

            graphics.drawCenteredString(minecraft.font, option, x, y, textColor);
        }

        // Warning if high corruption
        if (titleCorruptionLevel >= 3) {
            // The warning is re-picked each frame at level 3 and above, so it flickers among the
            // four texts.
            String[] warnings = {
                    "THE GAME IS ENDING",
                    "SAVE FILE CORRUPTED",
                    "NO ESCAPE AVAILABLE",
                    "DELETION IMMINENT"
            };

            String warning = warnings[RANDOM.nextInt(warnings.length)];
            graphics.drawCenteredString(minecraft.font, warning,
                    width / 2, height - 50, 0xFFFF0000);
        }
    }

    private static int getTitleColor() {
        // Maps each level 0 to 4 to its own fixed opaque colour.
        return switch (titleCorruptionLevel) {
            case 0 -> 0xFFFFFF00; // Yellow
            case 1 -> 0xFFFF8800; // Orange
            case 2 -> 0xFFFF4400; // Red-orange
            case 3 -> 0xFFFF0000; // Bright red
            case 4 -> 0xFF800080; // Purple
            default -> 0xFFFFFFFF; // White
        };
    }

    private static int getMenuTextColor(int index) {
        // Increasing corruption
        if (titleCorruptionLevel >= 4) return (RANDOM.nextInt(0xFFFFFF) | 0xFF000000);
        if (titleCorruptionLevel >= 2) return 0xFFFF0000;
        return 0xFFFFFFFF;
    }

    private static float estimateCorruptionFromTime() {
        // Seconds since the epoch mod 10000, divided by 10000, climbs from 0 to 0.9999 over about
        // 2.8 hours and then wraps; a count ending in 2500 gives 0.25.
        long currentTime = System.currentTimeMillis() / 1000;
        return Math.min(1.0f, (currentTime % 10000) / 10000.0f);
    }

    // Public API
    public static void forceActivateFakeTitle(float corruptionLevel) {
        // Skips the config checks, the cooldown and the chance roll, and leaves lastTitleChange
        // unchanged.
        activateFakeTitle(corruptionLevel, (int) (corruptionLevel * 100));
    }

    public static void deactivateFakeTitle() {
        // Clears the flag only; the chosen texts and level stay in place for the next activation.
        isFakeTitleActive = false;
    }

    public static boolean isFakeTitleActive() {
        return isFakeTitleActive;
    }
}
