// Stand-in for Minecraft's WorldGenLevel: the level as features build in it.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public interface WorldGenLevel extends LevelAccessor {
    ServerLevel getLevel();

    int getHeight(Heightmap.Types type, int x, int z);
}
