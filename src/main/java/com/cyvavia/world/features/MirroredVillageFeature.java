/*
 * Lays out a pair of small houses eight blocks to either side of center, a well at center, and a
 * two-wide gravel path joining them along x. The same house routine serves both sides; a boolean
 * negates every x offset, so the left house is the right one mirrored. The path is placed after
 * the houses and so replaces their cobblestone foundation where it crosses. Lanterns are added on
 * a coin flip, generateStructure always returns true, and getMinimumPhase returns 1.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class MirroredVillageFeature extends BaseHorrorFeature {

    public MirroredVillageFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos center) {
        // Mirrored structures
        generateMirroredHouse(level, center.offset(-8, 0, 0), true);
        generateMirroredHouse(level, center.offset(8, 0, 0), false);
        generateMirroredWell(level, center);
        
        // Pathways
        for (int x = -10; x <= 10; x++) {
            // Gravel runs x = -10..10 at z = 0 and 1, reaching into each house footprint, which
            // spans x = ±8..±12 and z = 0..4.
            BlockPos pathPos = center.offset(x, -1, 0);
            level.setBlock(pathPos, Blocks.GRAVEL.defaultBlockState(), 3);
            pathPos = center.offset(x, -1, 1);
            level.setBlock(pathPos, Blocks.GRAVEL.defaultBlockState(), 3);
        }
        
        // Add subtle lighting
        if (random.nextFloat() < 0.5f) {
            level.setBlock(center.offset(-5, 1, 0), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
            level.setBlock(center.offset(5, 1, 0), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        }
        
        return true;
    }
    
    /**
     * corner is the house's inner edge; with leftSide true, x = 4 lands at corner - 4, which is
     * -12 for the left house, so both doors on the x = 0 face look toward the well.
     */
    private void generateMirroredHouse(WorldGenLevel level, BlockPos corner, boolean leftSide) {
        // Simplified mirrored house
        for (int x = 0; x <= 4; x++) {
            for (int z = 0; z <= 4; z++) {
                BlockPos foundationPos = corner.offset(leftSide ? -x : x, -1, z);
                level.setBlock(foundationPos, Blocks.COBBLESTONE.defaultBlockState(), 3);
            }
        }
        for (int y = 0; y <= 3; y++) {
            for (int x = 0; x <= 4; x++) {
                for (int z = 0; z <= 4; z++) {
                    if (x == 0 || x == 4 || z == 0 || z == 4) {
                        BlockPos wallPos = corner.offset(leftSide ? -x : x, y, z);
                        
                        // Door (mirrored)
                        if (x == 0) {
                            if (z == 2 && (y == 0 || y == 1)) {
                                continue;
                            }
                        }
                        
                        // Windows (mirrored)
                        if (x == 0 || x == 4) {
                            // The door check runs first and also matches x = 0, z = 2, y = 1, so
                            // only the x = 4 face actually gets a window.
                            if (z == 2 && y == 1) {
                                level.setBlock(wallPos, Blocks.GLASS_PANE.defaultBlockState(), 3);
                                continue;
                            }
                        }
                        
                        level.setBlock(wallPos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                    }
                }
            }
        }
        // The slab layer spans x and z -1..5, a 7x7 sheet that overhangs the 5x5 walls by one
        // block on every side.
        for (int x = -1; x <= 5; x++) {
            for (int z = -1; z <= 5; z++) {
                BlockPos roofPos = corner.offset(leftSide ? -x : x, 4, z);
                level.setBlock(roofPos, Blocks.OAK_SLAB.defaultBlockState(), 3);
            }
        }
    }
    
    private void generateMirroredWell(WorldGenLevel level, BlockPos center) {
        // Simple mirrored well
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // The ring surrounds center, whose cell fails this test and so receives the water
                // placed next.
                if (x == -1 || x == 1 || z == -1 || z == 1) {
                    BlockPos wellPos = center.offset(x, 0, z);
                    level.setBlock(wellPos, Blocks.COBBLESTONE.defaultBlockState(), 3);
                }
            }
        }
        level.setBlock(center, Blocks.WATER.defaultBlockState(), 3);
        // Fences go on two opposite corners only, and the plank column at y = 2..3 sits directly
        // above the water.
        level.setBlock(center.offset(-1, 1, -1), Blocks.OAK_FENCE.defaultBlockState(), 3);
        level.setBlock(center.offset(1, 1, 1), Blocks.OAK_FENCE.defaultBlockState(), 3);
        for (int y = 2; y <= 3; y++) {
            level.setBlock(center.offset(0, y, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
    }

    @Override
    protected int getMinimumPhase() {
        return 1;
    }
}
