/*
 * Applies text corruption to server chat messages and to item tooltips. Every chat message first
 * goes to the world deletion confirmation handler, even when corruption or horror is disabled;
 * only after that do the config checks decide whether to corrupt it. Tooltip lines are corrupted
 * using the server's copy of the player, looked up by UUID.
 */
package com.cyvavia.event;

import com.cyvavia.Config;
import com.cyvavia.system.TextCorruptionHandler;
import com.cyvavia.system.WorldDeletionConfirmationHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Event handler for text corruption effects
 */
@EventBusSubscriber(modid = "cyvavia")
public class TextCorruptionEventHandler {

    /**
     * Handle chat message corruption
     */
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        // This runs before the config check, so the confirmation handler receives the raw text of
        // every message rather than a corrupted one.
        WorldDeletionConfirmationHandler.getInstance().handleChatMessage(event.getPlayer(), event.getRawText());

        if (!Config.isTextCorruptionEnabled() || !Config.isHorrorEnabled()) {
            return;
        }

        ServerPlayer player = event.getPlayer();
        Component originalMessage = event.getMessage();
        Component corruptedMessage = TextCorruptionHandler.corruptChatMessage(originalMessage, player);

        // The message is replaced only when the corrupted component differs by equals, so an
        // unchanged message keeps its original object.
        if (!corruptedMessage.equals(originalMessage)) {
            // Modify the message using the set method
            event.setMessage(corruptedMessage);
        }
    }

    /**
     * Handle item tooltip corruption
     */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!Config.isTextCorruptionEnabled() || !Config.isHorrorEnabled()) {
            return;
        }

        // The tooltip is built on the client; the progress lives with the server's copy of the player
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server in this process or no entity on the event, player stays null and the
        // tooltip is left unchanged. On a client connected to a remote server, getCurrentServer
        // returns null, so no corruption happens there.
        ServerPlayer player = server == null || event.getEntity() == null ? null
                : server.getPlayerList().getPlayer(event.getEntity().getUUID());
        if (player != null) {
            // Corrupt tooltips for all lines
            for (int i = 0; i < event.getToolTip().size(); i++) {
                // Lines are replaced in place by index, so the tooltip keeps its length and order,
                // and each line is corrupted on its own.
                Component originalTooltip = event.getToolTip().get(i);
                Component corruptedTooltip = TextCorruptionHandler.corruptItemName(originalTooltip, player);

                if (!corruptedTooltip.equals(originalTooltip)) {
                    event.getToolTip().set(i, corruptedTooltip);
                }
            }
        }
    }
}
