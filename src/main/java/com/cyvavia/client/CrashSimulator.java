package com.cyvavia.client;

import com.cyvavia.Config;
import com.cyvavia.HorrorConfig;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Simulates fake game crashes as a jumpscare mechanic.
 * Shows a convincing crash screen, then sends the player to the main menu.
 */
@OnlyIn(Dist.CLIENT)
public class CrashSimulator {

    private static final Random random = new Random();
    /**
     * Keyed by player UUID and holding the world game time, in ticks, of the last fake crash.
     */
    private static final Map<UUID, Long> lastCrashTime = new ConcurrentHashMap<>();

    // Crash messages (rotated)
    private static final String[] CRASH_MESSAGES = {
        "You shouldn't be here...",
        "I can see you through the screen",
        "The game knows what you did",
        "Error 666: Entity not found... but it found you",
        "Memory corruption detected in sector: YOUR_SOUL",
        "Fatal exception: Player.fear overflow",
        "Segmentation fault: Reality.exe has stopped working",
        "Stack overflow in dimension: THE_VOID",
        "Access violation: You are not supposed to be alive",
        "Null pointer exception: Hope.exe",
        "Buffer overflow: Sanity levels exceeded maximum capacity",
        "Invalid memory access: Dreams leaked into reality",
        "Assertion failed: Player.isAlone() returned false",
        "Runtime error: Time.exe corrupted by unknown entity",
        "Exception in thread 'Reality': You.are.being.watched"
    };

    // Technical details to show
    private static final String[] TECHNICAL_DETAILS = {
        "at com.cyvavia.entity.WatcherEntity.findPlayer(WatcherEntity.java:666)",
        "at net.minecraft.client.renderer.PlayerRenderer.renderShadow(PlayerRenderer.java:404)",
        "at com.cyvavia.system.RealityHandler.corruptMemory(RealityHandler.java:13)",
        "at java.lang.Thread.sleep(Thread.java:\u221e)",
        "at com.cyvavia.HorrorProgress.calculateFear(HorrorProgress.java:???)",
        "at net.minecraft.world.level.Level.getEntitiesBehindYou(Level.java:0)",
        "Caused by: com.cyvavia.EntityNotFoundException: Player not alone",
        "at com.cyvavia.entity.ShadowFollower.trackTarget(Unknown Source)",
        "at com.cyvavia.system.TimeManipulationHandler.freeze3AM(TimeManipulationHandler.java:666)",
        "at net.minecraft.client.Minecraft.youCannotEscape(Minecraft.java:NaN)"
    };

    /**
     * While set, every check returns early until dismissFakeCrash or cleanup clears it.
     */
    private static boolean isShowingFakeCrash = false;
    private static FakeCrashScreen currentCrashScreen = null;

    /**
     * Check if a fake crash should be triggered for the local player.
     * Extremely rare.
     */
    public static void checkAndTriggerFakeCrash() {
        if (!Config.areFakeCrashesEnabled() || !Config.isHorrorEnabled() || isShowingFakeCrash) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        if (player == null) {
            return;
        }

        UUID playerId = player.getUUID();
        long gameTime = player.level().getGameTime();
        // With no entry the cooldown counts from game time 0, so a fresh world cannot trigger
        // before the first cooldown passes.
        long lastCrash = lastCrashTime.getOrDefault(playerId, 0L);
        // A smaller game time than the stored one, for example in another world, gives a negative
        // gap that keeps the cooldown active.
        long timeSinceLastCrash = gameTime - lastCrash;

        // Estimate phase using gameTime as a proxy
        int estimatedPhase = estimatePlayerPhase(gameTime);

        // Apply horror frequency multiplier
        float multiplier = HorrorConfig.getFakeCrashChanceMultiplier();
        if (multiplier <= 0.0f) {
            return; // No fake crashes when frequency is 0
        }

        // Cooldown between crashes, in game ticks
        long baseCooldown;
        switch (estimatedPhase) {
            case 0: baseCooldown = 120000; break;
            case 1: baseCooldown = 60000; break;
            case 2: baseCooldown = 30000; break;
            case 3: baseCooldown = 18000; break;
            default: baseCooldown = 120000; break;
        }

        // Adjust cooldown by multiplier (higher multiplier = shorter cooldown)
        long cooldownTicks = (long)(baseCooldown / Math.max(0.1f, multiplier));

        // Check cooldown
        if (timeSinceLastCrash < cooldownTicks) {
            return;
        }

        // Phase-based base chances per check
        float baseChance;
        switch (estimatedPhase) {
            case 0:
                baseChance = 0.00005f;
                break;
            case 1:
                baseChance = 0.0001f;
                break;
            case 2:
                baseChance = 0.0002f;
                break;
            case 3:
                baseChance = 0.0005f;
                break;
            default:
                baseChance = 0.00005f;
                break;
        }

        // Apply horror frequency multiplier
        float chance = baseChance * multiplier;

        // Chance per call: phase 3 at multiplier 2 gives 0.001.
        if (random.nextFloat() < chance) {
            triggerFakeCrash(player.getName().getString(), estimatedPhase);
            // The cooldown timestamp is recorded only when a crash actually fires.
            lastCrashTime.put(playerId, gameTime);
        }
    }

