// Stand-in for Minecraft's ItemInHandRenderer: draws an item held by an entity as a flat textured square.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class ItemInHandRenderer {
    public void renderItem(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png");
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutout(texture));
        Matrix4f pose = poseStack.last().pose();
        itemVertex(consumer, pose, packedLight, -0.25F, -0.25F, 0.0F, 1.0F);
        itemVertex(consumer, pose, packedLight, 0.25F, -0.25F, 1.0F, 1.0F);
        itemVertex(consumer, pose, packedLight, 0.25F, 0.25F, 1.0F, 0.0F);
        itemVertex(consumer, pose, packedLight, -0.25F, 0.25F, 0.0F, 0.0F);
    }

    private static void itemVertex(VertexConsumer consumer, Matrix4f pose, int light, float x, float y, float u, float v) {
        consumer.addVertex(pose, x, y, 0.0F)
                .setColor(1.0F, 1.0F, 1.0F, 1.0F)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0F, 0.0F, 1.0F);
    }
}
