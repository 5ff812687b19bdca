/*
 * Builds eight bookshelves rising through four layers above the origin, widest in the middle
 * layers, and on 30% of placements tops them with an enchanting table.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Floating Bookshelf Feature
 * ===========================
 * A cluster of bookshelves floating in the air.
 */
public class FloatingBookshelfFeature extends BaseHorrorFeature {

    public FloatingBookshelfFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos pos) {
        // Place bookshelves at different heights
        int[][] shelfPositions = {
                {0, 0, 0},
                {1, 1, 0},
                {-1, 1, 0},
                {0, 1, 1},
                {0, 1, -1},
                {1, 2, 1},
                {-1, 2, -1},
                {0, 3, 0}
        };

        for (int[] offset : shelfPositions) {
            // Each offset is {x, y, z}; the centre column holds shelves only at y 0 and 3, so the
            // table at y 4 rests directly on the top shelf.
            BlockPos shelfPos = pos.offset(offset[0], offset[1], offset[2]);
            level.setBlock(shelfPos, Blocks.BOOKSHELF.defaultBlockState(), 3);
        }

        // Enchanting table at the top
        if (random.nextFloat() < 0.3f) {
            BlockPos topPos = pos.above(4);
            level.setBlock(topPos, Blocks.ENCHANTING_TABLE.defaultBlockState(), 3);
        }

        return true;
    }

    @Override
    protected int getMinimumPhase() {
        // Phase 0 skips the base class's phase check and phase roll, and the non-rare flag skips
        // the rarity roll, so this builds whenever horror structures are enabled in the config.
        return 0;
    }

    @Override
    protected boolean isRareStructure() {
        return false; // Can generate more frequently
    }
}
