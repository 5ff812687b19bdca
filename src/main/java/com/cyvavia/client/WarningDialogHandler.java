/*
 * Shows fake operating-system warning dialogs drawn over whatever Minecraft screen is open on the
 * client, as a horror effect. When a screen opens, onScreenOpen may call scheduleWarning, which
 * builds one RealisticWarningDialog and stores it in static fields. The render and mouse-press
 * screen events then forward to that dialog while it is showing. The dialog clears the shared
 * state through dismissWarning when it closes itself, and the event handlers do the same when a
 * call throws. At most one dialog exists at a time, and opening another is further limited by a
 * chance roll and a real-time cooldown.
 */
package com.cyvavia.client;

import com.cyvavia.HorrorConfig;
import com.cyvavia.ModSounds;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class WarningDialogHandler {

    /**
     * One generator shared by the handler and every dialog, for the trigger roll, the sound pitch
     * and all per-frame randomness.
     */
    private static final Random RANDOM = new Random();
    /**
     * The event handlers only touch currentDialog while this is true; scheduleWarning sets it and
     * dismissWarning clears it, always together with currentDialog.
     */
    private static boolean showingWarning = false;
    private static RealisticWarningDialog currentDialog = null;
    /**
     * Wall-clock millis of the last scheduled warning, compared against the cooldown in
     * onScreenOpen.
     */
    private static long lastWarningTime = 0;
    /**
     * Wall-clock millis of the last static sound, so the sound plays at most once per 120000 ms
     * even when warnings come more often.
     */
    private static long lastStaticTime = 0;

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        // A multiplier of zero or below turns the feature off entirely. Larger values raise the
        // chance and shorten the cooldown.
        float frequencyMultiplier = HorrorConfig.getWarningDialogChanceMultiplier();

        if (frequencyMultiplier <= 0) return;
        Minecraft minecraft = Minecraft.getInstance();
        // Screens such as the title menu open with no player or level, so no warning can start
        // outside a world.
        if (minecraft.player == null || minecraft.player.level() == null) return;

        long gameTime = minecraft.player.level().getGameTime();

        // Game time is counted in ticks of the world. Below 360000 no warning is ever rolled, so
        // phase 0 only covers 360000 to 720000.
        if (gameTime < 360000) return;

        int estimatedPhase = estimatePlayerPhase(gameTime);

        // Base chance per screen opening. For example, phase 2 with multiplier 1.5 gives 0.01 *
        // 1.5 = 0.015, about one in 67 openings.
        float phaseChance = switch (estimatedPhase) {
            case 0 -> 0.002f;
            case 1 -> 0.005f;
            case 2 -> 0.01f;
            case 3 -> 0.02f;
            default -> 0.002f;
        };

        float chance = phaseChance * frequencyMultiplier;

        long baseCooldown = 30000;
        // The floor of 0.1 caps the cooldown. Multiplier 1 gives 30000 ms, multiplier 2 gives
        // 15000 ms, and multiplier 0.05 is treated as 0.1, giving 300000 ms.
        long cooldown = (long)(baseCooldown / Math.max(0.1f, frequencyMultiplier));

        // Both the random roll and the cooldown must pass. lastWarningTime only moves forward when
        // scheduleWarning actually creates a dialog.
        if (RANDOM.nextFloat() < chance && System.currentTimeMillis() - lastWarningTime > cooldown) {
            scheduleWarning();
        }
    }

    /**
     * Maps world game time to an intensity tier from 0 to 3 using strict greater-than thresholds,
     * so exactly 720000 is still tier 0.
     */
    private static int estimatePlayerPhase(long gameTime) {
        if (gameTime > 3600000) return 3;
        if (gameTime > 1800000) return 2;
        if (gameTime > 720000) return 1;
        return 0;
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // Runs after the open screen has drawn, so the dialog is painted on top of it each frame.
        if (showingWarning && currentDialog != null && event != null && event.getGuiGraphics() != null) {
            try {
                currentDialog.render(event.getGuiGraphics(), event.getMouseX(), event.getMouseY(), event.getPartialTick());
            } catch (Exception e) {
                // Any exception while drawing, such as a malformed translation format string,
                // drops the dialog instead of failing on every later frame.
                dismissWarning();
            }
        }
    }

    @SubscribeEvent
    public static void onScreenClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (showingWarning && currentDialog != null && event != null) {
            try {
                // A true result cancels the event, so the screen underneath never receives that
                // click. A false result lets it through.
                if (currentDialog.mouseClicked(event.getMouseX(), event.getMouseY(), event.getButton())) {
                    event.setCanceled(true);
                }
            } catch (Exception e) {
                dismissWarning();
            }
        }
    }

    /**
     * Public, so other code can show a dialog without the chance and cooldown checks in
     * onScreenOpen. It still does nothing while a dialog is already showing.
     */
    public static void scheduleWarning() {
        if (!showingWarning) {
            try {
                currentDialog = new RealisticWarningDialog();
                showingWarning = true;
                // Set before the sound attempt, so the cooldown starts even if the player check
                // below fails.
                lastWarningTime = System.currentTimeMillis();

                Minecraft minecraft = Minecraft.getInstance();
                // The player check only gates the sound. The dialog stays scheduled either way.
                if (minecraft != null && minecraft.player != null && !minecraft.player.isRemoved()) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastStaticTime >= 120000) {
                        // Volume 0.3 with a random pitch between 0.8 and 1.2.
                        minecraft.player.playSound(ModSounds.STATIC.get(), 0.3f, 0.8f + RANDOM.nextFloat() * 0.4f);
                        lastStaticTime = currentTime;
                    }
                }
            } catch (Exception e) {
                // Rolls back to the idle state if building the dialog or playing the sound throws.
                showingWarning = false;
                currentDialog = null;
            }
        }
    }

    /**
     * Shared reset used by the dialog's own dismiss and by both event handlers' error paths. After
     * this the handlers stop forwarding events.
     */
    public static void dismissWarning() {
        showingWarning = false;
        currentDialog = null;
    }

    /**
     * One randomly chosen fake alert. Its render method is called once per frame and holds
     * animation state that advances with wall-clock time and with each call. It closes itself
     * after a timeout or a lucky click.
     */
    public static class RealisticWarningDialog {

        private final WarningType warningType;
        private final long creationTime;
        /**
         * Read from the JVM's user.name property, falling back to "User", and inserted into the
         * antivirus file line.
         */
        private final String username;

        /**
         * Guards render and mouseClicked on this instance even if something still holds a
         * reference after dismissWarning cleared the static one.
         */
        private boolean dismissed = false;

        /**
         * Percentage shown on the blue-screen variant. It stays between 0 and 99 through
         * updateFakeProgress.
         */
        private int fakeProgress = 0;
        private long lastProgressUpdate = 0;
        private boolean progressStalled = false;

        /**
         * Offset applied to all buttons at once. It stays until the mouse comes near again after
         * at least 500 ms.
         */
        private int buttonDodgeX = 0;
        private int buttonDodgeY = 0;
        private long lastDodgeTime = 0;

        /**
         * Suffix from 1 to 10 for the hostile.dismiss translation key. It is 0 until the first
         * button draw and re-rolled every 2000 ms.
         */
        private int hostileButtonIndex = 0;
        private long lastHostileChange = 0;

        private float scanLinePosition = 0;
        /**
         * Fifty RGB colours for the glitch blocks. Each slot is paired with an expiry time in
         * corruptionTimers at the same index.
         */
        private int[] pixelCorruption = new int[50];
        private long[] corruptionTimers = new long[50];
        private float colorChannelOffset = 0;
        /**
         * Only the antivirus variant reads the tearing flag and offset.
         */
        private boolean screenTearing = false;
        private int tearOffset = 0;

        private enum WarningType {
            BSOD(),
            ANTIVIRUS(),
            MEMORY_ERROR(),
            DISK_FAILURE(),
            SECURITY_BREACH(),
            UNKNOWN_PROCESS(),
            REGISTRY_CORRUPT(),
            HARDWARE_FAILURE()
        }

        public RealisticWarningDialog() {
            // Picks uniformly among the eight warning types.
            this.warningType = WarningType.values()[RANDOM.nextInt(WarningType.values().length)];
            this.creationTime = System.currentTimeMillis();
            this.username = System.getProperty("user.name", "User");
            // Progress and hostile-label timers start at creation, so their first change happens
            // 1000 ms and 2000 ms after the dialog appears.
            this.lastProgressUpdate = creationTime;
            this.lastHostileChange = creationTime;

            // Initialize corruption system
            for (int i = 0; i < pixelCorruption.length; i++) {
                // Initial colours are 24-bit RGB below 0xFFFFFF. Alpha is added when drawing, and
                // the first refresh of each slot happens within 5000 ms.
                pixelCorruption[i] = RANDOM.nextInt(0xFFFFFF);
                corruptionTimers[i] = creationTime + RANDOM.nextInt(5000);
            }
        }

        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (dismissed || graphics == null) return;

            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null) return; // Additional null safety check

            Screen screen = minecraft.screen;
            if (screen == null) return;

            long currentTime = System.currentTimeMillis();
            // Seconds since creation, which drive the sine-based pulse and colour offset.
            float timeSeconds = (currentTime - creationTime) / 1000.0f;

            // State is updated before drawing, so the scan line and tearing used below already
            // reflect this frame.
            updateVisualCorruption(currentTime, timeSeconds);

            // The corruption layer is drawn first, and the dialog body is painted over it.
            renderScreenCorruption(graphics, screen, timeSeconds);

            switch (warningType) {
                case BSOD -> renderBSOD(graphics, screen, timeSeconds);
                case ANTIVIRUS -> renderAntivirusAlert(graphics, screen, mouseX, mouseY, timeSeconds);
                case MEMORY_ERROR -> renderMemoryError(graphics, screen, mouseX, mouseY, timeSeconds);
                case DISK_FAILURE -> renderDiskFailure(graphics, screen, mouseX, mouseY, timeSeconds);
                case SECURITY_BREACH -> renderSecurityBreach(graphics, screen, mouseX, mouseY, timeSeconds);
                case UNKNOWN_PROCESS -> renderUnknownProcess(graphics, screen, mouseX, mouseY, timeSeconds);
                case REGISTRY_CORRUPT -> renderRegistryCorruption(graphics, screen, mouseX, mouseY, timeSeconds);
                case HARDWARE_FAILURE -> renderHardwareFailure(graphics, screen, mouseX, mouseY, timeSeconds);
            }

            // After 15 seconds each frame has a 60% chance to close the dialog, so it almost
            // always disappears within a few frames of that point.
            if (currentTime - creationTime > 15000 && RANDOM.nextFloat() < 0.6f) {
                dismiss();
            }
        }

        private void updateVisualCorruption(long currentTime, float timeSeconds) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null || minecraft.screen == null) return;

            // Moves 2 pixels per rendered frame, so its speed depends on frame rate. Once it
            // passes the bottom it restarts 10 pixels above the top.
            scanLinePosition += 2.0f;
            if (scanLinePosition > minecraft.screen.height) {
                scanLinePosition = -10.0f;
            }

            // Oscillates between -3 and 3 pixels, two full cycles about every 1.57 seconds.
            colorChannelOffset = (float)(Math.sin(timeSeconds * 4.0) * 3.0);

            // Each frame has a 10% chance to start tearing with an offset from -10 to 9. Otherwise
            // a second roll has a 30% chance to stop it, so tearing tends to persist for several
            // frames.
            if (RANDOM.nextFloat() < 0.1f) {
                screenTearing = true;
                tearOffset = RANDOM.nextInt(20) - 10;
            } else if (RANDOM.nextFloat() < 0.3f) {
                screenTearing = false;
            }

            for (int i = 0; i < pixelCorruption.length; i++) {
                // A slot past its expiry gets a new colour and a new lifetime of 500 to 2499 ms.
                if (currentTime > corruptionTimers[i]) {
                    pixelCorruption[i] = RANDOM.nextInt(0xFFFFFF);
                    corruptionTimers[i] = currentTime + RANDOM.nextInt(2000) + 500;
                }
            }
        }

        private void renderScreenCorruption(GuiGraphics graphics, Screen screen, float timeSeconds) {
            // Base red overlay for horror atmosphere
            float pulse = (float)(Math.sin(timeSeconds * 2.0) * 0.3 + 0.7);
            // The pulse ranges from 0.4 to 1.0, so the alpha ranges from 96 to 120. It is shifted
            // into the top byte of an ARGB colour whose RGB part is a dark red.
            int overlayAlpha = (int)(80 + pulse * 40);
            graphics.fill(0, 0, screen.width, screen.height, (overlayAlpha << 24) | 0x400000);

            // Scanning line effect
            if (RANDOM.nextFloat() < 0.8f) {
                // Three one-pixel rows starting at the scan line are drawn on about 80% of frames,
                // which makes the line flicker.
                int scanLineY = (int)scanLinePosition;
                for (int i = 0; i < 3; i++) {
                    graphics.fill(0, scanLineY + i, screen.width, scanLineY + i + 1, 0x40FFFFFF);
                }
            }

            // Pixel corruption effects
            for (int i = 0; i < pixelCorruption.length; i++) {
                if (RANDOM.nextFloat() < 0.6f) {
                    // nextInt needs a positive bound, so this relies on the screen being wider and
                    // taller than 4 pixels. Otherwise the exception reaches onScreenRender, which
                    // dismisses the warning.
                    int x = RANDOM.nextInt(screen.width - 4);
                    int y = RANDOM.nextInt(screen.height - 4);
                    // Forcing the alpha byte to 0xFF makes every block opaque. About 30 of the 50
                    // slots draw per frame, each at a new random position.
                    int color = pixelCorruption[i] | 0xFF000000;
                    graphics.fill(x, y, x + 4, y + 4, color);
                }
            }

            // Color channel offset effect
            if (RANDOM.nextFloat() < 0.4f) {
                int redOffset = (int)colorChannelOffset;
                // Two faint fills, red shifted one way and green the other by the same offset, to
                // fake a colour-channel split.
                graphics.fill(redOffset, 0, screen.width + redOffset, screen.height, 0x10FF0000);
                graphics.fill(-redOffset, 0, screen.width - redOffset, screen.height, 0x1000FF00);
            }
        }

        private void renderBSOD(GuiGraphics graphics, Screen screen, float timeSeconds) {
            // Blue screen background
            graphics.fill(0, 0, screen.width, screen.height, 0xFF0F4C81);

            // The blue-screen variant fills the whole screen and has no buttons, and mouseClicked
            // never dismisses it, so only the 15-second timeout or an error ends it.
            graphics.drawCenteredString(Minecraft.getInstance().font, ":(", screen.width / 2, 50, 0xFFFFFFFF);

            String title = Component.translatable("cyvavia.bsod.title").getString();
            String subtitle = Component.translatable("cyvavia.bsod.subtitle").getString();
            String message = Component.translatable("cyvavia.bsod.message").getString();

            graphics.drawCenteredString(Minecraft.getInstance().font, title, screen.width / 2, 80, 0xFFFFFFFF);
            graphics.drawCenteredString(Minecraft.getInstance().font, subtitle, screen.width / 2, 100, 0xFFFFFFFF);
            graphics.drawCenteredString(Minecraft.getInstance().font, message, screen.width / 2, 120, 0xFFFFFFFF);

            // Advanced only here, so the progress counter moves only while the BSOD variant is
            // drawn.
            updateFakeProgress();
            String progress = fakeProgress + "% complete";
            graphics.drawCenteredString(Minecraft.getInstance().font, progress, screen.width / 2, 150, 0xFFFFFFFF);

            String code = Component.translatable("cyvavia.bsod.code").getString();
            String failed = Component.translatable("cyvavia.bsod.failed").getString();
            graphics.drawCenteredString(Minecraft.getInstance().font, code, screen.width / 2, 200, 0xFFFFFFFF);
            graphics.drawCenteredString(Minecraft.getInstance().font, failed, screen.width / 2, 220, 0xFFFFFFFF);
        }

        private void renderAntivirusAlert(GuiGraphics graphics, Screen screen, int mouseX, int mouseY, float timeSeconds) {
            int dialogWidth = 450;
            int dialogHeight = 250;
            int centerX = screen.width / 2;
            int centerY = screen.height / 2;
            int dialogX = centerX - dialogWidth / 2;
            int dialogY = centerY - dialogHeight / 2;

            if (screenTearing) {
                // Only the panel's left edge moves. The title is still centred on centerX and does
                // not shift with the tear.
                dialogX += tearOffset;
            }

            // Window background
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFFFFFFF);

            // Red alert header bar
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 30, 0xFFCC0000);

            String title = Component.translatable("cyvavia.antivirus.title").getString();
            graphics.drawCenteredString(Minecraft.getInstance().font, title, centerX, dialogY + 10, 0xFFFFFFFF);

            // Warning icon (simulated)
            graphics.fill(dialogX + 20, dialogY + 50, dialogX + 40, dialogY + 70, 0xFFFFCC00);
            graphics.drawString(Minecraft.getInstance().font, "!", dialogX + 28, dialogY + 57, 0xFF000000);

            // Threat information
            String threat = Component.translatable("cyvavia.antivirus.threat").getString();
            // The translated text is used as a format string with the username as its argument, so
            // its placeholders must match one string argument.
            String file = String.format(Component.translatable("cyvavia.antivirus.file").getString(), username);
            String action = Component.translatable("cyvavia.antivirus.action").getString();
            String scan = Component.translatable("cyvavia.antivirus.scan").getString();

            graphics.drawString(Minecraft.getInstance().font, threat, dialogX + 50, dialogY + 55, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, file, dialogX + 20, dialogY + 80, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, action, dialogX + 20, dialogY + 110, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, scan, dialogX + 20, dialogY + 130, 0xFF000000);

            // The button labels are fixed English strings, while the dialog text comes from
            // translation keys.
            renderDodgingButtons(graphics, dialogX, dialogY, dialogWidth, dialogHeight, mouseX, mouseY,
                new String[]{"Quarantine", "Ignore", "Scan now"});
        }

        private void renderMemoryError(GuiGraphics graphics, Screen screen, int mouseX, int mouseY, float timeSeconds) {
            int dialogWidth = 400;
            int dialogHeight = 200;
            int centerX = screen.width / 2;
            int centerY = screen.height / 2;
            int dialogX = centerX - dialogWidth / 2;
            int dialogY = centerY - dialogHeight / 2;

            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFF0F0F0);
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 25, 0xFF0078D4);

            String title = Component.translatable("cyvavia.memory.title").getString();
            graphics.drawString(Minecraft.getInstance().font, title, dialogX + 10, dialogY + 8, 0xFFFFFFFF);

            // The sum can pass Integer.MAX_VALUE and wrap to a negative int. %08X then prints its
            // two's-complement bits, so the address is always exactly eight hex digits. It is
            // regenerated every frame, so it flickers.
            String memAddr = String.format("%08X", RANDOM.nextInt(Integer.MAX_VALUE) + 0x10000000);
            String message = String.format(Component.translatable("cyvavia.memory.message").getString(), memAddr);
            String error = Component.translatable("cyvavia.memory.error").getString();
            String module = Component.translatable("cyvavia.memory.module").getString();

            LocalDateTime now = LocalDateTime.now();
            // Uses the local clock on every frame, so the shown time ticks along while the dialog
            // is open.
            String timeStr = String.format(Component.translatable("cyvavia.memory.time").getString(), now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));

            graphics.drawString(Minecraft.getInstance().font, message, dialogX + 20, dialogY + 45, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, error, dialogX + 20, dialogY + 70, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, module, dialogX + 20, dialogY + 95, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, timeStr, dialogX + 20, dialogY + 120, 0xFF000000);

            renderDodgingButtons(graphics, dialogX, dialogY, dialogWidth, dialogHeight, mouseX, mouseY,
                new String[]{"OK", "Details", "Restart"});
        }

        private void renderDiskFailure(GuiGraphics graphics, Screen screen, int mouseX, int mouseY, float timeSeconds) {
            int dialogWidth = 380;
            int dialogHeight = 180;
            int centerX = screen.width / 2;
            int centerY = screen.height / 2;
            int dialogX = centerX - dialogWidth / 2;
            int dialogY = centerY - dialogHeight / 2;

            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFFFEEEE);
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 25, 0xFFCC0000);

            String title = Component.translatable("cyvavia.disk.title").getString();
            graphics.drawCenteredString(Minecraft.getInstance().font, title, centerX, dialogY + 8, 0xFFFFFFFF);

            String status = Component.translatable("cyvavia.disk.message").getString();
            String sectors = Component.translatable("cyvavia.disk.sectors").getString();
            String backup = Component.translatable("cyvavia.disk.backup").getString();
            String remaining = Component.translatable("cyvavia.disk.remaining").getString();

            graphics.drawString(Minecraft.getInstance().font, status, dialogX + 20, dialogY + 45, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, sectors, dialogX + 20, dialogY + 70, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, backup, dialogX + 20, dialogY + 95, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, remaining, dialogX + 20, dialogY + 120, 0xFF000000);

            renderDodgingButtons(graphics, dialogX, dialogY, dialogWidth, dialogHeight, mouseX, mouseY,
                new String[]{"Backup", "Ignore", "Check disk"});
        }

        private void renderSecurityBreach(GuiGraphics graphics, Screen screen, int mouseX, int mouseY, float timeSeconds) {
            int dialogWidth = 420;
            int dialogHeight = 200;
            int centerX = screen.width / 2;
            int centerY = screen.height / 2;
            int dialogX = centerX - dialogWidth / 2;
            int dialogY = centerY - dialogHeight / 2;

            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFFFFFFF);
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 30, 0xFFFF4444);

            String title = Component.translatable("cyvavia.security.title").getString();
            graphics.drawCenteredString(Minecraft.getInstance().font, title, centerX, dialogY + 10, 0xFFFFFFFF);

            String breach = Component.translatable("cyvavia.security.breach").getString();
            // A new value from 0 to 254 is formatted in every frame.
            String ip = String.format(Component.translatable("cyvavia.security.ip").getString(), RANDOM.nextInt(255));
            String ports = Component.translatable("cyvavia.security.ports").getString();
            String firewall = Component.translatable("cyvavia.security.firewall").getString();

            graphics.drawString(Minecraft.getInstance().font, breach, dialogX + 20, dialogY + 50, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, ip, dialogX + 20, dialogY + 75, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, ports, dialogX + 20, dialogY + 100, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, firewall, dialogX + 20, dialogY + 125, 0xFFCC0000);

            renderDodgingButtons(graphics, dialogX, dialogY, dialogWidth, dialogHeight, mouseX, mouseY,
                new String[]{"Block", "Allow", "Details"});
        }

        private void renderUnknownProcess(GuiGraphics graphics, Screen screen, int mouseX, int mouseY, float timeSeconds) {
            int dialogWidth = 350;
            int dialogHeight = 200;
            int centerX = screen.width / 2;
            int centerY = screen.height / 2;
            int dialogX = centerX - dialogWidth / 2;
            int dialogY = centerY - dialogHeight / 2;

            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFF8F8F8);
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 25, 0xFF2C5AA0);

            String title = Component.translatable("cyvavia.process.title").getString();
            graphics.drawString(Minecraft.getInstance().font, title, dialogX + 10, dialogY + 8, 0xFFFFFFFF);

            String name = Component.translatable("cyvavia.process.name").getString();
            String cpu = Component.translatable("cyvavia.process.cpu").getString();
            String memory = Component.translatable("cyvavia.process.memory").getString();
            String user = Component.translatable("cyvavia.process.user").getString();
            String location = Component.translatable("cyvavia.process.location").getString();

            graphics.drawString(Minecraft.getInstance().font, name, dialogX + 20, dialogY + 45, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, cpu, dialogX + 20, dialogY + 70, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, memory, dialogX + 20, dialogY + 95, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, user, dialogX + 20, dialogY + 120, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, location, dialogX + 20, dialogY + 145, 0xFFCC0000);

            renderDodgingButtons(graphics, dialogX, dialogY, dialogWidth, dialogHeight, mouseX, mouseY,
                new String[]{"End process", "Properties", "Cancel"});
        }

        private void renderRegistryCorruption(GuiGraphics graphics, Screen screen, int mouseX, int mouseY, float timeSeconds) {
            int dialogWidth = 450;
            int dialogHeight = 180;
            int centerX = screen.width / 2;
            int centerY = screen.height / 2;
            int dialogX = centerX - dialogWidth / 2;
            int dialogY = centerY - dialogHeight / 2;

            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFFFFFFF);
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 25, 0xFF8B0000);

            String title = Component.translatable("cyvavia.registry.title").getString();
            graphics.drawString(Minecraft.getInstance().font, title, dialogX + 10, dialogY + 8, 0xFFFFFFFF);

            String corrupt = Component.translatable("cyvavia.registry.corrupt").getString();
            String key = Component.translatable("cyvavia.registry.key").getString();
            String repair = Component.translatable("cyvavia.registry.repair").getString();
            String manual = Component.translatable("cyvavia.registry.manual").getString();

            graphics.drawString(Minecraft.getInstance().font, corrupt, dialogX + 20, dialogY + 45, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, key, dialogX + 20, dialogY + 70, 0xFF8B0000);
            graphics.drawString(Minecraft.getInstance().font, repair, dialogX + 20, dialogY + 95, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, manual, dialogX + 20, dialogY + 120, 0xFF000000);

            renderDodgingButtons(graphics, dialogX, dialogY, dialogWidth, dialogHeight, mouseX, mouseY,
                new String[]{"Repair", "Ignore", "Backup"});
        }

        private void renderHardwareFailure(GuiGraphics graphics, Screen screen, int mouseX, int mouseY, float timeSeconds) {
            int dialogWidth = 400;
            int dialogHeight = 200;
            int centerX = screen.width / 2;
            int centerY = screen.height / 2;
            int dialogX = centerX - dialogWidth / 2;
            int dialogY = centerY - dialogHeight / 2;

            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFFFFFFFF);
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 25, 0xFFFF6600);

            String title = Component.translatable("cyvavia.hardware.title").getString();
            graphics.drawString(Minecraft.getInstance().font, title, dialogX + 10, dialogY + 8, 0xFFFFFFFF);

            String temp = Component.translatable("cyvavia.hardware.temp").getString();
            String fan = Component.translatable("cyvavia.hardware.fan").getString();
            String voltage = Component.translatable("cyvavia.hardware.voltage").getString();
            String shutdown = Component.translatable("cyvavia.hardware.shutdown").getString();

            graphics.drawString(Minecraft.getInstance().font, temp, dialogX + 20, dialogY + 45, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, fan, dialogX + 20, dialogY + 70, 0xFFCC0000);
            graphics.drawString(Minecraft.getInstance().font, voltage, dialogX + 20, dialogY + 95, 0xFF000000);
            graphics.drawString(Minecraft.getInstance().font, shutdown, dialogX + 20, dialogY + 120, 0xFFCC0000);

            renderDodgingButtons(graphics, dialogX, dialogY, dialogWidth, dialogHeight, mouseX, mouseY,
                new String[]{"Shutdown", "Ignore", "Details"});
        }

        private void renderDodgingButtons(GuiGraphics graphics, int dialogX, int dialogY, int dialogWidth, int dialogHeight,
                                        int mouseX, int mouseY, String[] buttonTexts) {
            long currentTime = System.currentTimeMillis();

            // Re-rolls the hostile label index from 1 to 10 at most every 2000 ms, shared by all
            // buttons and all variants.
            if (currentTime - lastHostileChange > 2000) {
                hostileButtonIndex = RANDOM.nextInt(10) + 1;
                lastHostileChange = currentTime;
            }

            int buttonWidth = 80;
            int buttonHeight = 25;
            int buttonSpacing = 10;
            // With three buttons this is 3 * 80 + 2 * 10 = 260 pixels. In the 450-wide antivirus
            // dialog startX is dialogX + 95, which centres the row.
            int totalButtonWidth = buttonTexts.length * buttonWidth + (buttonTexts.length - 1) * buttonSpacing;
            int startX = dialogX + (dialogWidth - totalButtonWidth) / 2;
            // The row sits 40 pixels above the dialog's bottom edge, before any dodge offset.
            int buttonY = dialogY + dialogHeight - 40;

            boolean nearMouse = false;
            for (int i = 0; i < buttonTexts.length; i++) {
                int buttonX = startX + i * (buttonWidth + buttonSpacing);
                // The proximity test uses the undodged positions with a 20-pixel margin around
                // each button, so the trigger zone does not move with the buttons.
                if (mouseX >= buttonX - 20 && mouseX <= buttonX + buttonWidth + 20 &&
                    mouseY >= buttonY - 20 && mouseY <= buttonY + buttonHeight + 20) {
                    nearMouse = true;
                    break;
                }
            }

            // Dodging is rate-limited to once per 500 ms. The offsets span -20 to 19 horizontally
            // and -10 to 9 vertically and stay applied after the mouse leaves.
            if (nearMouse && currentTime - lastDodgeTime > 500) {
                buttonDodgeX = RANDOM.nextInt(40) - 20;
                buttonDodgeY = RANDOM.nextInt(20) - 10;
                lastDodgeTime = currentTime;
            }

            for (int i = 0; i < buttonTexts.length; i++) {
                int buttonX = startX + i * (buttonWidth + buttonSpacing) + buttonDodgeX;
                int finalButtonY = buttonY + buttonDodgeY;

                // Hover is tested against the dodged rectangle, edges inclusive. Button rectangles
                // are only drawn, and mouseClicked does not test them.
                boolean isHovered = mouseX >= buttonX && mouseX <= buttonX + buttonWidth &&
                                  mouseY >= finalButtonY && mouseY <= finalButtonY + buttonHeight;

                int buttonColor = isHovered ? 0xFFFF4444 : 0xFFE1E1E1;

                // Draw button with border effect
                graphics.fill(buttonX, finalButtonY, buttonX + buttonWidth, finalButtonY + buttonHeight, buttonColor);

                // Border
                int borderColor = isHovered ? 0xFFFFFFFF : 0xFF888888;
                graphics.fill(buttonX, finalButtonY, buttonX + buttonWidth, finalButtonY + 1, borderColor);
                graphics.fill(buttonX, finalButtonY + buttonHeight - 1, buttonX + buttonWidth, finalButtonY + buttonHeight, borderColor);
                graphics.fill(buttonX, finalButtonY, buttonX + 1, finalButtonY + buttonHeight, borderColor);
                graphics.fill(buttonX + buttonWidth - 1, finalButtonY, buttonX + buttonWidth, finalButtonY + buttonHeight, borderColor);

                String buttonText = buttonTexts[i];
                // Each button independently shows the hostile label on about 30% of frames, so
                // labels flicker between the normal and hostile text.
                if (RANDOM.nextFloat() < 0.3f) {
                    buttonText = Component.translatable("cyvavia.hostile.dismiss" + hostileButtonIndex).getString();
                }

                int textColor = isHovered ? 0xFFFFFFFF : 0xFF000000;
                if (RANDOM.nextFloat() < 0.2f) {
                    // An alpha byte of zero makes the label invisible for that frame, which
                    // happens about 20% of the time.
                    textColor = 0x00000000; // Text color corruption
                }

                graphics.drawCenteredString(Minecraft.getInstance().font, buttonText,
                                          buttonX + buttonWidth / 2, finalButtonY + 8, textColor);
            }
        }

        private void updateFakeProgress() {
            long currentTime = System.currentTimeMillis();
            // Steps at most once per second, counted from the last step rather than on a fixed
            // schedule.
            if (currentTime - lastProgressUpdate > 1000) {
                if (!progressStalled) {
                    fakeProgress += RANDOM.nextInt(3) + 1;
                    // Clamped at 99 so it never reaches 100. For example, 97 + 3 = 100 becomes 99
                    // and the counter stalls.
                    if (fakeProgress >= 99) {
                        fakeProgress = 99;
                        progressStalled = true;
                    }
                } else {
                    // While stalled, each step has a 30% chance to drop by 0 to 9 and resume
                    // climbing. A drop of 0 resumes from 99 and stalls again on the next step.
                    if (RANDOM.nextFloat() < 0.3f) {
                        fakeProgress = Math.max(0, fakeProgress - RANDOM.nextInt(10));
                        progressStalled = false;
                    }
                }
                lastProgressUpdate = currentTime;
            }
        }

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (dismissed) return false;

            // Blue-screen clicks are always consumed and never dismiss the dialog.
            if (warningType == WarningType.BSOD) {
                return true;
            }

            Screen screen = Minecraft.getInstance().screen;
            // With no screen the click is not consumed and passes through.
            if (screen == null) return false;

            // Other variants dismiss on about 30% of clicks. Every click is consumed either way,
            // so the screen underneath never sees it.
            if (RANDOM.nextFloat() < 0.7f) {
                return true;
            }

            dismiss();
            return true;
        }

        /**
         * Sets the local flag first, then clears the handler's shared state, so both this instance
         * and the event handlers stop acting on the dialog.
         */
        private void dismiss() {
            dismissed = true;
            dismissWarning();
        }
    }
}
