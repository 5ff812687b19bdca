package com.cyvavia.system.handlers;

import com.cyvavia.Config;
import com.cyvavia.system.CassetteManager;
import com.cyvavia.system.ClipboardHijackHandler;
import com.cyvavia.system.DeathStateManager;
import com.cyvavia.system.FakeDeathHandler;
import com.cyvavia.system.WorldDeletionConfirmationHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles meta-horror and psychological horror mechanics
 */
public class MetaHorrorHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetaHorrorHandler.class);

    /**
     * Tick meta-horror and special events
     */
    public void tick(ServerPlayer player, com.cyvavia.capability.HorrorProgress.HorrorProgressData progress, ServerLevel level) {
        // Fake death triggers
        if (Config.areFakeDeathsEnabled()) {
            // The trigger check is evaluated only when fake deaths are enabled.
            if (FakeDeathHandler.shouldTriggerFakeDeath(player)) {
                FakeDeathHandler.triggerFakeDeath(player);
            }
        }

        // Limbo escape checks
        if (DeathStateManager.isPlayerInLimbo(player)) {
            // Escape is checked only while the player is in limbo.
            DeathStateManager.checkLimboEscape(player);
        }

        // Clipboard hijacking
        if (Config.isClipboardHijackEnabled()) {
            ClipboardHijackHandler.checkAndPerformClipboardHijack(player);
        }

        // Cassette tapes
        if (Config.areCassetteTapesEnabled()) {
            CassetteManager.checkAndSpawnCassette(player, level, progress);
        }

        // World deletion confirmation
        if (Config.isWorldDeletionEnabled()) {
            WorldDeletionConfirmationHandler.getInstance().checkAndTriggerDeletion(player, level, progress);
        }

        // "It found you irl" moment once the configured total playtime is reached
        if (!progress.isFoundMeTriggered() && progress.getTotalPlaytime() >= Config.getFoundMeTime()) {
            // Guarded by isFoundMeTriggered, so this runs only while that flag is unset. Total
            // playtime must be in the same units as getFoundMeTime for the comparison to hold.
            progress.triggerFoundMe();
            player.sendSystemMessage(Component.literal("I think it found me IRL"));
            // Adds 0.2 corruption each time this block runs.
            progress.increaseCorruption(0.2f);

            // Trigger clipboard hijack after found_me event
            ClipboardHijackHandler.triggerClipboardHijackAfterEvent(player, "found_me");
        }
    }
}
