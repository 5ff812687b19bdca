package com.cyvavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvavia.entity.FlatOneEntity;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderer for Flat Ones.
 * 
 * This renderer draws the Flat One as a 2D plane that always faces the camera.
 * 
 * The renderer includes special handling for:
 * - Billboard orientation (always faces camera)
 * - Distance-based transparency (very far = more transparent)
 * - State-based darkening, flicker and transparency
 */
@OnlyIn(Dist.CLIENT)
public class FlatOneRenderer extends EntityRenderer<FlatOneEntity> {
    
    private static final ResourceLocation TEXTURE_LOCATION = 
        ResourceLocation.fromNamespaceAndPath("cyvavia", "textures/entity/flat_one.png");
    
    // For creating glitch effect
    private static final Random random = new Random();
    
    public FlatOneRenderer(EntityRendererProvider.Context context) {
        // With no model or layers, everything visible is the quad drawn in render.
        super(context);
        // No shadow - Flat Ones are supposed to be unnatural
        this.shadowRadius = 0.0f;
    }
    
    @Override
    public void render(FlatOneEntity entity, float entityYaw, float partialTicks, 
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        
        poseStack.pushPose();
        
        // Position the plane (offset upward so it appears to float)
        poseStack.translate(0.0, 0.1, 0.0);
        
        // Rotate to face the camera
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        
        // Flip to be upright
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        
        // Scale based on state for visual variety
        float scale = 1.8F;
        // The base scale of 1.8 turns the 1 by 2 quad into a plane 1.8 wide and 3.6 tall.
        FlatOneEntity.State state = entity.getCurrentState();
        
        // Slightly larger/different scale when attacking (unnatural)
        if (state == FlatOneEntity.State.ATTACKING) {
            scale *= 1.1F;
        } else if (state == FlatOneEntity.State.SHADOW_WATCHER) {
            // Subtle breathing effect
            float pulse = (float) Math.sin(entity.tickCount * 0.1) * 0.05F;
            // The breathing swings the scale between 1.75 and 1.85, about 63 ticks per cycle.
            scale += pulse;
        }
        
        poseStack.scale(scale, scale, scale);
        
        // Get the vertex consumer for our texture
        VertexConsumer vertexConsumer = bufferSource.getBuffer(
            RenderType.entityTranslucent(getTextureLocation(entity))
        );
        
        // The matrices are read after the billboard rotation and scale, so the vertices below are
        // in camera-facing, scaled space.
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix4f = pose.pose();
        Matrix3f matrix3f = pose.normal();
        
        // Calculate alpha and color modifier based on state
        float alpha = 1.0F;
        float colorMod = 1.0F;  // 1.0 = full brightness, lower = darker
        
        // Distance-based effects: glitch when close, fade when very far
        if (entity.getTargetPlayer() != null) {
            double distance = entity.distanceTo(entity.getTargetPlayer());
            if (distance < 10.0) {
                // Very close = quite visible (disturbing)
                // But also add glitch effect
                float glitchAmount = (float)(1.0 - distance / 10.0) * 0.1F;
                
                // Small random horizontal jitter for glitch effect
                if (distance < 5.0) {
                    // The jitter is ±glitchAmount/2: ±0.05 at contact and ±0.025 at 5 blocks. It
                    // uses the shared static Random, so it changes every frame.
                    float stretch = random.nextFloat() * glitchAmount;
                    poseStack.translate(stretch - glitchAmount / 2, 0, 0);
                }
            }
            
            // Very far away = fade out
            if (distance > 60.0) {
                // Alpha falls from 1.0 at 60 blocks to 0.5 at 70 and holds at 0.3 from 74 blocks
                // on.
                alpha = Math.max(0.3F, 1.0F - (float)((distance - 60.0) / 20.0));
            }
        }
        
        // Apply state-based effects
        switch (state) {
            // These cases run after the distance fade, so FADING and STALKING replace its alpha
            // rather than combining with it.
            case ATTACKING:
                // Flicker effect for horror
                if (entity.tickCount % 3 == 0) {
                    colorMod = 0.5F;  // Darken briefly for flicker effect
                }
                break;
            case AGGRESSIVE:
                colorMod = 0.7F;  // Slightly dimmer, more threatening
                break;
            case FADING:
                alpha = 0.3F;  // Very transparent while fading
                break;
            case SHADOW_WATCHER:
                colorMod = 0.85F;  // Slightly dimmer
                break;
            case STALKING:
                alpha = 0.7F;  // Semi-transparent, hunting
                // Any state not listed here keeps alpha 1.0 and full brightness, apart from the
                // distance fade.
                break;
        }
        
        // Draw the quad
        int brightness = 0xF000F0;  // Max brightness
        
        // Bottom-left vertex -> UV (0,1)
        drawVertex(vertexConsumer, matrix4f, matrix3f, brightness,
                   -0.5F, 0.0F, 0.0F, 1.0F, alpha, colorMod);
        
        // Bottom-right vertex -> UV (1,1)
        drawVertex(vertexConsumer, matrix4f, matrix3f, brightness,
                   0.5F, 0.0F, 1.0F, 1.0F, alpha, colorMod);
        
        // Top-right vertex -> UV (1,0)
        drawVertex(vertexConsumer, matrix4f, matrix3f, brightness,
                   0.5F, 2.0F, 1.0F, 0.0F, alpha, colorMod);
        
        // Top-left vertex -> UV (0,0)
        drawVertex(vertexConsumer, matrix4f, matrix3f, brightness,
                   -0.5F, 2.0F, 0.0F, 0.0F, alpha, colorMod);
        
        // The pop comes before super.render, so anything the base renderer draws uses the
        // unrotated, unscaled entity origin.
        poseStack.popPose();
        
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    
    /**
     * Draw a vertex with our custom vertex format.
     * 
     * @param colorMod Brightness multiplier (1.0 = full, lower = darker)
     */
    private void drawVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normalMatrix,
                            int packedLight, float x, float y, float u, float v, float alpha, float colorMod) {
        // Apply colorMod to brightness - this makes states darker for visible effect
        float brightness = colorMod;
        
        // colorMod scales red, green and blue equally, so the texture darkens without any tint.
        consumer.addVertex(matrix, x, y, 0.0F)
                .setColor(brightness, brightness, brightness, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(0.0F, 1.0F, 0.0F);
    }
    
    @Override
    public ResourceLocation getTextureLocation(FlatOneEntity entity) {
        return TEXTURE_LOCATION;
    }
    
    @Override
    protected boolean shouldShowName(FlatOneEntity entity) {
        // Flat Ones don't have names - they're anonymous watchers
        return false;
    }
}
