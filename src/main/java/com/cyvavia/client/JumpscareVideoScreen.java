package com.cyvavia.client;

import com.cyvavia.ModSounds;

import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Full-screen "video" jumpscare sent by the Flat One.
 * Plays a short clip: static, the Flat One rushing at the screen, then a cut to black.
 * Cannot be skipped and closes itself when the clip ends.
 */
@OnlyIn(Dist.CLIENT)
public class JumpscareVideoScreen extends Screen {

    private static final Random random = new Random();
    private static final ResourceLocation FLAT_ONE_TEXTURE = ResourceLocation.fromNamespaceAndPath("cyvavia", "textures/entity/flat_one.png");

    // Clip timeline, in ticks
    private static final int STATIC_END = 10;
    private static final int RUSH_END = 50;
    private static final int DURATION_TICKS = 60;

    private int ticksShown = 0;
    private boolean soundPlayed = false;

    public JumpscareVideoScreen() {
        super(Component.literal(""));
    }

    @Override
    protected void init() {
        super.init();

        // The scream plays once, when the clip starts
        if (!soundPlayed && this.minecraft != null && this.minecraft.player != null) {
            // init runs again on every window resize; the flag stops the scream from playing a
            // second time.
            this.minecraft.player.playNotifySound(ModSounds.FLAT_ONE_JUMPSCARE.get(), SoundSource.MASTER, 1.0F, 1.0F);
            soundPlayed = true;
        }
    }

    @Override
    public void tick() {
        super.tick();
        ticksShown++;

        // At 20 ticks a second, the clip closes itself after 3 seconds. It is the only way this
        // screen closes.
        if (ticksShown >= DURATION_TICKS) {
            this.onClose();
        }
    }

    @Override
    public void render(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Black frame behind everything
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF000000);

        // Timeline: ticks 0-9 show heavy static, ticks 10-49 the rush, and ticks 50-59 black with
        // the text.
        if (ticksShown < STATIC_END) {
            renderStatic(guiGraphics, 60);
        } else if (ticksShown < RUSH_END) {
            renderRush(guiGraphics, partialTick);
        } else {
            // Cut to black
            guiGraphics.drawCenteredString(this.font, "FOUND YOU", this.width / 2, this.height / 2 - 4, 0xFFFF0000);
        }

        // Video player overlay
        int seconds = ticksShown / 20;
        // Single-digit seconds only. ticksShown / 20 stays in 0..3 until the screen closes, so
        // tick 45 shows 00:02 / 00:03.
        guiGraphics.drawString(this.font, "\u25cf REC  00:0" + seconds + " / 00:0" + (DURATION_TICKS / 20), 8, 8, 0xFFFF3333);

        // The empty renderBackground override below keeps this call from drawing a backdrop over
        // the clip.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The clip draws its own black frame; no menu background over it
    }

    private void renderRush(@Nonnull GuiGraphics guiGraphics, float partialTick) {
        // partialTick smooths the growth between ticks: tick 30 with partialTick 0.5 gives (20 +
        // 0.5) / 40 = 0.51. The value is capped at 1.
        float progress = (ticksShown - STATIC_END + partialTick) / (RUSH_END - STATIC_END);
        progress = Math.min(1.0f, progress);

        // The face grows until it fills the screen
        int size = (int) (this.height * (0.4f + progress * 1.6f));
        // Shake grows with progress, up to 8 pixels. Offsets fall in -shake..shake, so shake 4
        // gives nextInt(9) - 4, which is -4..4.
        int shake = (int) (progress * 8);
        int offsetX = shake > 0 ? random.nextInt(shake * 2 + 1) - shake : 0;
        int offsetY = shake > 0 ? random.nextInt(shake * 2 + 1) - shake : 0;
        // The face is centred before the shake is added. At height 240 it grows from 96 to 480
        // pixels, so it overflows every edge near the end.
        int x = this.width / 2 - size / 2 + offsetX;
        int y = this.height / 2 - size / 2 + offsetY;

        // The whole texture is scaled to size x size.
        guiGraphics.blit(FLAT_ONE_TEXTURE, x, y, 0.0F, 0.0F, size, size, size, size);

        // Red flashes every few frames
        if (ticksShown % 4 < 2) {
            // Two ticks on, two ticks off.
            guiGraphics.fill(0, 0, this.width, this.height, 0x66FF0000);
        }

        renderStatic(guiGraphics, 15);
    }

    private void renderStatic(@Nonnull GuiGraphics guiGraphics, int lines) {
        for (int i = 0; i < lines; i++) {
            int y = random.nextInt(this.height);
            int height = 1 + random.nextInt(2);
            int gray = random.nextInt(256);
            int color = 0xFF000000 | (gray << 16) | (gray << 8) | gray;

            guiGraphics.fill(0, y, this.width, y + height, color);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicking does nothing
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc cannot skip the clip; only tick() closes it.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running under the clip.
        return false;
    }
}
