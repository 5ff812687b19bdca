// Stand-in for Minecraft's EntityRenderDispatcher: finds each entity's renderer and draws the entity (and its shadow) where it stands.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private static final ResourceLocation SHADOW_TEXTURE = ResourceLocation.withDefaultNamespace("textures/misc/shadow.png");

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context(
            this, new ItemInHandRenderer(), new EntityModelSet(), new ModelManager());
    private Camera camera;

    public void prepare(Camera camera) {
        this.camera = camera;
    }

    public Quaternionf cameraOrientation() {
        return camera.rotation();
    }

    public double distanceToSqr(Entity entity) {
        return entity.distanceToSqr(camera.getPosition());
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(),
                type -> EntityRenderers.create(type, context));
    }

    public <T extends Entity> void render(T entity, double x, double y, double z, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffer) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, entity.getYRot(), partialTick, poseStack, buffer, getPackedLightCoords(entity));
        if (renderer.shadowRadius > 0.0F) {
            float strength = (float) (1.0 - distanceToSqr(entity) / 256.0);
            if (strength > 0.0F) {
                renderShadow(poseStack, buffer, entity, strength, Math.min(renderer.shadowRadius, 32.0F));
            }
        }
        poseStack.popPose();
    }

    private int getPackedLightCoords(Entity entity) {
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ());
        Level level = entity.level();
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }

    // A darkened square on the top of each solid block under the entity, fainter the further below its feet.
    private void renderShadow(PoseStack poseStack, MultiBufferSource buffer, Entity entity, float strength, float radius) {
        Level level = entity.level();
        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityShadow(SHADOW_TEXTURE));
        Matrix4f pose = poseStack.last().pose();
        for (int bx = (int) Math.floor(x - radius); bx <= (int) Math.floor(x + radius); bx++) {
            for (int bz = (int) Math.floor(z - radius); bz <= (int) Math.floor(z + radius); bz++) {
                for (int by = (int) Math.floor(y - radius); by <= (int) Math.floor(y); by++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.below()).isSolid()) {
                        continue;
                    }
                    float alpha = strength * 0.5F * (1.0F - (float) (y - by) / 2.0F);
                    if (alpha <= 0.0F) {
                        continue;
                    }
                    float x0 = (float) (bx - x);
                    float x1 = x0 + 1.0F;
                    float z0 = (float) (bz - z);
                    float z1 = z0 + 1.0F;
                    float top = (float) (by - y) + 0.015625F;
                    float u0 = (x0 + radius) / (2.0F * radius);
                    float u1 = (x1 + radius) / (2.0F * radius);
                    float v0 = (z0 + radius) / (2.0F * radius);
                    float v1 = (z1 + radius) / (2.0F * radius);
                    shadowVertex(consumer, pose, alpha, x0, top, z0, u0, v0);
                    shadowVertex(consumer, pose, alpha, x0, top, z1, u0, v1);
                    shadowVertex(consumer, pose, alpha, x1, top, z1, u1, v1);
                    shadowVertex(consumer, pose, alpha, x1, top, z0, u1, v0);
                }
            }
        }
    }

    private static void shadowVertex(VertexConsumer consumer, Matrix4f pose, float alpha, float x, float y, float z, float u, float v) {
        consumer.addVertex(pose, x, y, z)
                .setColor(1.0F, 1.0F, 1.0F, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.pack(15, 15))
                .setNormal(0.0F, 1.0F, 0.0F);
    }
}
