/*
 * Drives the client-side horror systems from tick and lifecycle events, registered for the client
 * dist under the "cyvavia" mod id. On every post-tick it advances camera distortion and the
 * fake-death check. It also counts ticks to run a config integrity check and a gated fake-crash
 * check at longer intervals. On client level unload and on logout it clears the crash-simulator
 * state and the synced progress data, so nothing carries over into the next world.
 */
package com.cyvavia.client;

import com.cyvavia.Config;
import com.cyvavia.system.FakeDeathHandler;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class ClientEventHandler {

    /**
     * Plain static tick counters that reset to zero only when they reach their threshold, so
     * leaving or changing worlds does not restart them.
     */
    private static int configCheckTimer = 0;
    private static int fakeCrashCheckTimer = 0;
    
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        CameraDistortionHandler.tick();
        FakeDeathHandler.checkFakeDeathTrigger();

        // Check config integrity every 5 minutes
        configCheckTimer++;
        if (configCheckTimer >= 6000) { // 5 minutes = 6000 ticks
            ConfigProtectionHandler.checkConfigIntegrity();
            configCheckTimer = 0;
        }
        
        // Check for fake crashes every 2 minutes
        fakeCrashCheckTimer++;
        // At 20 ticks per second 2400 ticks is 120 s; the timer resets even when the config gates
        // are off, so turning them on mid-cycle waits out the rest of that cycle.
        if (fakeCrashCheckTimer >= 2400) { // Check every 2 minutes
            if (Config.areFakeCrashesEnabled() && Config.isHorrorEnabled()) {
                CrashSimulator.checkAndTriggerFakeCrash();
            }
            fakeCrashCheckTimer = 0;
        }
    }
    
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
    }
    
    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        // Unload also fires for the integrated server's levels in singleplayer, so this guard
        // limits cleanup to the client level.
        if (event.getLevel().isClientSide()) {
            // Clean up various systems
            CrashSimulator.cleanup();
            // Logout also calls this reset, so leaving a world can clear the data twice, which is
            // harmless because reset only writes defaults.
            ClientHorrorProgressData.reset();
        }
    }
    
    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Reset progress when leaving server/world
        ClientHorrorProgressData.reset();
    }
}
