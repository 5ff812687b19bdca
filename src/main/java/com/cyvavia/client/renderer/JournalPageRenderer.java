package com.cyvavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvavia.entity.JournalPageEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderer for Journal Page entities.
 * 
 * Draws the entity as a slightly floating, gently swaying piece of paper
 * with a faint warm tint.
 */
@OnlyIn(Dist.CLIENT)
public class JournalPageRenderer extends EntityRenderer<JournalPageEntity> {
    
    private static final ResourceLocation TEXTURE_LOCATION = 
        ResourceLocation.fromNamespaceAndPath("cyvavia", "textures/entity/journal_page.png");
    
    public JournalPageRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Small shadow
        this.shadowRadius = 0.1f;
    }
    
    @Override
    public void render(JournalPageEntity entity, float entityYaw, float partialTicks, 
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        
        poseStack.pushPose();
        
        // Slightly elevate the page (it floats above the ground)
        float time = (entity.tickCount + partialTicks);
        
        // Gentle floating bob
        float bob = Mth.sin(time * 0.1f) * 0.05f;
        // The page rests 0.25 above the entity origin and bobs ±0.05; partialTicks in time keeps
        // the motion smooth between ticks.
        poseStack.translate(0.0, 0.25 + bob, 0.0);
        
        // Billboard - always face the camera
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // This turn follows the camera rotation so that the textured side faces the viewer.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        
        // Gentle sway for eye-catching effect
        float rotationSpeed = time * 2.0f;
        // rotationSpeed * 0.05 equals time * 0.1, so the ±5° sway shares the bob's period of about
        // 63 ticks. It turns in the screen plane because it follows the billboard.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.sin(rotationSpeed * 0.05f) * 5.0f));
        
        // Scale - small paper
        float scale = 0.5f;
        // The unit quad centred on the origin becomes half a block square.
        poseStack.scale(scale, scale, scale);
        
        // Get vertex consumer for our texture
        VertexConsumer vertexConsumer = bufferSource.getBuffer(
            RenderType.entityTranslucent(getTextureLocation(entity))
        );
        
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix4f = pose.pose();
        Matrix3f matrix3f = pose.normal();
        
        // Reduced alpha for wispy look
        float alpha = 0.9f;
        
        // Draw the quad (parchment texture)
        drawVertex(vertexConsumer, matrix4f, matrix3f, packedLight, -0.5f, -0.5f, 0, 1, alpha);  // Bottom-left
        // These vertices take packedLight, so unlike the Flat One the page darkens in unlit areas.
        drawVertex(vertexConsumer, matrix4f, matrix3f, packedLight, 0.5f, -0.5f, 1, 1, alpha);   // Bottom-right
        drawVertex(vertexConsumer, matrix4f, matrix3f, packedLight, 0.5f, 0.5f, 1, 0, alpha);    // Top-right
        drawVertex(vertexConsumer, matrix4f, matrix3f, packedLight, -0.5f, 0.5f, 0, 0, alpha);   // Top-left
        
        poseStack.popPose();
        
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    
    /**
     * Draw a single vertex of the page quad.
     */
    private void drawVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normalMatrix,
                            int light, float x, float y, float u, float v, float alpha) {
        // The 0.9 blue channel gives the warm tint; white texels come out pale yellow.
        consumer.addVertex(matrix, x, y, 0.0f)
                .setColor(1.0f, 1.0f, 0.9f, alpha)  // Slightly warm white
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0f, 1.0f, 0.0f);
    }
    
    @Override
    public ResourceLocation getTextureLocation(JournalPageEntity entity) {
        return TEXTURE_LOCATION;
    }
    
    @Override
    protected boolean shouldShowName(JournalPageEntity entity) {
        // No name display for journal pages
        return false;
    }
}
