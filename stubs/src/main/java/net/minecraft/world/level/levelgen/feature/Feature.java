// Stand-in for Minecraft's Feature: a registered world feature, placed with a decoded config.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

public abstract class Feature<FC> {
    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) {
        this.codec = codec;
    }

    public Codec<FC> codec() {
        return codec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);
}
