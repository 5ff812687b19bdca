/*
 * Connects player tick and connection events to the mod's horror systems on the server. Each
 * server-side player tick is handed to the scheduler. Login and dimension changes queue a delayed
 * progress sync to that player's client. Logout clears what the scheduler, the network handler and
 * the peripheral vision manager hold for the player's UUID. The methods are instance methods
 * without a class-level subscriber annotation, so an instance has to be registered on an event bus
 * for any of them to run.
 */
package com.cyvavia.event;

import com.cyvavia.network.NetworkHandler;
import com.cyvavia.system.HorrorEventScheduler;
import com.cyvavia.system.PeripheralVisionManager;

import java.util.UUID;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class HorrorEventHandler {

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // The ServerPlayer pattern already rules out client copies of the player; the isClientSide
        // and ServerLevel checks add a second guard before the scheduler is given the player.
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide && player.level() instanceof ServerLevel) {
            HorrorEventScheduler.getInstance().processPlayerTick(player);
        }
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // The sync is queued as a TickTask due 20 server ticks after the current tick count, so it
        // runs later on the server thread rather than inside the login event. The player may have
        // died or left by then, which the check inside the task covers.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sync horror progress to the joining player after a short delay
            player.serverLevel().getServer().tell(new TickTask(player.serverLevel().getServer().getTickCount() + 20, () -> {
                // Only sync if player is still online
                if (player.isAlive() && !player.hasDisconnected()) {
                    NetworkHandler.syncHorrorProgressToClient(player);
                }
            }));
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // The same UUID is handed to all three managers so each can drop what it keeps for this
        // player.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clean up all player-specific data
            UUID playerId = player.getUUID();

            // Clean up event scheduler data
            HorrorEventScheduler.getInstance().cleanupPlayer(playerId);

            // Clean up network handler caches
            NetworkHandler.cleanupPlayerData(playerId);

            // Clean up peripheral vision data
            PeripheralVisionManager.getInstance().cleanupPlayer(playerId);
        }
    }

    @SubscribeEvent
    public void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Same delayed sync as on login, but due 10 ticks after the current tick. The alive and
        // connected check is repeated inside the task because that state can change before it
        // runs.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sync horror progress when changing dimensions
            player.serverLevel().getServer().tell(new TickTask(player.serverLevel().getServer().getTickCount() + 10, () -> {
                if (player.isAlive() && !player.hasDisconnected()) {
                    NetworkHandler.syncHorrorProgressToClient(player);
                }
            }));
        }
    }
}
