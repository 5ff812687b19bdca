package com.cyvavia.event;

import com.cyvavia.Config;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "cyvavia")
public class WorldCreationEventHandler {

    /**
     * The config is read on every event, so toggling horror mode takes effect at the next join,
     * dimension change, respawn or level load.
     */
    @SubscribeEvent
    public static void onPlayerJoinWorld(PlayerEvent.PlayerLoggedInEvent event) {
        // Only apply game mode changes if horror mode is enabled
        if (!Config.isHorrorEnabled()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            // Force survival mode when joining the world
            if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) {
                player.setGameMode(GameType.SURVIVAL);
                // Only the login path tells the player about the change. Dimension change and
                // respawn switch the mode silently.
                player.sendSystemMessage(Component.literal("Game mode corrected."));
            }
        }
    }

    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        // Only apply difficulty changes if horror mode is enabled
        if (!Config.isHorrorEnabled()) {
            return;
        }

        if (event.getLevel() instanceof ServerLevel level) {
            // Force hard difficulty
            if (level.getDifficulty() != Difficulty.HARD) {
                // Passing true applies the change even when difficulty is locked. It is set on the
                // server, which covers every level, so the first non-hard level to load makes all
                // of them hard.
                level.getServer().setDifficulty(Difficulty.HARD, true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only apply game mode changes if horror mode is enabled
        if (!Config.isHorrorEnabled()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            // Ensure survival mode when changing dimensions
            if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) {
                player.setGameMode(GameType.SURVIVAL);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only apply game mode changes if horror mode is enabled
        if (!Config.isHorrorEnabled()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            // Ensure survival mode after respawn
            if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) {
                player.setGameMode(GameType.SURVIVAL);
            }
        }
    }
}
