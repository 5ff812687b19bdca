/*
 * Intercepts server player deaths. When the death state manager says a broken death applies, the
 * death event is cancelled, health is set to 1 and the broken death sequence runs instead;
 * otherwise the death proceeds normally.
 */
package com.cyvavia.event;

import com.cyvavia.system.DeathStateManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "cyvavia")
public class PlayerDeathEventHandler {

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (DeathStateManager.shouldTriggerBrokenDeath(player)) {
                event.setCanceled(true); // Prevent normal death
                player.setHealth(1.0F); // Don't let them actually die
                DeathStateManager.triggerBrokenDeath(player);
            }
        }
    }
}
