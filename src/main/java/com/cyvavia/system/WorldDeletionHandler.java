/*
 * Holds two deletion paths. checkAndTriggerWorldDeletion starts a scripted sequence: a banner,
 * then a background thread posts one message every 1.5 s to the server thread and adds effects for
 * the last ten. It then disconnects the player and, once the server reports shutdown, renames the
 * world folder to a timestamped sibling. executeSafeDeletion, used by the confirmation handler,
 * only sends messages and disconnects the player after 5 s. State is static and shared by all
 * players, and resetDeletionState clears it.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.storage.LevelResource;

public class WorldDeletionHandler {
    
    private static final Random RANDOM = new Random();
    /**
     * Static and shared by every player, so after one sequence starts no other player can start
     * one until resetDeletionState runs.
     */
    private static boolean deletionInProgress = false;
    private static int deletionCountdown = 0;
    /**
     * Rebuilt per sequence with the triggering player's name and read by the background loop.
     */
    private static String[] deletionMessages;
    
    public static void checkAndTriggerWorldDeletion(ServerPlayer player, ServerLevel level, 
                                                    HorrorProgress.HorrorProgressData progress) {
        if (!Config.isWorldDeletionEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        // Also returns when this player's progress is already triggered, so the flag alone does
        // not gate restarts.
        if (deletionInProgress || progress.isWorldDeletionTriggered()) {
            return;
        }
        
        if (progress.shouldTriggerWorldDeletion()) {
            initiateDeletionSequence(player, level, progress);
        }
    }
    
    private static void initiateDeletionSequence(ServerPlayer player, ServerLevel level,
                                               HorrorProgress.HorrorProgressData progress) {
        deletionInProgress = true;
        // Progress is marked before any output, so later calls for this player return early even
        // if the static flag is reset.
        progress.triggerWorldDeletion();
        deletionCountdown = 600;
        
        String playerName = player.getName().getString();
        deletionMessages = new String[] {
            "CORRUPTION LEVEL: 100%",
            "REALITY MATRIX FAILING",
            "INITIATING CONTAINMENT PROTOCOL",
            "SUBJECT " + playerName.toUpperCase() + ": EXPERIMENT COMPLETE",
            "DELETING COMPROMISED REALITY",
            "THERE IS NO ESCAPE",
            "THANK YOU FOR PLAYING",
            "THE GAME ENDS NOW",
            "DELETING WORLD IN 10 SECONDS",
            "9...",
            "8...",
            "7...",
            "6...",
            "5...",
            "4...",
            "3...",
            "2...",
            "1...",
            "GOODBYE."
        };
        
        // Start the deletion countdown
        startDeletionCountdown(player, level);
    }
    
    private static void startDeletionCountdown(ServerPlayer player, ServerLevel level) {
        // Initial dramatic message
        player.sendSystemMessage(Component.literal("\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588")
            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("CRITICAL SYSTEM FAILURE DETECTED")
            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("INITIATING EMERGENCY DELETION PROTOCOL")
            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588")
            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        
        // Schedule countdown messages
        scheduleDeletionMessages(player, level);
    }
    
    private static void scheduleDeletionMessages(ServerPlayer player, ServerLevel level) {
        // Runs on a common-pool thread so the sleeps do not stall the server. Chat and effects are
        // handed back to the server thread through execute.
        CompletableFuture.runAsync(() -> {
            try {
                for (int i = 0; i < deletionMessages.length; i++) {
                    // The sleep comes before each message, so all 19 messages take about 28.5 s,
                    // the first arriving 1.5 s after the banner.
                    Thread.sleep(1500); // 1.5 seconds between messages
                    
                    // A removed player only ends the loop; executeFinalDeletion below still runs.
                    if (player.isRemoved()) {
                        break;
                    }
                    
                    final String message = deletionMessages[i];
                    level.getServer().execute(() -> {
                        player.sendSystemMessage(Component.literal(message)
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                    });
                    
                    // Add some horror effects during countdown
                    if (i >= deletionMessages.length - 10) {
                        level.getServer().execute(() -> {
                            createDeletionEffects(player, level);
                        });
                    }
                }
                
                // Final deletion sequence
                executeFinalDeletion(player, level);
                
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the final deletion is skipped in this case.
                Thread.currentThread().interrupt();
            }
        });
    }
    
    private static void createDeletionEffects(ServerPlayer player, ServerLevel level) {
        // Horror effects during countdown
        if (RANDOM.nextFloat() < 0.7f) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WITHER_DEATH, SoundSource.MASTER, 0.5f, 0.5f);
        }
        
        // Particle effects
        for (int i = 0; i < 50; i++) {
            double x = player.getX() + RANDOM.nextGaussian() * 3;
            double y = player.getY() + 1 + RANDOM.nextGaussian() * 2;
            double z = player.getZ() + RANDOM.nextGaussian() * 3;
            level.sendParticles(ParticleTypes.SMOKE, x, y, z, 1, 0, 0.1, 0, 0.1);
        }
        
        // Visual corruption
        if (RANDOM.nextFloat() < 0.5f) {
            sendDeletionEffect(player);
        }
    }
    
    private static void sendDeletionEffect(ServerPlayer player) {
    }
    
    private static void executeFinalDeletion(ServerPlayer player, ServerLevel level) {
        // Final dramatic messages
        try {
            // Posted to the server thread; the sleep that follows runs on the calling background
            // thread.
            level.getServer().execute(() -> {
                player.sendSystemMessage(Component.literal("WORLD DELETION COMPLETE")
                    .withStyle(ChatFormatting.BLACK, ChatFormatting.BOLD));
                player.sendSystemMessage(Component.literal("THE EXPERIMENT IS OVER")
                    .withStyle(ChatFormatting.BLACK, ChatFormatting.BOLD));
                player.sendSystemMessage(Component.literal("THANK YOU FOR PLAYING")
                    .withStyle(ChatFormatting.BLACK, ChatFormatting.BOLD));
            });
            
            Thread.sleep(3000);
            
            // Disconnect the player
            level.getServer().execute(() -> {
                // Posted after a 3 s pause, so the closing lines are shown before the disconnect.
                player.connection.disconnect(Component.literal("The world has been consumed by corruption."));
            });
            
            // Mark the world as corrupted once the server has closed it
            CompletableFuture.runAsync(() -> {
                try {
                    Thread.sleep(5000);
                    while (!level.getServer().isShutdown()) {
                        Thread.sleep(1000);
                    }
                    deleteWorldFiles(level);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    private static void deleteWorldFiles(ServerLevel level) {
        try {
            // normalize strips . and .. elements before getParent is taken, so the sibling is
            // resolved from the real folder path.
            Path worldPath = level.getServer().getWorldPath(LevelResource.ROOT).normalize();
            
            // Rename the world folder instead of deleting it
            Path corruptedPath = worldPath.getParent().resolve("world_CORRUPTED_" + System.currentTimeMillis());
            
            try {
                // Without options, Files.move fails if the target exists; a failure is printed to
                // stderr and the folder stays where it was.
                Files.move(worldPath, corruptedPath);
                System.out.println("World corrupted and moved to: " + corruptedPath);
            } catch (IOException e) {
                System.err.println("Failed to corrupt world: " + e.getMessage());
            }
            
        } catch (Exception e) {
            // The outer catch covers failures before the move, such as a missing parent path.
            System.err.println("Error during world deletion: " + e.getMessage());
        }
    }
    
    public static boolean isDeletionInProgress() {
        return deletionInProgress;
    }
    
    /**
     * Clears only the static fields; each player's triggered progress flag stays set, so that
     * player still cannot start the sequence again.
     */
    public static void resetDeletionState() {
        deletionInProgress = false;
        deletionCountdown = 0;
    }
    
    // Safe deletion that doesn't actually destroy the world
    public static void executeSafeDeletion(ServerPlayer player, ServerLevel level) {
        // Simulate deletion without actual file destruction
        for (int i = 0; i < 10; i++) {
            // Ten identical lines are sent at once; no files are touched on this path.
            player.sendSystemMessage(Component.literal("THE GAME IS ENDING...")
                .withStyle(ChatFormatting.DARK_RED));
        }
        
        // Kick player after dramatic delay
        CompletableFuture.runAsync(() -> {
            try {
                // Sleeps on a background thread, then posts the disconnect to the server thread.
                Thread.sleep(5000);
                level.getServer().execute(() -> {
                    player.connection.disconnect(Component.literal("Corruption levels too high. World terminated."));
                });
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }
}
