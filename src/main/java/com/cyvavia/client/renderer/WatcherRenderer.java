package com.cyvavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvavia.entity.WatcherEntity;

import javax.annotation.Nonnull;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Renderer for Watchers.
 * 
 * Draws the Watcher as a still, player-shaped figure that only stands and stares.
 * Torchlight does not reach it - it is lit by the sky alone - and the watchers that
 * lurk at the edge of the player's vision are drawn faintly see-through.
 */
@OnlyIn(Dist.CLIENT)
public class WatcherRenderer extends HumanoidMobRenderer<WatcherEntity, PlayerModel<WatcherEntity>> {
    
    private static final ResourceLocation TEXTURE_LOCATION = ResourceLocation.fromNamespaceAndPath(
            "cyvavia", "textures/entity/watcher.png");
    
    public WatcherRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }
    
    @Override
    @Nonnull
    public ResourceLocation getTextureLocation(@Nonnull WatcherEntity entity) {
        return TEXTURE_LOCATION;
    }
    
    @Override
    public void render(@Nonnull WatcherEntity entity, float entityYaw, float partialTicks,
                       @Nonnull PoseStack poseStack, @Nonnull MultiBufferSource buffer, int packedLight) {
        // Keep only the sky light - block light (torches) never touches it
        int skyOnlyLight = packedLight & 0xFFFF0000;
        
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, skyOnlyLight);
    }
    
    @Override
    protected boolean shouldShowName(@Nonnull WatcherEntity entity) {
        // Watchers are nobody - never show a name
        return false;
    }
    
    @Override
    @Nonnull
    protected RenderType getRenderType(@Nonnull WatcherEntity entity, boolean bodyVisible,
                                        boolean translucent, boolean glowing) {
        ResourceLocation texture = getTextureLocation(entity);
        
        if (entity.isPeripheralEntity()) {
            // Half-there at the edge of vision
            return RenderType.entityTranslucent(texture);
        }
        return RenderType.entityCutoutNoCull(texture);
    }
}
