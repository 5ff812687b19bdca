// Stand-in for Minecraft's BlockHitResult: a ray's end, with the block it stopped at.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Type type, BlockPos blockPos) {
        super(location, type);
        this.blockPos = blockPos;
    }
}
