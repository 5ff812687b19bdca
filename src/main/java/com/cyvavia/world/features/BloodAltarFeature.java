/*
 * Builds a blackstone altar at the origin: a 5x5 floor one block below, a polished blackstone
 * centre, corner pillars topped by soul lanterns, and on half of placements redstone blocks beside
 * the centre.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Blood Altar Feature
 * ===================
 * A dark ritual site made of blackstone and soul lanterns.
 */
public class BloodAltarFeature extends BaseHorrorFeature {

    public BloodAltarFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos pos) {
        // Create blackstone platform
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos floorPos = pos.offset(x, -1, z);
                level.setBlock(floorPos, Blocks.BLACKSTONE.defaultBlockState(), 3);
            }
        }

        // Central altar (polished blackstone)
        level.setBlock(pos, Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);

        // Blackstone pillars with soul lanterns at corners
        for (int x = -2; x <= 2; x += 4) {
            // Stepping by 4 from -2 visits only -2 and 2 on each axis, so exactly four pillars are
            // placed, one on each corner of the floor.
            for (int z = -2; z <= 2; z += 4) {
                for (int y = 0; y <= 2; y++) {
                    BlockPos cornerPos = pos.offset(x, y, z);
                    level.setBlock(cornerPos, Blocks.BLACKSTONE.defaultBlockState(), 3);
                }
                BlockPos lanternPos = pos.offset(x, 3, z);
                level.setBlock(lanternPos, Blocks.SOUL_LANTERN.defaultBlockState(), 3);
            }
        }

        // Blood residue (redstone blocks)
        if (random.nextFloat() < 0.5f) {
            for (int i = 0; i < 4; i++) {
                double angle = i * Math.PI / 2;
                // The cast truncates toward zero, so the four right-angle steps give offsets
                // (1,0), (0,1), (-1,0) and (0,-1); tiny floating-point leftovers such as cos of a
                // quarter turn also truncate to 0, so the centre block is never overwritten.
                int redstoneX = (int) (Math.cos(angle) * 1.5);
                int redstoneZ = (int) (Math.sin(angle) * 1.5);
                BlockPos redstonePos = pos.offset(redstoneX, 0, redstoneZ);
                level.setBlock(redstonePos, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            }
        }

        return true;
    }

    @Override
    protected int getMinimumPhase() {
        // Once some player has reached phase 2, the base class still builds this on only a 15%
        // roll.
        return 2;
    }

    @Override
    protected boolean isRareStructure() {
        return false;
    }
}
