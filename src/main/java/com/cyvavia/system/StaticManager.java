package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModSounds;
import com.cyvavia.capability.HorrorProgress;

import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public class StaticManager {
    private static final Random random = new Random();
    
    /**
     * Checks if a static sound can be played to the player
     */
    public static boolean canPlayStatic(ServerPlayer player) {
        // Rejects null, disconnected and dead players before any progress data is read.
        if (player == null || player.hasDisconnected() || !player.isAlive()) {
            return false;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        if (progress == null) return false;
        
        // Check if static is enabled in config
        if (!Config.isStaticEnabled()) {
            return false;
        }
        
        // Check cooldown
        long currentTime = player.level().getGameTime();
        // Measured from the time stored in the player's progress data, so the cooldown is per
        // player and depends on the phase.
        long timeSinceLastStatic = currentTime - progress.getLastStaticSound();
        long cooldown = Config.getStaticCooldown(progress.getPhase());
        
        return timeSinceLastStatic >= cooldown;
    }
    
    /**
     * Plays a static sound to a player
     * @param player The server player to receive the sound
     * @param volume Volume level (0.0 to 1.0)
     * @param pitch Pitch modifier for variation
     */
    public static void playStatic(ServerPlayer player, float volume, float pitch) {
        if (!canPlayStatic(player)) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        if (progress == null) return;
        
        long currentTime = player.level().getGameTime();
        
        // Update last static time
        progress.setLastStaticSound(currentTime);
        
        // Play the static sound
        float finalVolume = (float)(volume * Config.getHallucinationVolume());
        // The caller's volume is scaled by the hallucination volume setting, e.g. 0.5 x 0.8 = 0.4.
        player.playNotifySound(ModSounds.STATIC.get(), SoundSource.AMBIENT, finalVolume, pitch);
    }
    
    /**
     * Plays a random static sound variant
     */
    public static void playStaticCrackling(ServerPlayer player) {
        float volume = 0.4f + random.nextFloat() * 0.4f; // 0.4 to 0.8
        float pitch = 1.2f + random.nextFloat() * 0.6f; // 1.2 to 1.8
        playStatic(player, volume, pitch);
    }
    
    /**
     * Plays a quieter static for subtle atmosphere
     */
    public static void playStaticQuiet(ServerPlayer player) {
        float volume = 0.2f + random.nextFloat() * 0.2f; // 0.2 to 0.4
        float pitch = 0.5f + random.nextFloat() * 0.5f; // 0.5 to 1.0
        playStatic(player, volume, pitch);
    }
}
