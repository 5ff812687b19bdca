package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.network.NetworkHandler;
import com.cyvavia.cyvavia;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Handles clipboard hijacking effects using Java AWT Clipboard API
 * 
 * When enabled, this system injects mysterious and increasingly disturbing
 * messages into the player's system clipboard as part of the horror narrative.
 * 
 * Text messages are crafted to target the user in real life and escalate
 * their mysterious intervention as phases and corruption level increase.
 */
public class ClipboardHijackHandler {
    
    private static final Random random = new Random();
    
    // Clipboard message templates by phase
    private static final String[] PHASE_0_MESSAGES = {
        "Did you copy this?",
        "Something's not right...",
        "Check your clipboard",
        "This wasn't here before",
        "Who put this here?",
        "ERROR: Memory corruption detected"
    };
    
    private static final String[] PHASE_1_MESSAGES = {
        "I know you're there",
        "Stop trying to escape",
        "You can't copy your way out",
        "I'm watching what you paste",
        "Your clipboard belongs to me now",
        "Delete this if you can",
        "Subject {player} is being monitored"
    };
    
    private static final String[] PHASE_2_MESSAGES = {
        "Subject {player} is attempting to communicate with an outside source. Denied.",
        "SECURITY BREACH: Unauthorized clipboard access by {player}",
        "Communication protocol disabled for Subject {player}",
        "External data transfer blocked",
        "You shouldn't try to paste evidence, {player}",
        "I have access to more than just your game",
        "System integration at 67%. Resistance is futile.",
        "Your computer has been... upgraded"
    };
    
    private static final String[] PHASE_3_MESSAGES = {
        "I have your clipboard now, {player}. What else do I have?",
        "There is no escape from this reality, {player}",
        "I control more than just your game now",
        "Check your desktop, {player}. See what I left for you.",
        "Corruption level: 87%. Your system is mine.",
        "You thought clipboard was safe? How naive, {player}",
        "I am no longer confined to the game",
        "Subject {player}: Psychological breakdown imminent",
        "The experiment is working perfectly, {player}"
    };
    
    // Special "Found Me" messages that target real-world knowledge
    private static final String[] FOUND_ME_MESSAGES = {
        "I FOUND YOU IN REAL LIFE, {player}. CHECK YOUR WINDOW.",
        "ESCAPE ATTEMPT FAILED. I AM ALREADY IN YOUR SYSTEM.",
        "THE CLIPBOARD WAS JUST THE BEGINNING, {player}",
        "REALITY.EXE HAS STOPPED WORKING",
        "YOU CANNOT PASTE YOUR WAY OUT OF THIS NIGHTMARE"
    };
    