    /**
     * Trigger a fake crash screen.
     */
    private static void triggerFakeCrash(String playerName, int phase) {
        // Set before scheduling so checks made before the screen appears return early.
        isShowingFakeCrash = true;

        // Generate crash message
        String crashMessage = CRASH_MESSAGES[random.nextInt(CRASH_MESSAGES.length)];

        // Optionally personalize with player name
        if (Config.isUsernameHorrorEnabled() && random.nextFloat() < 0.4f) {
            String[] personalized = {
                playerName + ", you can't escape this",
                "Hello, " + playerName + ". I've been waiting.",
                playerName + ", close the game. NOW.",
                "Error: " + playerName + " is not supposed to be here",
                playerName + ", I can see you through your camera"
            };
            crashMessage = personalized[random.nextInt(personalized.length)];
        }

        // Create fake crash screen
        currentCrashScreen = new FakeCrashScreen(crashMessage, phase);

        // Trigger on main thread
        Minecraft.getInstance().execute(() -> {
            try {
                // The 100 to 599 ms delay runs inside the scheduled task. If it is interrupted,
                // the screen is never shown but the flag stays set.
                Thread.sleep(100 + random.nextInt(500));
                showFakeCrashScreen();
            } catch (InterruptedException e) {
                // Ignore
            }
        });
    }

    /**
     * Show the fake crash screen.
     */
    private static void showFakeCrashScreen() {
        Minecraft minecraft = Minecraft.getInstance();

        // Pause game
        if (!minecraft.isPaused() && minecraft.level != null) {
            minecraft.pauseGame(false);
        }

        // Show custom screen
        minecraft.setScreen(currentCrashScreen);
    }

    /**
     * Estimate player's fear phase based on game time.
     */
    private static int estimatePlayerPhase(long gameTimeTicks) {
        // Very rough estimate; thresholds are in game ticks
        if (gameTimeTicks > 3600000) return 3;
        if (gameTimeTicks > 1800000) return 2;
        if (gameTimeTicks > 720000) return 1;
        return 0; // Early game
    }

    /**
     * Forcibly dismiss the fake crash and return to main menu.
     */
    public static void dismissFakeCrash() {
        if (isShowingFakeCrash) {
            // Cleared before the delayed task runs, so a new fake crash could be checked before
            // the disconnect happens.
            isShowingFakeCrash = false;
            currentCrashScreen = null;

            // Disconnect from world and go to title
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.execute(() -> {
                try {
                    // Waits one second, leaves the world if there is one, then always opens the
                    // title screen.
                    Thread.sleep(1000);
                    if (minecraft.level != null) {
                        minecraft.level.disconnect();
                    }
                    minecraft.setScreen(new TitleScreen());
                } catch (InterruptedException e) {
                    // Ignore
                }
            });
        }
    }

    /**
     * Check if currently showing fake crash.
     */
    public static boolean isCurrentlyShowingFakeCrash() {
        return isShowingFakeCrash;
    }

    /**
     * Generate random technical details for the crash.
     */
    public static String generateTechnicalDetails(int phase) {
        StringBuilder details = new StringBuilder();

        details.append("java.lang.RuntimeException: ")
            .append(CRASH_MESSAGES[random.nextInt(CRASH_MESSAGES.length)])
            .append("\n");

        // Draws 3 to 7 frames, and the same frame may repeat.
        int lines = 3 + random.nextInt(5);
        for (int i = 0; i < lines; i++) {
            details.append("\t")
                .append(TECHNICAL_DETAILS[random.nextInt(TECHNICAL_DETAILS.length)])
                .append("\n");
        }

        // Add a fake memory dump
        if (phase >= 2) {
            details.append("\nMemory dump:\n");
            // toHexString is unpadded, so addresses vary in length. Negative ints show as eight
            // hex digits.
            details.append("0x").append(Integer.toHexString(random.nextInt())).append(": HE IS WATCHING\n");
            details.append("0x").append(Integer.toHexString(random.nextInt())).append(": YOU CANNOT HIDE\n");
        }

        // Phase tiers add up: phase 3 gets the memory dump and this block.
        if (phase >= 3) {
            details.append("\nSystem state: CORRUPTED\n");
            details.append("Last known coordinates: EVERYWHERE\n");
            details.append("Player status: FOUND\n");
        }

        return details.toString();
    }

    /**
     * Clean up data.
     */
    public static void cleanup() {
        isShowingFakeCrash = false;
        currentCrashScreen = null;
        // Clearing the cooldowns makes the next check treat every player as never crashed.
        lastCrashTime.clear();
    }
}
