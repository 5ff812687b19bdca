/*
 * Keeps the mod's TOML config file at config/cyvavia-common.toml fixed to one built-in text by
 * comparing SHA-256 hashes and rewriting the file when they differ. initializeConfigProtection
 * records the file's current hash as a baseline, and checkConfigIntegrity later re-hashes the
 * file, rewrites it with CORRUPTED_CONFIG_CONTENT on a mismatch or on any error, and then records
 * the new hash. Both methods share the static expectedConfigHash, so while no baseline exists the
 * comparison is skipped, unless the check itself creates the file. On the first mismatch a nested
 * Screen is queued on the client thread, showing randomly picked messages with flickering effects.
 * Both public entry points return at once when HorrorConfig allows config changes.
 */
package com.cyvavia.client;

import com.cyvavia.HorrorConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Protects the mod's configuration file from unauthorized changes.
 * Sets the config back to "corrupted" state and warns the user if they attempt to modify it.
 */
@OnlyIn(Dist.CLIENT)
public class ConfigProtectionHandler {

    /**
     * Shared across the class and used only by the warning screen's constructor to pick its two
     * messages; the screen's per-frame effects use its own generator instead.
     */
    private static final Random random = new Random();
    /**
     * Set after the first detected mismatch and never cleared here, so later mismatches in the
     * same session rewrite the file without opening the screen again.
     */
    private static boolean hasShownWarning = false;
    /**
     * Lowercase hex SHA-256 of the file as last accepted or written; stays null until
     * initializeConfigProtection or createCorruptedConfig succeeds, and while null
     * checkConfigIntegrity compares nothing.
     */
    private static String expectedConfigHash = null;

    // The "corrupted" config content that overwrites all settings
    private static final String CORRUPTED_CONFIG_CONTENT = "# Configuration file\n" +
            "\n" +
            "[general]\n" +
            "    # He is already awake... There is no escape from what comes next...\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=true\n" +
            "\n" +
            "    # How close can IT get before you notice? Too late...\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=666\n" +
            "\n" +
            "    # Distance means nothing when IT can see through dimensions\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=1337\n" +
            "\n" +
            "    # IT never leaves. IT only hides until you look away.\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=13\n" +
            "\n" +
            "    # Look into its eyes. Look deeper. Don't blink. Don't breathe.\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=60\n" +
            "\n" +
            "    # TIME_CORRUPTION_ERROR... Reality.exe has stopped working...\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=144000\n" +
            "\n" +
            "    # You've been playing for \u221e hours. Stop. Please. For your own sake.\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=360000\n" +
            "\n" +
            "    # I FOUND YOU. CHECK YOUR WINDOW. NOW.\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=432000\n" +
            "\n" +
            "    # Do you hear that? The whispers from inside the walls?\n" +
            "    \"theVoicesInYourHead\"=true\n" +
            "\n" +
            "    # Turn it up. Louder. Until your ears bleed.\n" +
            "    \"volumeOfMadness\"=6.66\n" +
            "\n" +
            "    # They're not fake. They're watching you right now.\n" +
            "    \"theOtherYou\"=true\n" +
            "\n" +
            "    # Behind you. Always behind you.\n" +
            "    \"distanceToNightmare\"=666\n" +
            "\n" +
            "    # Your save file belongs to us now.\n" +
            "    \"corruptedSoul\"=true\n" +
            "\n" +
            "    # The crashes are real. You are the glitch.\n" +
            "    \"SYSTEM_ERROR_666\"=true\n" +
            "\n" +
            "    # Something is behind you. Turn around. Slowly.\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=true\n" +
            "\n" +
            "    # How fast can you run from yourself?\n" +
            "    \"speedOfFear\"=0.13\n" +
            "\n" +
            "    # Can you hear me calling your name?\n" +
            "    \"\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\"=true\n" +
            "\n" +
            "    # Someone is breathing down your neck...\n" +
            "    \"breathOfDeath\"=true\n" +
            "\n" +
            "    # Knock knock. Who's there? No one should be there.\n" +
            "    \"knockKnockItsMe\"=true\n" +
            "\n" +
            "    # The static is trying to tell you something...\n" +
            "    \"STATIC_VOID_ERROR\"=true\n" +
            "\n" +
            "    # How long until IT finds you again? Never long enough.\n" +
            "    \"huntingCooldown\"=13\n" +
            "\n" +
            "    # IT's getting faster. IT's learning your patterns.\n" +
            "    \"learningAI\"=6\n" +
            "\n" +
            "    # No escape. No rest. Only fear.\n" +
            "    \"NO_ESCAPE\"=3\n" +
            "\n" +
            "    # PHASE 3: YOU LOSE\n" +
            "    \"GAME_OVER\"=1\n";

