/*
 * Draws a full-screen dream effect over the HUD while a dream state set from elsewhere is active.
 * setDreamState stores an on/off flag and an intensity tier in static fields. Once per frame,
 * after the crosshair layer, onRenderOverlay derives two oscillating values from the wall clock.
 * It then draws layered translucent quads and text whose strength and number grow with the tier.
 * Each quad-drawing helper sets up its own depth and blend state and afterwards turns depth
 * testing and depth writes on and blending off.
 */
package com.cyvavia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class DreamOverlay {
    
    /**
     * Captured once when the class loads; the render handler reads the player, window and font
     * through it on every frame.
     */
    private static final Minecraft minecraft = Minecraft.getInstance();
    private static final Random random = new Random();
    
    private static boolean isInDream = false;
    /**
     * Tier that selects the layers: 0 gives vignette and flicker only, 1 or more adds distortion
     * bands, and 2 or more adds the additive wash and character corruption in the text.
     */
    private static int dreamIntensity = 0;
    /**
     * Wall-clock time of the last flicker check that passed its random delay.
     */
    private static long lastFlickerTime = 0;
    /**
     * Kept in [0, 1] while dreaming, as is colorShift; both are reset to zero when the dream ends.
     */
    private static float distortionAmount = 0.0f;
    private static float colorShift = 0.0f;
    
    /**
     * The intensity is stored even when the dream is switched off, but nothing is drawn until
     * inDream is true again.
     */
    public static void setDreamState(boolean inDream, int intensity) {
        isInDream = inDream;
        dreamIntensity = intensity;
        
        if (!inDream) {
            // Reset effects when dream ends
            distortionAmount = 0.0f;
            colorShift = 0.0f;
        }
    }
    
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiLayerEvent.Post event) {
        // The flag is checked first, so no work is done outside a dream; rendering is also skipped
        // when no player exists.
        if (!isInDream || minecraft.player == null) return;
        
        // Only render once per frame, after the crosshair layer
        if (event.getName() != VanillaGuiLayers.CROSSHAIR) return;
        
        GuiGraphics guiGraphics = event.getGuiGraphics();
        PoseStack poseStack = guiGraphics.pose();
        
        // GUI-scaled size, so the quads cover the screen in the same coordinate space that
        // guiGraphics uses.
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        
        // Update dream effects
        long currentTime = System.currentTimeMillis();
        // Sine of the wall clock mapped from [-1, 1] to [0, 1]. With factor 0.001 one cycle takes
        // about 6.3 seconds; colorShift's factor of 0.0007 gives about 9 seconds.
        distortionAmount = (float)Math.sin(currentTime * 0.001) * 0.5f + 0.5f;
        colorShift = (float)Math.sin(currentTime * 0.0007) * 0.5f + 0.5f;
        
        // Render dream effects based on intensity
        renderDreamVignette(poseStack, width, height);
        renderFlickeringOverlay(poseStack, width, height, currentTime);
        renderDistortionWaves(poseStack, width, height);
        
        if (dreamIntensity >= 2) {
            renderInvertedEffects(poseStack, width, height);
        }
        
        // Text has a 1% chance per frame at tier 0, 2% at tier 1 and 3% at tier 2, and it shows
        // for that single frame only.
        if (random.nextFloat() < 0.01f * (dreamIntensity + 1)) {
            renderDreamText(guiGraphics, width, height);
        }
    }
    
    /**
     * Four quads, one per edge, each opaque black at the edge and fading linearly to transparent a
     * third of the way in, so the corners where two quads overlap come out darker. Strength is 0.3
     * + distortionAmount * 0.2 * (tier + 1); tier 1 with distortionAmount 0.5 gives 0.5, i.e.
     * alpha 127.
     */
    private static void renderDreamVignette(PoseStack poseStack, int width, int height) {
        // Depth testing and depth writes are off so the overlay draws over everything, whatever
        // its z of -90.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        
        Matrix4f matrix = poseStack.last().pose();
        
        float vignetteStrength = 0.3f + distortionAmount * 0.2f * (dreamIntensity + 1);
        int alpha = (int)(vignetteStrength * 255);
        
        // Top vignette
        bufferBuilder.addVertex(matrix, 0, 0, -90.0F).setColor(0, 0, 0, alpha);
        bufferBuilder.addVertex(matrix, width, 0, -90.0F).setColor(0, 0, 0, alpha);
        bufferBuilder.addVertex(matrix, width, height / 3.0F, -90.0F).setColor(0, 0, 0, 0);
        bufferBuilder.addVertex(matrix, 0, height / 3.0F, -90.0F).setColor(0, 0, 0, 0);
        
        // Bottom vignette
        bufferBuilder.addVertex(matrix, 0, height * 2.0F / 3.0F, -90.0F).setColor(0, 0, 0, 0);
        bufferBuilder.addVertex(matrix, width, height * 2.0F / 3.0F, -90.0F).setColor(0, 0, 0, 0);
        bufferBuilder.addVertex(matrix, width, height, -90.0F).setColor(0, 0, 0, alpha);
        bufferBuilder.addVertex(matrix, 0, height, -90.0F).setColor(0, 0, 0, alpha);
        
        // Left vignette
        bufferBuilder.addVertex(matrix, 0, 0, -90.0F).setColor(0, 0, 0, alpha);
        bufferBuilder.addVertex(matrix, width / 3.0F, 0, -90.0F).setColor(0, 0, 0, 0);
        bufferBuilder.addVertex(matrix, width / 3.0F, height, -90.0F).setColor(0, 0, 0, 0);
        bufferBuilder.addVertex(matrix, 0, height, -90.0F).setColor(0, 0, 0, alpha);
        
        // Right vignette
        bufferBuilder.addVertex(matrix, width * 2.0F / 3.0F, 0, -90.0F).setColor(0, 0, 0, 0);
        bufferBuilder.addVertex(matrix, width, 0, -90.0F).setColor(0, 0, 0, alpha);
        bufferBuilder.addVertex(matrix, width, height, -90.0F).setColor(0, 0, 0, alpha);
        bufferBuilder.addVertex(matrix, width * 2.0F / 3.0F, height, -90.0F).setColor(0, 0, 0, 0);
        
        // Uploads all sixteen vertices as one draw call.
        BufferUploader.drawWithShader(bufferBuilder.buildOrThrow());
        
        // Restores fixed states (depth on, blend off) rather than whatever was set before the
        // call.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
    
    /**
     * The delay threshold is redrawn every frame between 100 and 599 ms. Once it is exceeded, the
     * timer resets and a flash appears with probability 10% times (tier + 1); each flash lasts a
     * single frame.
     */
    private static void renderFlickeringOverlay(PoseStack poseStack, int width, int height, long currentTime) {
        // Random flickering white overlay
        if (currentTime - lastFlickerTime > 100 + random.nextInt(500)) {
            lastFlickerTime = currentTime;
            
            if (random.nextFloat() < 0.1f * (dreamIntensity + 1)) {
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                
                RenderSystem.setShader(GameRenderer::getPositionColorShader);
                Tesselator tesselator = Tesselator.getInstance();
                BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
                
                Matrix4f matrix = poseStack.last().pose();
                
                // Alpha of 30 to 79 out of 255.
                int flickerAlpha = 30 + random.nextInt(50);
                bufferBuilder.addVertex(matrix, 0, 0, -90.0F).setColor(255, 255, 255, flickerAlpha);
                bufferBuilder.addVertex(matrix, width, 0, -90.0F).setColor(255, 255, 255, flickerAlpha);
                bufferBuilder.addVertex(matrix, width, height, -90.0F).setColor(255, 255, 255, flickerAlpha);
                bufferBuilder.addVertex(matrix, 0, height, -90.0F).setColor(255, 255, 255, flickerAlpha);
                
                BufferUploader.drawWithShader(bufferBuilder.buildOrThrow());
                
                RenderSystem.depthMask(true);
                RenderSystem.enableDepthTest();
                RenderSystem.disableBlend();
            }
        }
    }
    
    /**
     * Splits the screen into 5 + 2 * tier horizontal bands that exactly tile its height, e.g. 7
     * bands of height/7 at tier 1. Each band shifts sideways by up to 10 pixels and its alpha
     * pulses between 0 and 30. The phase steps per band, so neighbouring bands move out of step.
     */
    private static void renderDistortionWaves(PoseStack poseStack, int width, int height) {
        if (dreamIntensity < 1) return;
        
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        
        Matrix4f matrix = poseStack.last().pose();
        
        // Horizontal distortion waves
        int bandCount = 5 + dreamIntensity * 2;
        float bandHeight = (float)height / bandCount;
        
        for (int i = 0; i < bandCount; i++) {
            float y = i * bandHeight;
            float offset = (float)Math.sin(System.currentTimeMillis() * 0.001 + i) * 10;
            int alpha = (int)(Math.abs(Math.sin(System.currentTimeMillis() * 0.002 + i * 0.5)) * 30);
            
            bufferBuilder.addVertex(matrix, offset, y, -90.0F).setColor(100, 0, 100, alpha);
            bufferBuilder.addVertex(matrix, width + offset, y, -90.0F).setColor(100, 0, 100, alpha);
            bufferBuilder.addVertex(matrix, width + offset, y + bandHeight, -90.0F).setColor(100, 0, 100, alpha);
            bufferBuilder.addVertex(matrix, offset, y + bandHeight, -90.0F).setColor(100, 0, 100, alpha);
        }
        
        BufferUploader.drawWithShader(bufferBuilder.buildOrThrow());
        
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
    
    /**
     * With the (SRC_ALPHA, ONE) function the white quad is added to what is already drawn,
     * brightening the frame by up to 50/255 as colorShift rises.
     */
    private static void renderInvertedEffects(PoseStack poseStack, int width, int height) {
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(770, 1); // Additive blend (SRC_ALPHA, ONE)
        
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        
        Matrix4f matrix = poseStack.last().pose();
        
        int invertAlpha = (int)(colorShift * 50);
        bufferBuilder.addVertex(matrix, 0, 0, -90.0F).setColor(255, 255, 255, invertAlpha);
        bufferBuilder.addVertex(matrix, width, 0, -90.0F).setColor(255, 255, 255, invertAlpha);
        bufferBuilder.addVertex(matrix, width, height, -90.0F).setColor(255, 255, 255, invertAlpha);
        bufferBuilder.addVertex(matrix, 0, height, -90.0F).setColor(255, 255, 255, invertAlpha);
        
        BufferUploader.drawWithShader(bufferBuilder.buildOrThrow());
        
        // The default blend function is restored before blending is disabled, so later draws do
        // not inherit additive blending.
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
    
    /**
     * Picks one phrase at random. At tier 2 and above, each character has a 30% chance to shift by
     * -2 to +2 code points.
     */
    private static void renderDreamText(GuiGraphics guiGraphics, int width, int height) {
        String[] dreamTexts = {
            "You're dreaming...",
            "Is this real?",
            "Wake up",
            "Something's wrong",
            "The walls are breathing",
            "You can't escape",
            "This isn't your world",
            "Reality is breaking"
        };
        
        String text = dreamTexts[random.nextInt(dreamTexts.length)];
        
        // Add corruption effects based on intensity
        if (dreamIntensity >= 2) {
            StringBuilder corrupted = new StringBuilder();
            for (char c : text.toCharArray()) {
                if (random.nextFloat() < 0.3f) {
                    corrupted.append((char)(c + random.nextInt(5) - 2));
                } else {
                    corrupted.append(c);
                }
            }
            text = corrupted.toString();
        }
        
        // Keeps the text's start at least 100 pixels from the right edge and 20 from the bottom.
        int x = random.nextInt(width - 100);
        int y = random.nextInt(height - 20);
        // White text with an alpha between 50 and 149 in the top byte.
        int color = 0xFFFFFF | ((50 + random.nextInt(100)) << 24);
        
        guiGraphics.drawString(minecraft.font, text, x, y, color);
    }
}
