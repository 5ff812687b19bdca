/*
 * Builds a camp around the origin: a cobblestone ring one block below at radius 2, an unlit
 * campfire in the centre, four oak logs at radius 3, on half of placements four blue ice blocks at
 * radius 4, and up to six dead bushes on grass within five blocks.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Frozen Campfire Feature
 * ========================
 * An unlit campfire ringed by stones and logs, sometimes surrounded by blue ice,
 * with dead bushes scattered nearby.
 */
public class FrozenCampfireFeature extends BaseHorrorFeature {

    public FrozenCampfireFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos pos) {
        // Create a circle of cobblestone below and around the campfire
        for (int angle = 0; angle < 360; angle += 30) {
            double rad = Math.toRadians(angle);
            int x = (int) (Math.cos(rad) * 2);
            int z = (int) (Math.sin(rad) * 2);
            BlockPos stonePos = pos.offset(x, -1, z);
            level.setBlock(stonePos, Blocks.COBBLESTONE.defaultBlockState(), 3);
        }

        // Place an unlit campfire in the center
        BlockState campfireState =
                Blocks.CAMPFIRE.defaultBlockState()
                        .setValue(CampfireBlock.LIT, false);
        // LIT is set to false because the campfire's default state is lit.
        level.setBlock(pos, campfireState, 3);

        // Add some logs around
        BlockPos[] logPositions = {
                pos.offset(3, 0, 0),
                pos.offset(-3, 0, 0),
                pos.offset(0, 0, 3),
                pos.offset(0, 0, -3)
        };

        for (BlockPos logPos : logPositions) {
            level.setBlock(logPos, Blocks.OAK_LOG.defaultBlockState(), 3);
        }

        // Add ice blocks around the campfire
        if (random.nextFloat() < 0.5f) {
            for (int angle = 0; angle < 360; angle += 90) {
                double rad = Math.toRadians(angle);
                int x = (int) (Math.cos(rad) * 4);
                int z = (int) (Math.sin(rad) * 4);
                // With cardinal angles only, the ice lands at (4,0), (0,4), (-4,0) and (0,-4), one
                // block beyond each log.
                BlockPos icePos = pos.offset(x, 0, z);
                level.setBlock(icePos, Blocks.BLUE_ICE.defaultBlockState(), 3);
            }
        }

        // Scatter some dead bushes on grass
        int spread = 5;
        for (int i = 0; i < 6; i++) {
            // nextInt(11) - 5 gives an offset from -5 to 5; for example, a draw of 0 puts the bush
            // five blocks toward negative x.
            int grassX = pos.getX() + random.nextInt(spread * 2 + 1) - spread;
            int grassZ = pos.getZ() + random.nextInt(spread * 2 + 1) - spread;
            // WORLD_SURFACE gives the first free Y above the topmost non-air block, so the bush
            // sits on whatever surface is there; it is placed only on grass, and a failed attempt
            // is skipped, not retried.
            int grassY = level.getHeight(Heightmap.Types.WORLD_SURFACE, grassX, grassZ);

            BlockPos grassPos = new BlockPos(grassX, grassY, grassZ);
            if (level.getBlockState(grassPos.below()).is(Blocks.GRASS_BLOCK)) {
                level.setBlock(grassPos, Blocks.DEAD_BUSH.defaultBlockState(), 3);
            }
        }

        return true;
    }

    @Override
    protected int getMinimumPhase() {
        // Phase 1 brings a 30% roll in the base class, and the inherited rare flag adds another
        // 30% roll, so about 9% of placements build once a player reaches phase 1.
        return 1;
    }
}
