// Stand-in for Minecraft's PlayerModel: the humanoid model with the skin's outer layer (sleeves, pants, jacket).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::entityTranslucent);
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
        this.jacket = root.getChild("jacket");
    }

    public static ModelPart createMesh() {
        Map<String, ModelPart> parts = HumanoidModel.createParts(0.0F, 64);
        parts.put("left_arm", part(5.0F, 2.0F, new ModelPart.Cube(32, 48, -1, -2, -2, 4, 12, 4, 0.0F, false, 64, 64)));
        parts.put("left_sleeve", part(5.0F, 2.0F, new ModelPart.Cube(48, 48, -1, -2, -2, 4, 12, 4, 0.25F, false, 64, 64)));
        parts.put("right_sleeve", part(-5.0F, 2.0F, new ModelPart.Cube(40, 32, -3, -2, -2, 4, 12, 4, 0.25F, false, 64, 64)));
        parts.put("left_leg", part(1.9F, 12.0F, new ModelPart.Cube(16, 48, -2, 0, -2, 4, 12, 4, 0.0F, false, 64, 64)));
        parts.put("left_pants", part(1.9F, 12.0F, new ModelPart.Cube(0, 48, -2, 0, -2, 4, 12, 4, 0.25F, false, 64, 64)));
        parts.put("right_pants", part(-1.9F, 12.0F, new ModelPart.Cube(0, 32, -2, 0, -2, 4, 12, 4, 0.25F, false, 64, 64)));
        parts.put("jacket", part(0.0F, 0.0F, new ModelPart.Cube(16, 32, -4, 0, -2, 8, 12, 4, 0.25F, false, 64, 64)));
        return new ModelPart(0.0F, 0.0F, 0.0F, List.of(), parts);
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.visible = visible;
        rightSleeve.visible = visible;
        leftPants.visible = visible;
        rightPants.visible = visible;
        jacket.visible = visible;
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(leftSleeve, rightSleeve, leftPants, rightPants, jacket));
        return parts;
    }
}
