package com.cyvavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvavia.entity.NPCMimicEntity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side renderer for NPC Mimics.
 * 
 * Renders the mimic using Minecraft's villager model but with modifications
 * to create an unsettling visual effect - slight scale wobble, jitter,
 * darkened lighting and occasional shaking.
 */
@OnlyIn(Dist.CLIENT)
public class NPCMimicRenderer extends MobRenderer<NPCMimicEntity, VillagerModel<NPCMimicEntity>> {

    /** Our custom mimic texture */
    private static final ResourceLocation TEXTURE_LOCATION = ResourceLocation.fromNamespaceAndPath(
            "cyvavia", "textures/entity/npc_mimic.png");

    /** Vanilla villager texture */
    private static final ResourceLocation VILLAGER_BASE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/entity/villager/villager.png");

    public NPCMimicRenderer(EntityRendererProvider.Context context) {
        // The villager model is used with a 0.5 shadow radius.
        super(context, new VillagerModel<>(context.bakeLayer(ModelLayers.VILLAGER)), 0.5f);

        // Add armor-less layers for villager-like appearance
        this.addLayer(new CustomHeadLayer<>(this, context.getModelSet(), 1.0f, 1.0f, 1.0f,
                context.getItemInHandRenderer()));
        this.addLayer(new CrossedArmsItemLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public void render(NPCMimicEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();

        // Slight unnatural scaling - subtle "wrongness"
        float time = entity.tickCount + partialTicks;
        // The scale swings between 0.98 and 1.02, about 126 ticks per cycle. It multiplies with
        // the fixed 0.9375 in scale() for at most about 0.956.
        float scaleVariation = 1.0f + Mth.sin(time * 0.05f) * 0.02f;
        poseStack.scale(scaleVariation, scaleVariation, scaleVariation);

        // Occasional jitter effect for glitchy look
        if (entity.getRandom().nextFloat() < 0.1f) {
            // About one frame in ten shifts by up to ±0.005 on X and Z, drawn from the entity's
            // own random source.
            float jitterX = (entity.getRandom().nextFloat() - 0.5f) * 0.01f;
            float jitterZ = (entity.getRandom().nextFloat() - 0.5f) * 0.01f;
            poseStack.translate(jitterX, 0, jitterZ);
        }

        // Reduced lighting for eerie effect (no proper light level)
        int darkenedLight = (packedLight & 0xFF0000) | 0x40;

        // Sky light bits 16 to 23 are kept and block light is fixed at 0x40 = 64, level 4, so
        // nearby light sources do not brighten the mimic.
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, darkenedLight);

        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(NPCMimicEntity entity) {
        // Always use our custom texture
        return TEXTURE_LOCATION;
    }

    @Override
    protected void scale(NPCMimicEntity entity, PoseStack poseStack, float partialTicks) {
        // Slightly smaller than villagers
        float scale = 0.9375f; // 15/16
        // Without a call to super, this fixed value is the whole scale step.
        poseStack.scale(scale, scale, scale);
    }

    @Override
    protected boolean shouldShowName(NPCMimicEntity entity) {
        // Never show names - they're not people, they're mimics
        return false;
    }

    /**
     * Override to add the uncanny valley effect.
     */
    @Override
    protected boolean isShaking(NPCMimicEntity entity) {
        // Occasional shaking for unnatural movement
        return entity.getRandom().nextFloat() < 0.02f;
    }
}
