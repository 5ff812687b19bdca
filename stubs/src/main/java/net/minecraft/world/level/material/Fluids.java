// Stand-in for Minecraft's Fluids: no fluid, water and lava (only source blocks exist here).
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(Set.of(), false);
    public static final Fluid WATER = new Fluid(Set.of(FluidTags.WATER), true);
    public static final Fluid LAVA = new Fluid(Set.of(FluidTags.LAVA), true);
}
