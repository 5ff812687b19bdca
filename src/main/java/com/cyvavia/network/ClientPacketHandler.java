/*
 * Routes already-decoded server payload values into client-side screens and state holders. The
 * packet handlers in this package call these methods from work queued with enqueueWork, so they
 * run on the client main thread.
 */
package com.cyvavia.network;

import com.cyvavia.client.ClientHorrorEventHandler;
import com.cyvavia.client.ClientHorrorProgressData;
import com.cyvavia.client.DreamOverlay;
import com.cyvavia.client.JumpscareVideoScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only because it touches Minecraft.getInstance and client screen and data classes that a
 * dedicated server does not have.
 */
@OnlyIn(Dist.CLIENT)
public class ClientPacketHandler {

    public static void handleJumpscareVideo(String jumpscareType) {
        Minecraft minecraft = Minecraft.getInstance();

        // The video screen opens only when a player exists and no other screen is showing. A
        // jumpscare that arrives while a menu is open is therefore dropped, not queued.
        if (minecraft.player != null && minecraft.screen == null) {
            // Start full-screen video sequence
            minecraft.setScreen(new JumpscareVideoScreen());
        }
    }

    public static void handleDreamState(boolean isDreaming, int dreamIntensity, float fogDensity) {
        DreamOverlay.setDreamState(isDreaming, dreamIntensity);
    }

    /**
     * Handles horror event from server.
     * Delegates to ClientHorrorEventHandler.
     */
    public static void handleHorrorEvent(String eventType, String data) {
        ClientHorrorEventHandler.handleHorrorEvent(eventType, data);
    }

    /**
     * Handles horror progress sync from server.
     */
    public static void handleHorrorProgressSync(long totalPlaytime, int phase, float corruptionLevel,
            int totalAnomaliesExperienced, boolean foundMeTriggered, boolean worldDeletionTriggered) {
        ClientHorrorProgressData.updateFromServer(totalPlaytime, phase, corruptionLevel,
                totalAnomaliesExperienced, foundMeTriggered, worldDeletionTriggered);
    }
}
