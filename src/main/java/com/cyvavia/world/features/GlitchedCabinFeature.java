/*
 * Builds a small seven-by-seven cabin around center from randomly mixed blocks: a mottled floor
 * one layer below, four-high perimeter walls with a doorway and windows, a stepped roof of stair
 * blocks, three furnishings, and sometimes a scatter of obsidian. Every choice draws from the
 * inherited random field, so the same position can yield a different cabin on each call. The steps
 * run in a fixed order, and later ones overwrite earlier ones where they overlap.
 * generateStructure always returns true, and getMinimumPhase returns 1 to the base class.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class GlitchedCabinFeature extends BaseHorrorFeature {

    public GlitchedCabinFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos center) {
        // Floor
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos foundationPos = center.offset(x, -1, z);
                // Nested coin flips weight the floor: half oak planks, a quarter cobblestone and a
                // quarter netherrack.
                BlockState foundationBlock = random.nextBoolean() ? Blocks.OAK_PLANKS.defaultBlockState() :
                                             random.nextBoolean() ? Blocks.COBBLESTONE.defaultBlockState() : 
                                             Blocks.NETHERRACK.defaultBlockState();
                level.setBlock(foundationPos, foundationBlock, 3);
            }
        }
        // Walls
        for (int y = 0; y <= 3; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    // Only the outer ring of the 7x7 grid, where x or z reaches ±3, becomes wall;
                    // this loop sets nothing in the interior.
                    if (x == -3 || x == 3 || z == -3 || z == 3) {
                        BlockPos wallPos = center.offset(x, y, z);
                        
                        // Door
                        if (x == 0 && z == -3 && (y == 0 || y == 1)) {
                            continue; // Air
                        }
                        
                        // Windows (side walls)
                        if ((x == -3 || x == 3) && (z == -1 || z == 1) && y == 1) {
                            level.setBlock(wallPos, random.nextBoolean() ? Blocks.GLASS_PANE.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), 3);
                            continue;
                        }
                        
                        // Glitchy walls
                        BlockState wallBlock;
                        // Each remaining wall block picks one of four materials with equal chance.
                        switch (random.nextInt(4)) {
                            case 0: wallBlock = Blocks.OAK_LOG.defaultBlockState(); break;
                            case 1: wallBlock = Blocks.DARK_OAK_LOG.defaultBlockState(); break;
                            case 2: wallBlock = Blocks.CRIMSON_HYPHAE.defaultBlockState(); break;
                            case 3: wallBlock = Blocks.BLACKSTONE.defaultBlockState(); break;
                            default: wallBlock = Blocks.OAK_LOG.defaultBlockState();
                        }
                        level.setBlock(wallPos, wallBlock, 3);
                    }
                }
            }
        }
        // Roof
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Height rises with distance from the x = 0 line: x = 0 gives 4, x = ±2 gives 5
                // and x = ±4 gives 6, with integer division pairing neighbouring columns.
                int roofHeight = 4 + Math.abs(x) / 2;
                // The diamond limit trims the corners of the 9x9 square: (4, 3) sums to 7 and is
                // skipped, while (4, 2) is kept.
                if (Math.abs(x) + Math.abs(z) <= 6) { // Diamond pattern for roof base
                    BlockPos roofPos = center.offset(x, roofHeight, z);
                    BlockState roofBlock = random.nextBoolean() ? Blocks.DARK_OAK_STAIRS.defaultBlockState() : 
                                       Blocks.BLACKSTONE_STAIRS.defaultBlockState();
                    level.setBlock(roofPos, roofBlock, 3);
                }
            }
        }
        // Furniture
        level.setBlock(center, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        level.setBlock(center.offset(2, 0, 0), Blocks.FURNACE.defaultBlockState(), 3);
        level.setBlock(center.offset(-2, 0, 0), Blocks.CHEST.defaultBlockState(), 3);
        
        // Add some subtle horror features
        if (random.nextFloat() < 0.3f) {
            // Add some glitch blocks within the cabin's footprint
            for (int i = 0; i < 5; i++) {
                int x = center.getX() + random.nextInt(7) - 3;
                int y = center.getY() + random.nextInt(4);
                int z = center.getZ() + random.nextInt(7) - 3;
                BlockPos glitchPos = new BlockPos(x, y, z);
                level.setBlock(glitchPos, Blocks.OBSIDIAN.defaultBlockState(), 3);
            }
        }
        
        return true;
    }

    @Override
    protected int getMinimumPhase() {
        return 1;
    }
}
