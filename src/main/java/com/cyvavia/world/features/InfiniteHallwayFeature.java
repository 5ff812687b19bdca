/*
 * Builds a straight three-wide corridor that runs ten blocks toward +z from a framed opening at
 * center and ends in a black concrete wall. The deepslate frame goes first; then each step lays
 * floor, side walls at x = ±2, ceiling at y = 3 and sometimes a pair of torches; the end wall
 * comes last. The corridor interior is never cleared, so existing terrain inside it stays.
 * getMinimumPhase returns 1.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneWallTorchBlock;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class InfiniteHallwayFeature extends BaseHorrorFeature {

    public InfiniteHallwayFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos center) {
        // Entrance
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    // The frame fills the x = ±1 columns and the y = 2 lintel across z = -1..1,
                    // leaving the middle two-high opening untouched; its z = 1 slice overlaps the
                    // first corridor step, so frame blocks stand just inside the corridor.
                    if (x == -1 || x == 1 || y == 2) {
                        BlockPos framePos = center.offset(x, y, z);
                        level.setBlock(framePos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                    }
                }
            }
        }
        // Hallway
        for (int i = 1; i <= 10; i++) {
            // Floor
            for (int x = -1; x <= 1; x++) {
                BlockPos floorPos = center.offset(x, -1, i);
                level.setBlock(floorPos, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 3);
            }
            // Walls
            for (int y = 0; y <= 2; y++) {
                BlockPos leftWall = center.offset(-2, y, i);
                BlockPos rightWall = center.offset(2, y, i);
                level.setBlock(leftWall, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                level.setBlock(rightWall, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
            }
            // Ceiling
            for (int x = -1; x <= 1; x++) {
                BlockPos ceilingPos = center.offset(x, 3, i);
                level.setBlock(ceilingPos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
            }
            // Lighting (redstone torches every third block)
            if (i % 3 == 0) {
                // A wall torch's FACING points away from its support, so EAST at x = -1 hangs it
                // on the x = -2 wall, and WEST at x = 1 hangs it on the x = 2 wall.
                level.setBlock(center.offset(-1, 1, i), Blocks.REDSTONE_WALL_TORCH.defaultBlockState().setValue(RedstoneWallTorchBlock.FACING, Direction.EAST), 3);
                level.setBlock(center.offset(1, 1, i), Blocks.REDSTONE_WALL_TORCH.defaultBlockState().setValue(RedstoneWallTorchBlock.FACING, Direction.WEST), 3);
            }
        }
        // End Wall
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                // z = 11 is one past the last step; the plug covers only the inner three columns,
                // up to y = 2.
                BlockPos endWall = center.offset(x, y, 11);
                level.setBlock(endWall, Blocks.BLACK_CONCRETE.defaultBlockState(), 3);
            }
        }
        return true;
    }

    @Override
    protected int getMinimumPhase() {
        return 1;
    }
}
