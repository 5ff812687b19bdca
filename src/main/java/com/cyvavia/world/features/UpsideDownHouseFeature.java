package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Upside Down House Feature
 * =========================
 * A small plank house turned on its head: the roof lies on the ground,
 * the stone floor is overhead, the table hangs from it and the door is upside down.
 */
public class UpsideDownHouseFeature extends BaseHorrorFeature {

    public UpsideDownHouseFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos center) {
        // Roof on the ground (7x7)
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos roofPos = center.offset(x, 0, z);
                level.setBlock(roofPos, Blocks.DARK_OAK_PLANKS.defaultBlockState(), 3);
            }
        }

        // Walls
        for (int y = 1; y <= 3; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    if (x == -3 || x == 3 || z == -3 || z == 3) {
                        BlockPos wallPos = center.offset(x, y, z);

                        // Windows (side walls)
                        if ((x == -3 || x == 3) && z == 0 && y == 2) {
                            level.setBlock(wallPos, Blocks.GLASS_PANE.defaultBlockState(), 3);
                        } else {
                            level.setBlock(wallPos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                        }
                    }
                }
            }
        }

        // Floor overhead
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos floorPos = center.offset(x, 4, z);
                level.setBlock(floorPos, Blocks.STONE.defaultBlockState(), 3);
            }
        }

        // Table hanging from the floor
        level.setBlock(center.offset(0, 3, 0), Blocks.OAK_FENCE.defaultBlockState(), 3);

        // Lantern standing on the roof, not hanging
        level.setBlock(center.offset(0, 1, 0),
                Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, false), 3);

        // Door, upper half below the lower half
        level.setBlock(center.offset(0, 3, -3),
                Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        level.setBlock(center.offset(0, 2, -3),
                Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 3);

        return true;
    }

    @Override
    protected int getMinimumPhase() {
        return 1;
    }
}
