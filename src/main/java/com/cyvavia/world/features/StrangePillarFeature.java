/*
 * Raises a single column of one randomly chosen material, blackstone or dark prismarine, upward
 * from center and tops it with an end rod. getMinimumPhase returns 0 and isRareStructure returns
 * false.
 */
package com.cyvavia.world.features;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class StrangePillarFeature extends BaseHorrorFeature {

    public StrangePillarFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    protected boolean generateStructure(WorldGenLevel level, BlockPos center) {
        int height = 5 + random.nextInt(5); // Height between 5 and 9 blocks
        BlockState pillarBlock = random.nextBoolean() ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.DARK_PRISMARINE.defaultBlockState();
        
        // Blocks fill y = 0..height-1; for example, a draw of 2 gives height 7 and blocks at y
        // 0..6.
        for (int y = 0; y < height; y++) {
            BlockPos pillarPos = center.offset(0, y, 0);
            level.setBlock(pillarPos, pillarBlock, 3);
        }
        
        // Top part
        BlockPos topPos = center.above(height);
        level.setBlock(topPos, Blocks.END_ROD.defaultBlockState(), 3); // A light on top
        
        return true;
    }

    @Override
    protected int getMinimumPhase() {
        return 0;
    }

    @Override
    protected boolean isRareStructure() {
        return false;
    }
}
