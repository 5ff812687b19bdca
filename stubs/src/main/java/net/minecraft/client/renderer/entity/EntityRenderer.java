// Stand-in for Minecraft's EntityRenderer: base of every entity renderer (name tag, shadow radius, texture).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (shouldShowName(entity)) {
            renderNameTag(entity, entity.getDisplayName(), poseStack, bufferSource, packedLight, partialTick);
        }
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    protected boolean shouldShowName(T entity) {
        return entity.isCustomNameVisible() && entity.hasCustomName();
    }

    // Name tags are text, not model vertices: the frame records the text shown (within 64 blocks, as the game does).
    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource,
                                 int packedLight, float partialTick) {
        if (entityRenderDispatcher.distanceToSqr(entity) <= 4096.0) {
            Minecraft.getInstance().gameRenderer.recordLine("[nametag] " + displayName.getString());
        }
    }
}
