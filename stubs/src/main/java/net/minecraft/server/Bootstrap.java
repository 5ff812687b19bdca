// Stand-in for Minecraft's Bootstrap: fills the vanilla registries before mods run.
package net.minecraft.server;

import java.lang.invoke.MethodHandles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Bootstrap {
    public static void bootStrap() throws IllegalAccessException {
        for (Class<?> holder : new Class<?>[] {Blocks.class, Items.class, EntityType.class, SoundEvents.class,
                ParticleTypes.class, NeoForgeRegistries.class}) {
            MethodHandles.lookup().ensureInitialized(holder);
        }
    }
}
