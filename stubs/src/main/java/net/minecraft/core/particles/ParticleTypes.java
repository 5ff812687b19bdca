// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod sends, with minecraft: ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType SOUL = register("soul");

    private static SimpleParticleType register(String name) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(name));
    }
}
