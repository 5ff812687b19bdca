// Stand-in for Minecraft's CampfireBlock: a campfire, lit or not.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CampfireBlock(Properties properties) {
        super(properties);
        // Minecraft's default also sets facing, signal fire and waterlogged.
        registerDefaultState(new BlockState(this, Map.of(LIT, true)));
    }
}
