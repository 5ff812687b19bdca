// Stand-in for Minecraft's BedBlock: a bed, where a player can lie down to sleep.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }
}
