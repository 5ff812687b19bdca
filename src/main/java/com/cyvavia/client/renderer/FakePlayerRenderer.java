/*
 * Draws fake player entities with the vanilla player model and an armor layer, picking one of
 * three fixed textures from the entity's skin type string. Rendering shrinks the model to 95% and
 * dims its block light before handing off to the parent renderer. During that pass the parent also
 * calls scale, which shrinks the model further when it is within 15 blocks of its target. No name
 * tag is ever drawn.
 */
package com.cyvavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvavia.entity.FakePlayerEntity;

import javax.annotation.Nonnull;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for Fake Player entities.
 * 
 * Uses a generic player-like model with a slightly darkened, slightly smaller
 * appearance to create an off-putting "not quite right" visual.
 */
public class FakePlayerRenderer extends HumanoidMobRenderer<FakePlayerEntity, PlayerModel<FakePlayerEntity>> {
    
    // Default textures for variety
    private static final ResourceLocation STEVE_SKIN = ResourceLocation.withDefaultNamespace(
            "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX_SKIN = ResourceLocation.withDefaultNamespace(
            "textures/entity/player/slim/alex.png");
    
    // Texture for the "unknown" skin type
    private static final ResourceLocation UNKNOWN_SKIN = ResourceLocation.fromNamespaceAndPath(
            "cyvavia", "textures/entity/fake_player_unknown.png");
    
    public FakePlayerRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.addLayer(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()
        ));
    }
    
    @Override
    @Nonnull
    public ResourceLocation getTextureLocation(@Nonnull FakePlayerEntity entity) {
        // Only the exact, case-sensitive strings "alex" and "unknown" select their own textures;
        // every other value falls back to the Steve texture.
        String skinType = entity.getSkinType();
        return switch (skinType) {
            case "alex" -> ALEX_SKIN;
            case "unknown" -> UNKNOWN_SKIN;
            default -> STEVE_SKIN;
        };
    }
    
    @Override
    public void render(@Nonnull FakePlayerEntity entity, float entityYaw, float partialTicks,
                       @Nonnull PoseStack poseStack, @Nonnull MultiBufferSource buffer, int packedLight) {
        // Pushing here and popping after super.render keeps the 0.95 scale from leaking into
        // anything drawn afterwards with the same stack.
        poseStack.pushPose();
        
        // Slightly smaller than a real player
        float scale = 0.95f;
        poseStack.scale(scale, scale, scale);
        
        // Reduce the light output for a "shadow" feel
        int reducedLight = (packedLight & 0xFFFF0000) | Math.max(0, (packedLight & 0xFFFF) - 80);
        
        // The light passed on has its block-light half (the low 16 bits) lowered by 80 and clamped
        // at zero, while sky light is left as it is; for example, full block light of 240 becomes
        // 160.
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, reducedLight);
        
        poseStack.popPose();
    }
    
    @Override
    protected boolean shouldShowName(@Nonnull FakePlayerEntity entity) {
        // Fake players never show a name
        return false;
    }
    
    @Override
    protected void scale(@Nonnull FakePlayerEntity entity, @Nonnull PoseStack poseStack, float partialTickTime) {
        super.scale(entity, poseStack, partialTickTime);
        
        // Shrinks slightly as it gets closer to the target
        if (entity.getTargetPlayer() != null) {
            double distance = entity.distanceTo(entity.getTargetPlayer());
            if (distance < 15) {
                // At distance 0 the factor is 0.8, at 7.5 it is 0.9, and it approaches 1.0 at 15,
                // so the size does not jump at the threshold. Combined with the 0.95 from render,
                // the model can shrink to 0.76.
                float shrinkFactor = (float) (0.8 + (distance / 15.0) * 0.2);
                poseStack.scale(shrinkFactor, shrinkFactor, shrinkFactor);
            }
        }
    }
}
