// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs; the head turns to where the entity looks.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::entityCutoutNoCull);
    }

    protected HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static ModelPart createMesh(float inflate, int texHeight) {
        return new ModelPart(0.0F, 0.0F, 0.0F, List.of(), createParts(inflate, texHeight));
    }

    protected static Map<String, ModelPart> createParts(float inflate, int texHeight) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0.0F, 0.0F, new ModelPart.Cube(0, 0, -4, -8, -4, 8, 8, 8, inflate, false, 64, texHeight)));
        parts.put("hat", part(0.0F, 0.0F, new ModelPart.Cube(32, 0, -4, -8, -4, 8, 8, 8, inflate + 0.5F, false, 64, texHeight)));
        parts.put("body", part(0.0F, 0.0F, new ModelPart.Cube(16, 16, -4, 0, -2, 8, 12, 4, inflate, false, 64, texHeight)));
        parts.put("right_arm", part(-5.0F, 2.0F, new ModelPart.Cube(40, 16, -3, -2, -2, 4, 12, 4, inflate, false, 64, texHeight)));
        parts.put("left_arm", part(5.0F, 2.0F, new ModelPart.Cube(40, 16, -1, -2, -2, 4, 12, 4, inflate, true, 64, texHeight)));
        parts.put("right_leg", part(-1.9F, 12.0F, new ModelPart.Cube(0, 16, -2, 0, -2, 4, 12, 4, inflate, false, 64, texHeight)));
        parts.put("left_leg", part(1.9F, 12.0F, new ModelPart.Cube(0, 16, -2, 0, -2, 4, 12, 4, inflate, true, 64, texHeight)));
        return parts;
    }

    protected static ModelPart part(float x, float y, ModelPart.Cube cube) {
        return new ModelPart(x, y, 0.0F, List.of(cube), Map.of());
    }

    public void setAllVisible(boolean visible) {
        head.visible = visible;
        hat.visible = visible;
        body.visible = visible;
        rightArm.visible = visible;
        leftArm.visible = visible;
        rightLeg.visible = visible;
        leftLeg.visible = visible;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
        head.xRot = headPitch * ((float) Math.PI / 180.0F);
        hat.yRot = head.yRot;
        hat.xRot = head.xRot;
    }

    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (ModelPart part : parts()) {
            part.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
    }
}
