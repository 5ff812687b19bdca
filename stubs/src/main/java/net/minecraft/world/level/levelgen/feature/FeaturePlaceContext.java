// Stand-in for Minecraft's FeaturePlaceContext: where and with what config a feature is placed.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

public class FeaturePlaceContext<FC> {
    private final WorldGenLevel level;
    private final BlockPos origin;
    private final FC config;

    public FeaturePlaceContext(WorldGenLevel level, BlockPos origin, FC config) {
        this.level = level;
        this.origin = origin;
        this.config = config;
    }

    public WorldGenLevel level() {
        return level;
    }

    public BlockPos origin() {
        return origin;
    }

    public FC config() {
        return config;
    }
}
