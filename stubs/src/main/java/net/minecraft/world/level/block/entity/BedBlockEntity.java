// Stand-in for Minecraft's BedBlockEntity: the block entity that every bed has.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BedBlockEntity extends BlockEntity {
    public BedBlockEntity(BlockPos pos, BlockState blockState) {
        super(pos, blockState);
    }
}
