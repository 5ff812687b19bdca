package com.cyvavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvavia.entity.RedEyesEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Renderer for Red Eyes.
 * 
 * Only the eyes are ever seen: a pair of glowing red eyes at head height,
 * drawn as a billboard that always faces the camera. They are full bright
 * (they glow in the dark) and their alpha follows the synced glow intensity,
 * so they pulse while staring and fade out when they vanish.
 */
@OnlyIn(Dist.CLIENT)
public class RedEyesRenderer extends EntityRenderer<RedEyesEntity> {
    
    private static final ResourceLocation TEXTURE_LOCATION = 
        ResourceLocation.fromNamespaceAndPath("cyvavia", "textures/entity/red_eyes.png");
    
    /** Half the distance between the two eyes, in blocks */
    private static final float EYE_OFFSET = 0.15F;
    
    /** Half the size of one eye, in blocks */
    private static final float EYE_SIZE = 0.08F;
    
    public RedEyesRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow - there is no body to cast one
        this.shadowRadius = 0.0f;
    }
    
    @Override
    public void render(RedEyesEntity entity, float entityYaw, float partialTicks, 
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        
        float intensity = entity.getEyeGlowIntensity();
        
        // Fully faded - nothing left to see
        if (intensity <= 0.0F) {
            // super.render still runs while the eyes are hidden. shouldShowName below keeps the
            // name off either way.
            super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
            return;
        }
        
        // Popped before super.render, so the head-height and camera transforms do not reach it.
        poseStack.pushPose();
        
        // Eyes sit at head height
        poseStack.translate(0.0, entity.getEyeHeight(), 0.0);
        
        // Rotate to face the camera
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        
        // Flip to be upright
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        
        // Glowing render type - the eyes shine in the dark
        VertexConsumer vertexConsumer = bufferSource.getBuffer(
            RenderType.eyes(getTextureLocation(entity))
        );
        
        Matrix4f matrix4f = poseStack.last().pose();
        
        // Capped at 1. Intensity at or below 0 returned above, so alpha lies in (0, 1].
        float alpha = Math.min(1.0F, intensity);
        // Packs block light 15 and sky light 15 (0xF0 in each half), so the eyes ignore the light
        // where they stand.
        int brightness = 0xF000F0;  // Max brightness
        
        // Left eye -> left half of the texture
        drawEye(vertexConsumer, matrix4f, brightness, -EYE_OFFSET, 0.0F, 0.5F, alpha);
        
        // Right eye -> right half of the texture
        drawEye(vertexConsumer, matrix4f, brightness, EYE_OFFSET, 0.5F, 1.0F, alpha);
        
        poseStack.popPose();
        
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    
    /**
     * Draw one eye as a small quad centred at (centerX, 0).
     */
    private void drawEye(VertexConsumer consumer, Matrix4f matrix, int packedLight,
                         float centerX, float u0, float u1, float alpha) {
        // Goes counter-clockwise from bottom left. The bottom corners take v = 1 and the top
        // corners v = 0, so the texture shows upright. Each eye is 2 x 0.08 = 0.16 blocks wide;
        // centres at +/-0.15 leave a 0.14-block gap between the eyes.
        drawVertex(consumer, matrix, packedLight, centerX - EYE_SIZE, -EYE_SIZE, u0, 1.0F, alpha);
        drawVertex(consumer, matrix, packedLight, centerX + EYE_SIZE, -EYE_SIZE, u1, 1.0F, alpha);
        drawVertex(consumer, matrix, packedLight, centerX + EYE_SIZE, EYE_SIZE, u1, 0.0F, alpha);
        drawVertex(consumer, matrix, packedLight, centerX - EYE_SIZE, EYE_SIZE, u0, 0.0F, alpha);
    }
    
    /**
     * Draw a single vertex of an eye quad.
     */
    private void drawVertex(VertexConsumer consumer, Matrix4f matrix, int packedLight,
                            float x, float y, float u, float v, float alpha) {
        // Alpha also scales the RGB channels, so the eyes dim as they fade and do not only turn
        // transparent.
        consumer.addVertex(matrix, x, y, 0.0F)
                .setColor(alpha, alpha, alpha, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(0.0F, 1.0F, 0.0F);
    }
    
    @Override
    public ResourceLocation getTextureLocation(RedEyesEntity entity) {
        return TEXTURE_LOCATION;
    }
    
    @Override
    protected boolean shouldShowName(RedEyesEntity entity) {
        // Nothing to name - just eyes in the dark
        return false;
    }
}