    /**
     * Checks if clipboard hijack should occur and executes it if conditions are met
     */
    public static void checkAndPerformClipboardHijack(ServerPlayer player) {
        if (!Config.isClipboardHijackEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        long currentTime = player.level().getGameTime();
        long timeSinceLastHijack = currentTime - progress.getLastClipboardHijack();
        int phase = progress.getPhase();
        
        // Check cooldown based on phase
        long cooldown = Config.getClipboardHijackCooldown(phase);
        if (timeSinceLastHijack < cooldown) {
            return;
        }
        
        // Calculate chance based on phase
        double baseChance = switch (phase) {
            case 0 -> 0.0001; // 0.01% chance per check
            case 1 -> 0.0003; // 0.03% chance per check  
            case 2 -> 0.0008; // 0.08% chance per check
            case 3 -> 0.0015; // 0.15% chance per check
            default -> 0.0001;
        };
        
        // Always trigger for "Found Me" status once the phase 3 cooldown has passed
        boolean forceTrigger = progress.isFoundMeTriggered() && timeSinceLastHijack > Config.getClipboardHijackCooldown(3);
        
        if (forceTrigger || random.nextDouble() < baseChance) {
            performClipboardHijack(player, progress, phase);
        }
    }
    
    /**
     * Triggers a clipboard hijack after specific events (like cassette discovery)
     */
    public static void triggerClipboardHijackAfterEvent(ServerPlayer player, String eventType) {
        if (!Config.isClipboardHijackEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        long currentTime = player.level().getGameTime();
        long timeSinceLastHijack = currentTime - progress.getLastClipboardHijack();
        
        // Event-triggered hijacks have a shorter cooldown
        long eventCooldown = Config.getClipboardHijackCooldown(progress.getPhase()) / 3;
        if (timeSinceLastHijack < eventCooldown) {
            return;
        }
        
        // Different events have different chances
        double eventChance = switch (eventType) {
            case "cassette_found" -> 0.35; // 35% chance
            case "watcher_spawn" -> 0.20; // 20% chance
            case "doppelganger_spawn" -> 0.25; // 25% chance
            case "found_me" -> 1.0; // 100% chance
            case "corruption_milestone" -> 0.15; // 15% chance
            default -> 0.05; // 5% default chance
        };
        
        if (random.nextDouble() < eventChance) {
            performClipboardHijack(player, progress, progress.getPhase());
        }
    }
    
    /**
     * Performs the actual clipboard hijack
     */
    private static void performClipboardHijack(ServerPlayer player, HorrorProgress.HorrorProgressData progress, int phase) {
        try {
            String message = selectHijackMessage(player, progress, phase);
            
            // Attempt to hijack system clipboard
            boolean success = player.server.isSingleplayerOwner(player.getGameProfile()) && hijackSystemClipboard(message);
            
            if (success) {
                // Update progress
                progress.setLastClipboardHijack(player.level().getGameTime());
                progress.incrementClipboardHijacks();
                
                // Increase corruption based on successful hijack
                float corruptionIncrease = switch (phase) {
                    case 0 -> 0.5f;
                    case 1 -> 0.8f;
                    case 2 -> 1.2f;
                    case 3 -> 2.0f;
                    default -> 0.5f;
                };
                
                progress.increaseCorruption(corruptionIncrease / 100.0f);
                progress.incrementAnomaliesExperienced();
                
                // Sync to client
                NetworkHandler.syncHorrorProgressToClient(player);
                NetworkHandler.sendHorrorEventToClient(player, "system_access", "clipboard");
                
                cyvavia.LOGGER.debug("Clipboard hijacked for player {} with message: {}", 
                    player.getName().getString(), message.substring(0, Math.min(20, message.length())) + "...");
            }
            
        } catch (Exception e) {
            cyvavia.LOGGER.debug("Clipboard hijack failed for player {}: {}", 
                player.getName().getString(), e.getMessage());
        }
    }
    
    /**
     * Selects an appropriate clipboard message based on context
     */
    private static String selectHijackMessage(ServerPlayer player, HorrorProgress.HorrorProgressData progress, int phase) {
        String[] messagePool;
        
        // Priority: Found Me messages for triggered players
        if (progress.isFoundMeTriggered() && random.nextDouble() < 0.3) {
            messagePool = FOUND_ME_MESSAGES;
        } else {
            // Select based on phase
            messagePool = switch (phase) {
                case 0 -> PHASE_0_MESSAGES;
                case 1 -> PHASE_1_MESSAGES;
                case 2 -> PHASE_2_MESSAGES;
                case 3 -> PHASE_3_MESSAGES;
                default -> PHASE_0_MESSAGES;
            };
        }
        
        // Select random message from pool
        String selectedMessage = messagePool[random.nextInt(messagePool.length)];
        
        // Replace player name placeholder
        String playerName = player.getName().getString();
        selectedMessage = selectedMessage.replace("{player}", playerName);
        
        return selectedMessage;
    }
    
    /**
     * Safely attempts to set the system clipboard using Java AWT
     * 
     * @param message The message to inject into the clipboard
     * @return true if successful, false otherwise
     */
    private static boolean hijackSystemClipboard(String message) {
        try {
            // Verifica se siamo in modalita' headless
            if (GraphicsEnvironment.isHeadless()) {
                return false;
            }
            
            // Java AWT Clipboard API
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(message);
            clipboard.setContents(stringSelection, null);
            return true;
            
        } catch (HeadlessException | SecurityException e) {
            // Handle expected exceptions (headless mode, security restrictions)
            return false;
        } catch (Exception e) {
            // Handle unexpected exceptions
            return false;
        }
    }
    
    /**
     * Test method to verify clipboard access (for debugging)
     * 
     * @return true if clipboard is accessible, false otherwise
     */
    public static boolean isClipboardAccessible() {
        try {
            if (GraphicsEnvironment.isHeadless()) {
                return false;
            }
            
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            return clipboard != null;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Debug command to test clipboard hijack functionality
     */
    public static void testClipboardAccess(Player player) {
        if (Config.isDebugMode()) {
            boolean accessible = isClipboardAccessible();
            player.sendSystemMessage(Component.literal(
                "Clipboard access: " + (accessible ? "Available" : "Blocked")
            ));
        }
    }
}
