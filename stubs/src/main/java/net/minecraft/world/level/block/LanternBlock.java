// Stand-in for Minecraft's LanternBlock: a lantern standing on a block or hanging under one.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;

    public LanternBlock(Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(HANGING, false)));
    }
}
