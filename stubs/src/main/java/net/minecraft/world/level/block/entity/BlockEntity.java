// Stand-in for Minecraft's BlockEntity: extra data kept for the block at one position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos worldPosition;

    protected BlockEntity(BlockPos pos, BlockState blockState) {
        this.worldPosition = pos;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    // Nothing is saved per chunk here, so there is nothing to mark dirty.
    public void setChanged() {
    }
}
