// Stand-in for Minecraft's Fluid: a kind of fluid and the tags it is in.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    Fluid(Set<TagKey<Fluid>> tags, boolean source) {
        this.tags = tags;
        this.defaultState = new FluidState(this, source);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
