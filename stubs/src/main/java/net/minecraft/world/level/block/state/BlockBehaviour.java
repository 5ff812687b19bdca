// Stand-in for Minecraft's BlockBehaviour: the properties every block is made with (collision, occlusion, light).
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean fullCube = true;
        boolean isAir;
        Boolean forceSolid;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollission() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        // Stand-in for the block's shape: not a full cube, so none of its faces is sturdy.
        public Properties partialShape() {
            fullCube = false;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        public Properties forceSolidOn() {
            forceSolid = true;
            return this;
        }

        public Properties forceSolidOff() {
            forceSolid = false;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }
}
