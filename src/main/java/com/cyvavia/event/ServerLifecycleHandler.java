/*
 * Starts and stops the mod's server-side systems together with the server. On start, five managers
 * are initialized in a fixed order. On stop, those managers, the horror event scheduler, the
 * network handler's data and the world deletion state are shut down or reset.
 */
package com.cyvavia.event;

import com.cyvavia.network.NetworkHandler;
import com.cyvavia.system.AdaptiveHorrorIntensityManager;
import com.cyvavia.system.EventManager;
import com.cyvavia.system.HorrorEventScheduler;
import com.cyvavia.system.MobReplacementHandler;
import com.cyvavia.system.PeripheralVisionManager;
import com.cyvavia.system.ProgressiveRevealHandler;
import com.cyvavia.system.WorldDeletionHandler;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "cyvavia")
public class ServerLifecycleHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerLifecycleHandler.class);

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Something Feels Off - Server starting, initializing systems");
        // EventManager is initialized first here and shut down last in onServerStopping, so its
        // lifetime spans the other systems'.
        EventManager.getInstance().initialize();
        AdaptiveHorrorIntensityManager.getInstance().initialize();
        PeripheralVisionManager.getInstance().initialize();
        
        // Initialize mob replacement and progressive reveal systems
        MobReplacementHandler.getInstance().initialize();
        ProgressiveRevealHandler.getInstance().initialize();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        LOGGER.info("Something Feels Off - Server stopping, cleaning up resources");
        // All shutdown calls share one try, so if one throws, the calls after it are skipped and
        // the error is logged with its stack trace.
        try {
            // Shut down all systems
            HorrorEventScheduler.getInstance().shutdown();
            PeripheralVisionManager.getInstance().shutdown();
            AdaptiveHorrorIntensityManager.getInstance().shutdown();
            
            // Shut down mob replacement and progressive reveal systems
            MobReplacementHandler.getInstance().shutdown();
            ProgressiveRevealHandler.getInstance().shutdown();
            
            // Clean up network handler caches and data
            NetworkHandler.clearAllData();

            // Clean up world deletion handler state
            WorldDeletionHandler.resetDeletionState();

            // Clean up event manager
            EventManager.getInstance().shutdown();
            
            LOGGER.info("Something Feels Off - Cleanup completed successfully");
        } catch (Exception e) {
            LOGGER.error("Error during server shutdown cleanup", e);
        }
    }
}