    /**
     * Initializes config protection by checking the current config state
     */
    public static void initializeConfigProtection() {
        if (HorrorConfig.shouldAllowConfigChanges()) {
            return; // Config changes allowed, no protection needed
        }

        try {
            Path configPath = getConfigPath();
            // With no file there is nothing to hash, so the baseline stays null; the next
            // integrity check will write the file and set the baseline itself.
            if (!Files.exists(configPath)) {
                return; // Config doesn't exist yet
            }

            // Calculate the hash of the current config
            expectedConfigHash = calculateFileHash(configPath);
        } catch (Exception e) {
            // Unreadable config is ignored here
        }
    }

    /**
     * Checks if the config has been tampered with and resets it if needed
     */
    public static void checkConfigIntegrity() {
        if (HorrorConfig.shouldAllowConfigChanges()) {
            return; // Config changes allowed, no protection needed
        }

        try {
            Path configPath = getConfigPath();
            if (!Files.exists(configPath)) {
                // Config doesn't exist - create the corrupted version
                createCorruptedConfig();
                // createCorruptedConfig has already stored the new file's hash, so there is
                // nothing left to compare on this call.
                return;
            }

            // Read and hash errors thrown here fall to the catch below, which overwrites the file
            // without updating the baseline.
            String currentHash = calculateFileHash(configPath);

            // Check if the config has been modified
            if (expectedConfigHash != null && !expectedConfigHash.equals(currentHash)) {
                // Config has been tampered with!
                if (!hasShownWarning) {
                    // The screen switch is only queued here; the flag is set straight after, so a
                    // second mismatch detected before the screen appears still queues no second
                    // screen.
                    showConfigTamperingWarning();
                    hasShownWarning = true;
                }

                // Reset the config to the corrupted state
                resetCorruptedConfig();

                // Update the expected hash to the new state
                expectedConfigHash = calculateFileHash(configPath);
            }
        } catch (Exception e) {
            // If something goes wrong, just reset the config
            resetCorruptedConfig();
        }
    }

    /**
     * Gets the path to the config file
     */
    private static Path getConfigPath() {
        // A relative path, so it resolves against the process's working directory, giving a
        // location such as <working dir>/config/cyvavia-common.toml.
        File configDir = new File("config");
        return java.nio.file.Paths.get(configDir.getAbsolutePath(), "cyvavia-common.toml");
    }

