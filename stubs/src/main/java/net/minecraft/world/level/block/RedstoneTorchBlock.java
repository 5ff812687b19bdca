// Stand-in for Minecraft's RedstoneTorchBlock: a redstone torch standing on the block below.
package net.minecraft.world.level.block;

public class RedstoneTorchBlock extends Block {
    public RedstoneTorchBlock(Properties properties) {
        super(properties);
    }
}
