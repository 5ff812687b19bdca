// Stand-in for Minecraft's VillagerModel: head with hat and nose, robed body, folded arms, legs; the head turns to where the entity looks.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;
    private final ModelPart head;

    public VillagerModel(ModelPart root) {
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        this.head = root.getChild("head");
    }

    public static ModelPart createBodyModel() {
        ModelPart hatRim = new ModelPart(0.0F, 0.0F, 0.0F,
                List.of(new ModelPart.Cube(30, 47, -8, -8, -6, 16, 16, 1, 0.0F, false, 64, 64)), Map.of());
        hatRim.xRot = -(float) Math.PI / 2.0F;
        ModelPart hat = new ModelPart(0.0F, 0.0F, 0.0F,
                List.of(new ModelPart.Cube(32, 0, -4, -10, -4, 8, 10, 8, 0.51F, false, 64, 64)), Map.of("hat_rim", hatRim));
        ModelPart nose = new ModelPart(0.0F, -2.0F, 0.0F,
                List.of(new ModelPart.Cube(24, 0, -1, -1, -6, 2, 4, 2, 0.0F, false, 64, 64)), Map.of());
        Map<String, ModelPart> headChildren = new LinkedHashMap<>();
        headChildren.put("hat", hat);
        headChildren.put("nose", nose);
        ModelPart jacket = new ModelPart(0.0F, 0.0F, 0.0F,
                List.of(new ModelPart.Cube(0, 38, -4, 0, -3, 8, 20, 6, 0.5F, false, 64, 64)), Map.of());
        ModelPart arms = new ModelPart(0.0F, 3.0F, -1.0F, List.of(
                new ModelPart.Cube(44, 22, -8, -2, -2, 4, 8, 4, 0.0F, false, 64, 64),
                new ModelPart.Cube(44, 22, 4, -2, -2, 4, 8, 4, 0.0F, true, 64, 64),
                new ModelPart.Cube(40, 38, -4, 2, -2, 8, 4, 4, 0.0F, false, 64, 64)), Map.of());
        arms.xRot = -0.75F;

        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", new ModelPart(0.0F, 0.0F, 0.0F,
                List.of(new ModelPart.Cube(0, 0, -4, -10, -4, 8, 10, 8, 0.0F, false, 64, 64)), headChildren));
        parts.put("body", new ModelPart(0.0F, 0.0F, 0.0F,
                List.of(new ModelPart.Cube(16, 20, -4, 0, -3, 8, 12, 6, 0.0F, false, 64, 64)), Map.of("jacket", jacket)));
        parts.put("arms", arms);
        parts.put("right_leg", new ModelPart(-2.0F, 12.0F, 0.0F,
                List.of(new ModelPart.Cube(0, 22, -2, 0, -2, 4, 12, 4, 0.0F, false, 64, 64)), Map.of()));
        parts.put("left_leg", new ModelPart(2.0F, 12.0F, 0.0F,
                List.of(new ModelPart.Cube(0, 22, -2, 0, -2, 4, 12, 4, 0.0F, true, 64, 64)), Map.of()));
        return new ModelPart(0.0F, 0.0F, 0.0F, List.of(), parts);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
        head.xRot = headPitch * ((float) Math.PI / 180.0F);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
