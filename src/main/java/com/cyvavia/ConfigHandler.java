/*
 * Reacts to config loading and reloading events, but only when the event's spec is HorrorConfig's
 * own, by asking EventManager to redo its event registrations. On first load it sets
 * HorrorConfig's loaded flag before that update, so any HorrorConfig getter read during it returns
 * configured values rather than its fallback.
 */
package com.cyvavia;

import com.cyvavia.system.EventManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = cyvavia.MODID)
public class ConfigHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigHandler.class);

    @SubscribeEvent
    public static void onConfigLoad(final ModConfigEvent.Loading event) {
        LOGGER.debug("Config loaded: {}", event.getConfig().getFileName());

        // Mark HorrorConfig as loaded when it's ready
        if (event.getConfig().getSpec() == HorrorConfig.SPEC) {
            // Has to come before updateSystems, because while the flag is false every HorrorConfig
            // getter returns its fixed fallback.
            HorrorConfig.markConfigLoaded();
            LOGGER.debug("HorrorConfig marked as loaded");

            // Update systems based on config settings
            updateSystems();
        }
    }

    @SubscribeEvent
    public static void onConfigReload(final ModConfigEvent.Reloading event) {
        LOGGER.info("Config reloaded: {}", event.getConfig().getFileName());

        // Update systems when config is reloaded
        if (event.getConfig().getSpec() == HorrorConfig.SPEC) {
            updateSystems();
        }
    }

    private static void updateSystems() {
        // Update EventManager with new config settings
        EventManager.getInstance().updateEventRegistrations();
        LOGGER.debug("Systems updated based on configuration changes");
    }
}
