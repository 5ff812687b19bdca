/*
 * Lays a ring of soul sand at radius 4 and a ring of soul soil at radius 2 around the origin, then
 * sets a wither skeleton skull on the origin.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Cursed Circle Feature
 * =====================
 * A circle of soul sand and soul soil around a wither skeleton skull.
 */
public class CursedCircleFeature extends BaseHorrorFeature {

    public CursedCircleFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos pos) {
        // Outer circle of soul sand
        for (int angle = 0; angle < 360; angle += 15) {
            double rad = Math.toRadians(angle);
            // Each cell comes from truncating toward zero, so the 24 angles are not guaranteed to
            // give 24 distinct blocks; a repeated cell is simply set again with the same state.
            int x = (int)(Math.cos(rad) * 4);
            int z = (int)(Math.sin(rad) * 4);
            BlockPos sandPos = pos.offset(x, 0, z);
            level.setBlock(sandPos, Blocks.SOUL_SAND.defaultBlockState(), 3);
        }

        // Inner circle
        for (int angle = 0; angle < 360; angle += 30) {
            double rad = Math.toRadians(angle);
            int x = (int)(Math.cos(rad) * 2);
            int z = (int)(Math.sin(rad) * 2);
            BlockPos innerPos = pos.offset(x, 0, z);
            level.setBlock(innerPos, Blocks.SOUL_SOIL.defaultBlockState(), 3);
        }

        // Central skull
        level.setBlock(pos, Blocks.WITHER_SKELETON_SKULL.defaultBlockState(), 3);

        return true;
    }

    @Override
    protected int getMinimumPhase() {
        // Phase 2 means the base class builds this on a 15% roll.
        return 2;
    }

    @Override
    protected boolean isRareStructure() {
        return false;
    }
}