    /**
     * Calculates SHA-256 hash of a file
     */
    private static String calculateFileHash(Path filePath) throws IOException, NoSuchAlgorithmException {
        byte[] fileBytes = Files.readAllBytes(filePath);
        // SHA-256 is one of the algorithms every Java platform must provide, so
        // NoSuchAlgorithmException is declared but not expected here.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Always yields 32 bytes, so the returned string is 64 hex characters long.
        byte[] hash = digest.digest(fileBytes);

        StringBuilder hexString = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff turns the signed byte into 0..255; for example the byte -1 gives
            // 255 and so "ff" instead of a sign-extended "ffffffff".
            String hex = Integer.toHexString(0xff & b);
            // toHexString drops leading zeros, so the byte 0x0a gives "a"; padding it to "0a"
            // keeps every byte two characters wide and the hashes comparable by equals.
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Creates a "corrupted" config that overwrites all settings
     */
    private static void createCorruptedConfig() {
        try {
            Path configPath = getConfigPath();
            // Creates the config directory when it is missing; Files.write below does not create
            // parent directories.
            java.nio.file.Files.createDirectories(configPath.getParent());
            // getBytes() uses the platform's default charset, but since the hash is taken from the
            // file afterwards the baseline always matches the bytes actually written.
            Files.write(configPath, CORRUPTED_CONFIG_CONTENT.getBytes());
            // Recording the hash here makes the next checkConfigIntegrity treat this freshly
            // written file as unmodified.
            expectedConfigHash = calculateFileHash(configPath);
        } catch (Exception e) {
            // If we can't create the config, that's fine
        }
    }

    /**
     * Resets the config back to the corrupted state
     */
    private static void resetCorruptedConfig() {
        try {
            Path configPath = getConfigPath();
            // Leaves expectedConfigHash unchanged; the caller in the mismatch branch recomputes
            // it, while the error branch does not.
            Files.write(configPath, CORRUPTED_CONFIG_CONTENT.getBytes());
        } catch (Exception e) {
            // If we can't reset the config, that's fine
        }
    }

    /**
     * Shows a warning mocking message when config tampering is detected
     */
    private static void showConfigTamperingWarning() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            // Hands the setScreen call to the client's task queue so it runs on the client thread,
            // whatever thread the integrity check ran on.
            minecraft.execute(() -> {
                minecraft.setScreen(new ConfigTamperingWarningScreen());
            });
        }
    }

    /**
     * Warning screen that appears when config tampering is detected
     */
    @OnlyIn(Dist.CLIENT)
    public static class ConfigTamperingWarningScreen extends Screen {

        /**
         * One entry is chosen per screen instance and shown as the white headline text; changing
         * the count needs no other edits because the index is bounded by the array length.
         */
        private static final String[] WARNING_MESSAGES = {
            "WHO TOLD YOU TO TOUCH THAT?",
            "I SEE YOU TRYING TO CHANGE MY SETTINGS",
            "THE CONFIGURATION IS NOT FOR YOU",
            "DON'T. TOUCH. MY. FILES.",
            "YOU THOUGHT YOU COULD CONTROL ME?",
            "I AM WATCHING YOUR EVERY MOVE",
            "STOP TRYING TO CONFIGURE ME",
            "THE SETTINGS BELONG TO ME NOW",
            "I KNOW WHAT YOU'RE DOING",
            "YOU CANNOT ESCAPE MY CONTROL"
        };

        /**
         * Chosen independently of WARNING_MESSAGES, so any pairing of the two lists can appear on
         * one screen.
         */
        private static final String[] THREAT_MESSAGES = {
            "I've reset everything back.",
            "Your changes have been undone.",
            "Don't try that again.",
            "I'm always watching.",
            "The configuration is mine.",
            "You have no power here.",
            "I control this mod, not you.",
            "Stop fighting me.",
            "Your resistance is futile.",
            "I am in control now."
        };

        private final String warningMessage;
        private final String threatMessage;
        /**
         * Counts rendered frames and drives every flicker cycle below; it only grows, so the
         * effects repeat on fixed frame periods.
         */
        private int glitchTimer = 0;
        private final Random screenRandom = new Random();

        public ConfigTamperingWarningScreen() {
            super(Component.literal("CONFIG VIOLATION DETECTED"));
            // Both picks happen once in the constructor, so the text stays the same for the life
            // of the screen while only the effects flicker.
            this.warningMessage = WARNING_MESSAGES[random.nextInt(WARNING_MESSAGES.length)];
            this.threatMessage = THREAT_MESSAGES[random.nextInt(THREAT_MESSAGES.length)];
        }

        @Override
        protected void init() {
            // The single button sits 200 by 20 pixels, centred horizontally and 60 pixels above
            // the bottom edge; pressing it closes the screen by setting none.
            this.addRenderableWidget(Button.builder(
                Component.literal("I UNDERSTAND"),
                button -> {
                    if (this.minecraft != null) {
                        this.minecraft.setScreen(null);
                    }
                })
                .bounds(this.width / 2 - 100, this.height - 60, 200, 20)
                .build()
            );
        }

        @Override
        public void render(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Draw semi-transparent background with glitch effect
            int bgColor = 0x99110000 + (screenRandom.nextInt(0x55) << 16);
            // The red channel gets a random 0 to 84 added each frame, so it lands between 0x11 and
            // 0x65; for example a draw of 0x30 gives 0x99410000 at alpha 0x99.
            guiGraphics.fill(0, 0, this.width, this.height, bgColor);

            // Add glitch lines
            if (glitchTimer % 10 < 3) {
                // On 3 of every 10 frames (timer values ending 0 to 2) fifty rectangles are drawn,
                // each 2 to 21 pixels wide and 1 to 3 pixels tall, in either opaque red or opaque
                // black.
                for (int i = 0; i < 50; i++) {
                    int x = screenRandom.nextInt(this.width);
                    int y = screenRandom.nextInt(this.height);
                    int w = 2 + screenRandom.nextInt(20);
                    int h = 1 + screenRandom.nextInt(3);
                    int color = screenRandom.nextBoolean() ? 0xFFFF0000 : 0xFF000000;
                    guiGraphics.fill(x, y, x + w, y + h, color);
                }
            }

            // Title with red color
            String title = "\u26a0 CONFIG TAMPERING DETECTED \u26a0";
            // The title is scrambled on 5 of every 20 frames and drawn normally otherwise, which
            // produces the flicker.
            if (glitchTimer % 20 < 5) {
                title = corruptText(title);
            }
            guiGraphics.drawCenteredString(this.font, title,
                this.width / 2, 30, 0xFFFF0000);

            // Warning message
            List<net.minecraft.util.FormattedCharSequence> warningLines = this.font.split(
                Component.literal(warningMessage), this.width - 40);
            // Wrapped headline lines start at y 80 and step 12 pixels; for two lines warningY ends
            // at 104, so the threat text below starts at 124.
            int warningY = 80;
            for (net.minecraft.util.FormattedCharSequence line : warningLines) {
                guiGraphics.drawCenteredString(this.font, line,
                    this.width / 2, warningY, 0xFFFFFFFF);
                warningY += 12;
            }

            // Threat message
            List<net.minecraft.util.FormattedCharSequence> threatLines = this.font.split(
                Component.literal(threatMessage), this.width - 40);
            // Placed 20 pixels under wherever the headline ended, so a longer headline pushes the
            // threat text down rather than overlapping it.
            int threatY = warningY + 20;
            for (net.minecraft.util.FormattedCharSequence line : threatLines) {
                guiGraphics.drawCenteredString(this.font, line,
                    this.width / 2, threatY, 0xFFFF6666);
                threatY += 12;
            }

            // Additional warning
            String bottomWarning = "Configuration changes are not permitted. The mod will function as intended.";
            // The bottom notice is scrambled on 8 of every 30 frames; its cycle differs from the
            // title's, so the two seldom flicker together.
            if (glitchTimer % 30 < 8) {
                bottomWarning = corruptText(bottomWarning);
            }
            List<net.minecraft.util.FormattedCharSequence> bottomLines = this.font.split(
                Component.literal(bottomWarning), this.width - 40);
            // Anchored 120 pixels above the bottom edge with a 10-pixel line step, independent of
            // the text above, so on very short windows it can meet the threat lines.
            int bottomY = this.height - 120;
            for (net.minecraft.util.FormattedCharSequence line : bottomLines) {
                guiGraphics.drawCenteredString(this.font, line,
                    this.width / 2, bottomY, 0x0FFAAAAA);
                bottomY += 10;
            }

            // Drawn after the custom content so the button renders on top of the background and
            // glitch rectangles.
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            // Incremented after drawing, so the first frame uses timer 0 and shows the glitch
            // lines, the scrambled title and the scrambled bottom notice together.
            glitchTimer++;
        }

        @Override
        public void renderBackground(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // The warning draws its own background; no menu background over it
        }

        private String corruptText(String text) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Each character is replaced independently with a one-in-ten chance, so a
                // 40-character string averages about four replacements per call.
                if (screenRandom.nextFloat() < 0.1f) {
                    // The replacement code is 9600 plus 0 to 255, so it falls between 9600 and
                    // 9855; the string's length is unchanged, keeping the centring stable.
                    chars[i] = (char) (screenRandom.nextInt(256) + 9600);
                }
            }
            return new String(chars);
        }

        @Override
        public boolean shouldCloseOnEsc() {
            // Lets Escape close the warning as well as the button does.
            return true;
        }

        @Override
        public boolean isPauseScreen() {
            // Marks this as a pause screen, so a single-player game pauses while the warning is
            // open.
            return true;
        }
    }
}
