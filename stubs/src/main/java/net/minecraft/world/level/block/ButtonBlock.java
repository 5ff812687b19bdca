// Stand-in for Minecraft's ButtonBlock: a button on a block face.
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
    public ButtonBlock(Properties properties) {
        super(properties);
    }
}
