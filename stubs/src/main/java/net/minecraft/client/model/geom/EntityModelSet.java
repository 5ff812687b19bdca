// Stand-in for Minecraft's EntityModelSet: bakes a fresh part tree for each model layer.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.VillagerModel;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<ModelPart>> roots = Map.of(
            ModelLayers.PLAYER, PlayerModel::createMesh,
            ModelLayers.PLAYER_INNER_ARMOR, () -> HumanoidModel.createMesh(0.5F, 32),
            ModelLayers.PLAYER_OUTER_ARMOR, () -> HumanoidModel.createMesh(1.0F, 32),
            ModelLayers.VILLAGER, VillagerModel::createBodyModel);

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Supplier<ModelPart> root = roots.get(layer);
        if (root == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return root.get();
    }
}
