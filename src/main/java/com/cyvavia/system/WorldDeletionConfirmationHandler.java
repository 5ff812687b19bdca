/*
 * Runs a per-player, chat-driven confirmation flow that ends in a simulated world deletion.
 * checkAndTriggerDeletion is polled with the player's horror progress. It starts the flow when
 * progress asks for deletion; otherwise it advances existing state by elapsed wall-clock time.
 * handleChatMessage moves the player through DELETE, CONFIRM and FINAL CONFIRM, while ABORT, SAVE
 * or STOP removes the state from the shared map. When the 30-second countdown reaches zero,
 * control passes to WorldDeletionHandler.executeSafeDeletion and the state is dropped.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton whose per-player state lives in one map; callers reach it through getInstance.
 */
public class WorldDeletionConfirmationHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorldDeletionConfirmationHandler.class);
    private static final WorldDeletionConfirmationHandler INSTANCE = new WorldDeletionConfirmationHandler();
    
    /**
     * Keyed by player UUID. The presence of an entry is what isDeletionInProgress reports, and it
     * makes checkAndTriggerDeletion advance stages instead of starting a new flow. A
     * ConcurrentHashMap, so get, put and remove from different threads do not corrupt the map.
     */
    private final Map<UUID, DeletionState> playerDeletionStates = new ConcurrentHashMap<>();
    private final Random random = new Random();
    
    /**
     * Stages run in declaration order. INITIAL_WARNING, FIRST_CONFIRMATION and FINAL_WARNING
     * advance only on chat input. SECOND_CONFIRMATION is advanced by the next processDeletionStage
     * call, and COUNTDOWN by elapsed time.
     */
    private enum DeletionStage {
        INITIAL_WARNING,
        FIRST_CONFIRMATION,
        SECOND_CONFIRMATION,
        FINAL_WARNING,
        COUNTDOWN,
        EXECUTING
    }
    
    private static class DeletionState {
        DeletionStage stage = DeletionStage.INITIAL_WARNING;
        /**
         * Reset at each stage change and each repeated reminder; stage timeouts and the countdown
         * are measured from it.
         */
        long stageStartTime;
        /**
         * Last remaining-seconds value acted on during COUNTDOWN; output happens only when the
         * freshly computed value differs from it.
         */
        int countdownValue = 30;
        boolean abortRequested = false;
        int confirmationAttempts = 0;
        /**
         * Refreshed by every chat message while a state exists; more than 60 s without one aborts
         * the flow in any stage.
         */
        long lastActivityTime;
        
        DeletionState() {
            this.stageStartTime = System.currentTimeMillis();
            this.lastActivityTime = System.currentTimeMillis();
        }
    }
    
    public static WorldDeletionConfirmationHandler getInstance() {
        return INSTANCE;
    }
    
    /**
     * A new flow starts only when no state exists, progress asks for deletion and deletion has not
     * already been triggered. Once a state exists, it is advanced regardless of those progress
     * checks.
     */
    public void checkAndTriggerDeletion(ServerPlayer player, ServerLevel level, HorrorProgress.HorrorProgressData progress) {
        // Both config switches must be on, otherwise an existing flow is neither started nor
        // advanced.
        if (!Config.isWorldDeletionEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        UUID playerId = player.getUUID();
        DeletionState state = playerDeletionStates.get(playerId);
        
        if (state == null && progress.shouldTriggerWorldDeletion() && !progress.isWorldDeletionTriggered()) {
            initiateFirstWarning(player, progress);
        } else if (state != null) {
            processDeletionStage(player, level, state);
        }
    }
    
    private void initiateFirstWarning(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        UUID playerId = player.getUUID();
        DeletionState state = new DeletionState();
        playerDeletionStates.put(playerId, state);
        
        // Cleared again by abortDeletion.
        progress.setWorldDeletionInProgress(true);
        
        // Send critical warning messages
        sendCriticalMessage(player, "\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593", ChatFormatting.DARK_RED);
        sendCriticalMessage(player, "CRITICAL CORRUPTION DETECTED", ChatFormatting.RED);
        sendCriticalMessage(player, "REALITY INTEGRITY: 5%", ChatFormatting.RED);
        sendCriticalMessage(player, "WORLD DELETION IMMINENT", ChatFormatting.RED);
        sendCriticalMessage(player, "\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593", ChatFormatting.DARK_RED);
        
        player.sendSystemMessage(Component.empty());
        sendWarningMessage(player, "This world is beyond saving. Deletion protocol will begin soon.", ChatFormatting.YELLOW);
        sendWarningMessage(player, "To CONFIRM deletion, type 'DELETE' in chat", ChatFormatting.YELLOW);
        sendWarningMessage(player, "To ABORT and continue playing, type 'SAVE' in chat", ChatFormatting.GREEN);
        // The 60 seconds announced here match the INITIAL_WARNING timeout in processDeletionStage.
        sendWarningMessage(player, "You have 60 seconds to decide...", ChatFormatting.YELLOW);
        
        // Sound effect
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
            SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.MASTER, 1.0f, 0.5f);
    }
    
    /**
     * All timing uses System.currentTimeMillis, so stages move only as often as this method is
     * called. Both timestamps start at construction, so in INITIAL_WARNING with no chat the
     * inactivity check below fires first.
     */
    private void processDeletionStage(ServerPlayer player, ServerLevel level, DeletionState state) {
        long currentTime = System.currentTimeMillis();
        long timeSinceStageStart = currentTime - state.stageStartTime;
        
        // Check for timeout of last activity
        if (currentTime - state.lastActivityTime > 60000) { // 60 seconds of inactivity
            abortDeletion(player, "Deletion aborted due to inactivity");
            return;
        }
        
        switch (state.stage) {
            case INITIAL_WARNING:
                if (timeSinceStageStart > 60000) { // 60 seconds to respond
                    abortDeletion(player, "Deletion aborted - no response received");
                }
                break;
                
            case FIRST_CONFIRMATION:
                if (timeSinceStageStart > 30000) { // 30 seconds to confirm
                    sendWarningMessage(player, "Still waiting for second confirmation. Type 'CONFIRM' or 'ABORT'", ChatFormatting.YELLOW);
                    // Resetting the timer repeats the reminder every 30 s rather than on every
                    // call; ending the flow is left to the inactivity check.
                    state.stageStartTime = currentTime; // Reset timer with warning
                }
                break;
                
            case SECOND_CONFIRMATION:
                // Shown once, because the stage switches to FINAL_WARNING below.
                sendCriticalMessage(player, "\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593", ChatFormatting.DARK_RED);
                sendCriticalMessage(player, "FINAL WARNING", ChatFormatting.RED);
                sendCriticalMessage(player, "This action CANNOT be undone!", ChatFormatting.RED);
                sendCriticalMessage(player, "Your world will be PERMANENTLY CORRUPTED", ChatFormatting.RED);
                sendCriticalMessage(player, "\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593\u2593", ChatFormatting.DARK_RED);
                sendWarningMessage(player, "Type 'FINAL CONFIRM' to proceed with deletion", ChatFormatting.RED);
                sendWarningMessage(player, "Type 'ABORT' to cancel and continue playing", ChatFormatting.GREEN);
                state.stage = DeletionStage.FINAL_WARNING;
                state.stageStartTime = currentTime;
                break;
                
            case FINAL_WARNING:
                if (timeSinceStageStart > 30000) { // 30 seconds for final decision
                    sendWarningMessage(player, "Last chance - Type 'FINAL CONFIRM' or 'ABORT'", ChatFormatting.YELLOW);
                    state.stageStartTime = currentTime;
                }
                break;
                
            case COUNTDOWN:
                // Integer division floors: at 12.7 s elapsed, secondsElapsed is 12 and
                // secondsRemaining is 18. That is above 10 and not a multiple of 5, so only
                // particles spawn for that second.
                int secondsElapsed = (int)(timeSinceStageStart / 1000);
                int secondsRemaining = 30 - secondsElapsed;
                
                // countdownValue starts at 30, so the first second produces nothing. Calls within
                // the same second are skipped. If calls are sparse, seconds can be missed and the
                // value can go to zero or below, which still reaches the else branch.
                if (secondsRemaining != state.countdownValue) {
                    state.countdownValue = secondsRemaining;
                    
                    if (secondsRemaining > 0) {
                        // In the last ten seconds, each second gets a message, an abort reminder
                        // and a bass note.
                        if (secondsRemaining <= 10) {
                            sendCriticalMessage(player, "DELETION IN " + secondsRemaining + " SECONDS", ChatFormatting.RED);
                            sendWarningMessage(player, "Type 'ABORT' to cancel!", ChatFormatting.GREEN);
                            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                                SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.MASTER, 1.0f, 0.5f);
                        } else if (secondsRemaining % 5 == 0) {
                            sendWarningMessage(player, "Deletion in " + secondsRemaining + " seconds...", ChatFormatting.YELLOW);
                        }
                        
                        // Spawn particles
                        spawnDeletionParticles(player, level, secondsRemaining);
                    } else {
                        // Execute deletion
                        state.stage = DeletionStage.EXECUTING;
                        WorldDeletionHandler.executeSafeDeletion(player, level);
                        playerDeletionStates.remove(player.getUUID());
                    }
                }
                break;
        }
    }
    
    /**
     * Returns true when the message was consumed by the flow, and false when no flow exists or the
     * text does not fit the current stage. Matching is case-insensitive and ignores surrounding
     * spaces, so " delete " counts as DELETE.
     */
    public boolean handleChatMessage(ServerPlayer player, String message) {
        UUID playerId = player.getUUID();
        DeletionState state = playerDeletionStates.get(playerId);
        
        if (state == null) {
            return false; // No deletion in progress
        }
        
        String upperMessage = message.toUpperCase().trim();
        // Any message, even a non-matching one, counts as activity and postpones the 60 s
        // inactivity abort.
        state.lastActivityTime = System.currentTimeMillis();
        
        // Check for abort commands
        if (upperMessage.equals("ABORT") || upperMessage.equals("SAVE") || upperMessage.equals("STOP")) {
            abortDeletion(player, "Deletion aborted by player request");
            return true;
        }
        
        // Process confirmations based on stage
        switch (state.stage) {
            case INITIAL_WARNING:
                if (upperMessage.equals("DELETE")) {
                    state.stage = DeletionStage.FIRST_CONFIRMATION;
                    state.stageStartTime = System.currentTimeMillis();
                    sendWarningMessage(player, "First confirmation received. Type 'CONFIRM' to continue or 'ABORT' to cancel", 
                        ChatFormatting.YELLOW);
                    return true;
                }
                break;
                
            case FIRST_CONFIRMATION:
                if (upperMessage.equals("CONFIRM")) {
                    state.stage = DeletionStage.SECOND_CONFIRMATION;
                    state.stageStartTime = System.currentTimeMillis();
                    // Nothing is printed here; the next processDeletionStage call shows the final
                    // warning and moves to FINAL_WARNING.
                    return true; // Next stage will show final warning
                }
                break;
                
            case SECOND_CONFIRMATION:
                // This stage auto-transitions, no user input needed
                return true;
                
            case FINAL_WARNING:
                if (upperMessage.equals("FINAL CONFIRM")) {
                    // Start countdown
                    state.stage = DeletionStage.COUNTDOWN;
                    state.stageStartTime = System.currentTimeMillis();
                    // Matches the 30 used for secondsRemaining in processDeletionStage.
                    state.countdownValue = 30;
                    
                    HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
                    // Marks progress as triggered at this point, so a later
                    // checkAndTriggerDeletion call cannot start a fresh flow after the state is
                    // removed.
                    progress.triggerWorldDeletion();
                    
                    sendCriticalMessage(player, "DELETION SEQUENCE INITIATED", ChatFormatting.DARK_RED);
                    sendCriticalMessage(player, "30 SECOND COUNTDOWN BEGUN", ChatFormatting.RED);
                    
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                        SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 1.0f, 0.5f);
                    return true;
                }
                break;
                
            case COUNTDOWN:
                return upperMessage.equals("ABORT");
                
            case EXECUTING:
                return true; // Ignore input during execution
        }
        
        return false;
    }
    
    /**
     * Shared by player requests and both timeouts. It removes the map entry, clears the progress
     * in-progress flag, then sends the notice, sound and log line.
     */
    private void abortDeletion(ServerPlayer player, String reason) {
        UUID playerId = player.getUUID();
        playerDeletionStates.remove(playerId);
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        progress.setWorldDeletionInProgress(false);
        
        sendWarningMessage(player, reason, ChatFormatting.GREEN);
        sendWarningMessage(player, "The world remains... for now", ChatFormatting.DARK_GREEN);
        sendWarningMessage(player, "But corruption continues to spread...", ChatFormatting.DARK_PURPLE);
        
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
            SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER, 1.0f, 1.0f);
        
        LOGGER.info("World deletion aborted for player {}: {}", player.getName().getString(), reason);
    }
    
    /**
     * Spawns intensity × 3 points. At 10 seconds remaining that is 30 points, each with smoke and
     * a soul particle; above 10, smoke only. Horizontal offsets are Gaussian with a standard
     * deviation of 5, and vertical offsets are uniform from 0 to 3.
     */
    private void spawnDeletionParticles(ServerPlayer player, ServerLevel level, int intensity) {
        for (int i = 0; i < intensity * 3; i++) {
            double x = player.getX() + random.nextGaussian() * 5;
            double y = player.getY() + random.nextDouble() * 3;
            double z = player.getZ() + random.nextGaussian() * 5;
            
            level.sendParticles(ParticleTypes.SMOKE, x, y, z, 1, 0, 0.1, 0, 0.05);
            
            if (intensity <= 10) {
                level.sendParticles(ParticleTypes.SOUL, x, y, z, 1, 0, 0.2, 0, 0.1);
            }
        }
    }
    
    /**
     * Bold and unprefixed, for the alarm lines.
     */
    private void sendCriticalMessage(ServerPlayer player, String message, ChatFormatting color) {
        player.sendSystemMessage(Component.literal(message)
            .withStyle(color, ChatFormatting.BOLD));
    }
    
    /**
     * Not bold; prefixed with an arrow marker to set instructions apart from alarms.
     */
    private void sendWarningMessage(ServerPlayer player, String message, ChatFormatting color) {
        player.sendSystemMessage(Component.literal("► " + message)
            .withStyle(color));
    }
    
    /**
     * Drops the state without touching progress flags or messaging the player, unlike
     * abortDeletion.
     */
    public void cleanupPlayer(UUID playerId) {
        playerDeletionStates.remove(playerId);
    }
    
    /**
     * True from the first warning until an abort, a timeout or the end of the countdown.
     */
    public boolean isDeletionInProgress(UUID playerId) {
        return playerDeletionStates.containsKey(playerId);
    }
}
