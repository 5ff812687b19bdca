// Stand-in for Minecraft's ParticleOptions: what a particle effect is, by its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
