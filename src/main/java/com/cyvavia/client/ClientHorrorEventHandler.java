/*
 * Turns a named horror event and its string payload into client-side effects for the local player,
 * mostly sounds that only that player hears. handleHorrorEvent picks one handler per event type,
 * and it silently drops unknown types and events that arrive while there is no player. The only
 * shared state is the time of the last static sound. Both the static hallucination and the
 * world-deletion warning update it, so a warning also starts the static cooldown.
 */
package com.cyvavia.client;

import com.cyvavia.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientHorrorEventHandler {
    /**
     * Wall-clock milliseconds of the last static playback; starting at zero means the first
     * "static" request always plays.
     */
    private static long lastStaticTime = 0;
    
    /**
     * Both arguments are matched as exact strings, and a null eventType would throw a
     * NullPointerException from the string switch.
     */
    public static void handleHorrorEvent(String eventType, String data) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        // Without a local player there is nothing to play sounds on, so events received then are
        // discarded, not queued.
        if (player == null) return;
        
        switch (eventType) {
            case "sound_hallucination":
                handleSoundHallucination(data, player);
                break;
                
            case "corruption_increase":
                handleCorruptionIncrease(data, player);
                break;
                
            case "fake_death":
                handleFakeDeathEvent(data, player);
                break;
                
            case "watcher_spawn":
                handleWatcherSpawn(data, player);
                break;
                
            case "doppelganger_spawn":
                handleDoppelgangerSpawn(data, player);
                break;
                
            case "text_corruption":
                handleTextCorruption(data, player);
                break;
                
            case "world_deletion_warning":
                handleWorldDeletionWarning(data, player);
                break;
                
            case "jumpscare_video":
                handleJumpscareVideo(data, player);
                break;
        }
    }
    
    /**
     * The payload names the sound, and unknown names play nothing; each case uses a fixed volume
     * and pitch, and playNotifySound plays it only to this player.
     */
    private static void handleSoundHallucination(String soundType, LocalPlayer player) {
        switch (soundType) {
            case "whispers":
                player.playNotifySound(ModSounds.WHISPERS.get(), SoundSource.AMBIENT, 0.7F, 1.0F);
                break;
                
            case "breathing":
                player.playNotifySound(ModSounds.BREATHING.get(), SoundSource.AMBIENT, 0.6F, 1.0F);
                break;
                
            case "knocking":
                player.playNotifySound(ModSounds.KNOCKING.get(), SoundSource.AMBIENT, 0.8F, 1.0F);
                break;
                
            case "static":
                // Play static at most once every 30 seconds
                long currentTime = System.currentTimeMillis();
                // Example: with the last play at 100000 ms, a request at 125000 gives 25000 and is
                // skipped, while one at 130000 gives 30000, plays and restarts the window; skipped
                // requests are dropped.
                if (currentTime - lastStaticTime >= 30000) { // 30 seconds cooldown
                    player.playNotifySound(ModSounds.STATIC.get(), SoundSource.AMBIENT, 0.5F, 1.0F);
                    lastStaticTime = currentTime;
                }
                break;
                
            case "distant_screams":
                player.playNotifySound(ModSounds.DISTANT_SCREAMS.get(), SoundSource.AMBIENT, 0.4F, 1.0F);
                break;
                
            case "machinery":
                player.playNotifySound(ModSounds.MACHINERY.get(), SoundSource.AMBIENT, 0.6F, 1.0F);
                break;
                
            case "footsteps":
                player.playNotifySound(SoundEvents.STONE_STEP, SoundSource.AMBIENT, 0.5F, 0.8F);
                break;
                
            case "door":
                player.playNotifySound(SoundEvents.WOODEN_DOOR_OPEN, SoundSource.AMBIENT, 0.7F, 1.0F);
                break;
                
            case "cave":
                // The cave ambience is held as a registry holder, hence .value(), whereas the
                // other vanilla sounds here are passed directly.
                player.playNotifySound(SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.8F, 1.0F);
                break;
                
            case "break":
                player.playNotifySound(SoundEvents.STONE_BREAK, SoundSource.AMBIENT, 0.6F, 1.0F);
                break;
        }
    }
    
    private static void handleCorruptionIncrease(String amount, LocalPlayer player) {
    }
    
    private static void handleFakeDeathEvent(String message, LocalPlayer player) {
    }
    
    private static void handleWatcherSpawn(String data, LocalPlayer player) {
    }
    
    /**
     * The payload is ignored; every call gives the same quiet, lowered-pitch whisper.
     */
    private static void handleDoppelgangerSpawn(String data, LocalPlayer player) {
        // Subtle sound cue for doppelganger
        player.playNotifySound(ModSounds.WHISPERS.get(), SoundSource.AMBIENT, 0.3F, 0.8F);
    }
    
    private static void handleTextCorruption(String data, LocalPlayer player) {
    }
    
    private static void handleWorldDeletionWarning(String data, LocalPlayer player) {
        // This plays on MASTER at full volume and half pitch, unlike the AMBIENT hallucinations,
        // then stamps lastStaticTime so a "static" hallucination within 30 s is suppressed.
        player.playNotifySound(ModSounds.STATIC.get(), SoundSource.MASTER, 1.0F, 0.5F);
        lastStaticTime = System.currentTimeMillis();
    }
    
    private static void handleJumpscareVideo(String jumpscareType, LocalPlayer player) {
        // jumpscareType is not consulted, so every payload opens the same screen.
        Minecraft mc = Minecraft.getInstance();
        
        // Only trigger if not already in a screen
        if (mc.screen == null) {
            // Force open the jumpscare video screen
            mc.setScreen(new JumpscareVideoScreen());
        }
    }
}
