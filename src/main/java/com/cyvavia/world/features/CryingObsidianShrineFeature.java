/*
 * Places crying obsidian at the origin, an eight-block obsidian ring at radius 2 around it and
 * four black candles at radius 3, all at the origin's height.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Crying Obsidian Shrine Feature
 * ===============================
 * A small shrine of crying obsidian ringed by obsidian and black candles.
 */
public class CryingObsidianShrineFeature extends BaseHorrorFeature {

    public CryingObsidianShrineFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos pos) {
        // Central crying obsidian
        level.setBlock(pos, Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);

        // Ring of obsidian
        for (int angle = 0; angle < 360; angle += 45) {
            double rad = Math.toRadians(angle);
            // Truncation turns the 45-degree steps into the cells (2,0), (1,1), (0,2), (-1,1),
            // (-2,0), (-1,-1), (0,-2) and (1,-1), so the ring holds eight distinct blocks.
            int x = (int)(Math.cos(rad) * 2);
            int z = (int)(Math.sin(rad) * 2);
            BlockPos ringPos = pos.offset(x, 0, z);
            level.setBlock(ringPos, Blocks.OBSIDIAN.defaultBlockState(), 3);
        }

        // Black candles around
        for (int angle = 0; angle < 360; angle += 90) {
            double rad = Math.toRadians(angle);
            // Only the four cardinal angles are used, giving (3,0), (0,3), (-3,0) and (0,-3), one
            // block outside the ring.
            int x = (int)(Math.cos(rad) * 3);
            int z = (int)(Math.sin(rad) * 3);
            BlockPos candlePos = pos.offset(x, 0, z);
            level.setBlock(candlePos, Blocks.BLACK_CANDLE.defaultBlockState(), 3);
        }

        return true;
    }

    @Override
    protected int getMinimumPhase() {
        return 1;
    }

    @Override
    protected boolean isRareStructure() {
        return false;
    }
}
