/*
 * Builds a flat, fully solid slab in the x-y plane at z = 0: a ring of end stone bricks around a
 * two-block black concrete core. No step draws from random, so every placement is identical.
 * getMinimumPhase returns 3 and isRareStructure returns false.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class VoidPortalFeature extends BaseHorrorFeature {

    public VoidPortalFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos center) {
        // Portal frame (3 wide, 4 tall frame of End Stone Bricks)
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 3; y++) {
                // The ring takes the x = ±1 columns plus the y = 0 and y = 3 rows, ten blocks in
                // all, leaving only x = 0, y = 1..2 for the core.
                if (x == -1 || x == 1 || y == 0 || y == 3) {
                    BlockPos framePos = center.offset(x, y, 0);
                    level.setBlock(framePos, Blocks.END_STONE_BRICKS.defaultBlockState(), 3);
                }
            }
        }

        // Void in center (black concrete, representing the Void)
        for (int y = 1; y <= 2; y++) {
            BlockPos voidPos = center.offset(0, y, 0);
            level.setBlock(voidPos, Blocks.BLACK_CONCRETE.defaultBlockState(), 3);
        }

        return true;
    }

    @Override
    protected int getMinimumPhase() {
        return 3;
    }

    @Override
    protected boolean isRareStructure() {
        return false;
    }
}
