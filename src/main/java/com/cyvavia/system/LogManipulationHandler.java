/*
 * Installs a Log4j filter on the root logger that, on each log event, reads the horror progress of
 * the first online player and decides whether to rewrite the message for that player's phase.
 * initialize adds and starts the filter once, and shutdown removes and stops it. Both cast the
 * context to the core Log4j LoggerContext. Inside the filter, a cooldown and a per-phase chance
 * gate each event. The phase 3 to 0 corruption methods are then chained, and each either returns a
 * replacement early or passes the text to the phase below. The filter always answers NEUTRAL, so
 * events are logged as they came: a changed result is only recorded as a manipulation, and an
 * unchanged one may instead trigger a separate phantom log line.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.List;
import java.util.Random;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Holds only static state, and one filter instance is shared across initialize and shutdown calls.
 */
public class LogManipulationHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * One shared generator drives every random choice in the filter, from the gate chance to which
     * array entry is picked.
     */
    private static final Random RANDOM = new Random();
    
    /**
     * Set only after the filter is attached successfully, so a failed initialize leaves it false
     * and a later call tries again; shutdown clears it.
     */
    private static boolean isInitialized = false;
    /**
     * Kept so shutdown can remove the same instance it added; shutdown does not clear it, and the
     * next initialize replaces it.
     */
    private static HorrorLogFilter horrorFilter;
    
    // Log corruption patterns
    private static final String[] PHASE_0_REDACTIONS = {
        "[REDACTED]",
        "[DATA_EXPUNGED]",
        "[CLASSIFIED]",
        "[UNKNOWN]"
    };
    
    /**
     * Used in phase 1 replacement lines, followed by the subject's player name.
     */
    private static final String[] PHASE_1_WARNINGS = {
        "Unauthorized monitoring detected",
        "Subject observation in progress",
        "External analysis prohibited",
        "Security breach detected",
        "Containment protocol active"
    };
    
    /**
     * Picked from only when the phase is 2 or higher, as standalone phantom lines.
     */
    private static final String[] PHASE_2_PHANTOM_EVENTS = {
        "The Watcher has joined the game",
        "The Watcher has left the game",
        "Unknown entity spawned at [COORDINATES_CORRUPTED]",
        "Reality anchor disconnected",
        "Dimensional integrity compromised"
    };
    
    /**
     * Phase 3 picks one of these for a line that replaces the whole message behind a FATAL prefix.
     */
    private static final String[] PHASE_3_HOSTILE_MESSAGES = {
        "GET OUT GET OUT GET OUT GET OUT GET OUT",
        "HE IS BEHIND YOU HE IS BEHIND YOU",
        "STOP READING THE LOGS",
        "I SEE YOU CHECKING THE FILES",
        "THE LOGS BELONG TO ME NOW"
    };
    
    /**
     * Phase 2 uses one of these as a replacement error line with a fixed extra frame appended.
     */
    private static final String[] FAKE_STACK_TRACES = {
        "java.lang.NullPointerException: Cannot invoke \"reality.isReal()\" because \"self\" is null",
        "java.lang.RuntimeException: Subject escaped containment at SanityManager.java:666",
        "java.lang.Error: The Watcher has gained access to system memory",
        "java.lang.SecurityException: Unauthorized access to player consciousness"
    };
    
    public static void initialize() {
        // Returns early on repeat calls, which would otherwise attach a second filter, and when
        // the config disables the feature, in which case nothing is attached.
        if (isInitialized || !Config.isLogManipulationEnabled()) {
            return;
        }
        
        try {
            // Get Log4j context
            LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            // The cast assumes the core Log4j implementation; with another backend the
            // ClassCastException is caught below and the system stays uninitialized.
            Configuration config = ctx.getConfiguration();
            
            // Add our custom filter to the root logger
            horrorFilter = new HorrorLogFilter();
            // Started before it is attached, so the filter is in the started state when events
            // first reach it.
            horrorFilter.start();
            
            // Add filter to root logger configuration
            config.getRootLogger().addFilter(horrorFilter);
            
            // Update the logger context to apply changes
            ctx.updateLoggers();
            
            isInitialized = true;
            LOGGER.info("Log manipulation system initialized - Reality monitoring active");
            
        } catch (Exception e) {
            // A failure is only logged; isInitialized stays false and the game continues without
            // the filter.
            LOGGER.error("Failed to initialize log manipulation system", e);
        }
    }
    
    public static void shutdown() {
        // Nothing to undo if initialize never succeeded.
        if (!isInitialized || horrorFilter == null) {
            return;
        }
        
        try {
            LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            Configuration config = ctx.getConfiguration();
            
            // Remove our filter
            config.getRootLogger().removeFilter(horrorFilter);
            horrorFilter.stop();
            
            // As in initialize, the configuration change reaches live loggers only after
            // updateLoggers.
            ctx.updateLoggers();
            // Cleared only on success, so a failed shutdown leaves the flag set and a later call
            // can try again.
            isInitialized = false;
            
        } catch (Exception e) {
            LOGGER.error("Failed to shutdown log manipulation system", e);
        }
    }
    
    // Custom log filter that manipulates log messages during horror phases
    private static class HorrorLogFilter extends AbstractFilter {
        
        /**
         * Called for events reaching the root logger configuration. Every path returns NEUTRAL,
         * which leaves the accept or deny decision to other filters, so no event is dropped here.
         */
        @Override
        public Result filter(LogEvent event) {
            // Checked per event as well, so disabling the option in config turns the filter into a
            // pass-through without removing it.
            if (!Config.isLogManipulationEnabled()) {
                return Result.NEUTRAL;
            }
            
            try {
                // Get current player progress to determine phase
                HorrorProgress.HorrorProgressData progress = getCurrentPlayerProgress();
                // Null means no server, a call off the server thread, no players, or a lookup
                // error; in each case the event passes untouched.
                if (progress == null) {
                    return Result.NEUTRAL;
                }
                
                int phase = progress.getPhase();
                // The formatted text, with parameters filled in, is what the corruption methods
                // match against.
                String originalMessage = event.getMessage().getFormattedMessage();
                
                // Check if this log should be manipulated
                if (!shouldManipulateLog(progress)) {
                    return Result.NEUTRAL;
                }
                
                // Apply log manipulation based on phase
                String manipulatedMessage = applyLogManipulation(originalMessage, phase, progress);
                
                // An unchanged result skips recording and falls through to the phantom check.
                if (!manipulatedMessage.equals(originalMessage)) {
                    // Record the manipulation
                    progress.recordLogManipulation();
                    
                    // The event itself is left unchanged; only the manipulation is tracked
                    createManipulatedLogEvent(event, manipulatedMessage);
                    
                    return Result.NEUTRAL; // Don't suppress, just track
                }
                
                // Sometimes inject fake log entries
                if (shouldInjectPhantomLog(phase, progress)) {
                    // Reached only when the cooldown and chance gate passed but the corruption
                    // left the text unchanged, so phantom lines share the same gate.
                    injectPhantomLogEntry(phase, progress);
                }
                
            } catch (Exception e) {
                // Don't let log manipulation break normal logging
            }
            
            return Result.NEUTRAL;
        }
        
        private HorrorProgress.HorrorProgressData getCurrentPlayerProgress() {
            try {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                // Returning null off the server thread means player data is read only there;
                // events logged by other threads are never manipulated.
                if (server == null || !server.isSameThread()) return null;
                
                List<ServerPlayer> players = server.getPlayerList().getPlayers();
                if (players.isEmpty()) return null;
                
                // Get progress for the first player
                ServerPlayer player = players.get(0);
                // Only the first player in the list decides the phase; with several players, the
                // list order picks whose progress is used.
                return HorrorProgress.getProgress(player);
                
            } catch (Exception e) {
                // A lookup error is treated like having no player, so the event passes unchanged.
                return null;
            }
        }
        
        private boolean shouldManipulateLog(HorrorProgress.HorrorProgressData progress) {
            long currentTime = progress.getTotalPlaytime();
            long lastManipulation = progress.getLastLogManipulation();
            // Both times are compared in the same playtime units. For example, with playtime 1200,
            // last manipulation 1000 and a cooldown of 400, the gap of 200 is below 400, so the
            // event is skipped.
            long cooldownTicks = Config.getLogManipulationCooldown(progress.getPhase());
            
            // Check cooldown
            if (currentTime - lastManipulation < cooldownTicks) {
                return false;
            }
            
            // Per-phase chance from config
            double chance = Config.getLogManipulationChance(progress.getPhase());
            
            // nextDouble is in [0, 1), so a chance of 0 never passes, 1 always does, and 0.25 lets
            // about one in four events past the cooldown reach corruption.
            return RANDOM.nextDouble() < chance;
        }
        
        private String applyLogManipulation(String originalMessage, int phase, HorrorProgress.HorrorProgressData progress) {
            String message = originalMessage;
            
            // Only phases 0 to 3 have a case; any other phase leaves the message unchanged.
            switch (phase) {
                case 0:
                    // Phase 0: Subtle corruption, barely noticeable
                    message = applyPhase0Corruption(message, progress);
                    break;
                    
                case 1:
                    // Phase 1: Noticeable anomalies, awareness cues
                    message = applyPhase1Corruption(message, progress);
                    break;
                    
                case 2:
                    // Phase 2: Active interference, clear manipulation
                    message = applyPhase2Corruption(message, progress);
                    break;
                    
                case 3:
                    // Phase 3: Hostile messaging, aggressive interference
                    message = applyPhase3Corruption(message, progress);
                    break;
            }
            
            return message;
        }
        
        private String applyPhase0Corruption(String message, HorrorProgress.HorrorProgressData progress) {
            // Very subtle changes that might not be noticed
            
            // Occasionally corrupt a digit right before a closing bracket
            if (RANDOM.nextDouble() < 0.3 && message.contains("[") && message.contains(":")) {
                // The combined odds are 0.3 times 0.1, about 3 percent of eligible messages. The
                // split check below requires at least two colons, as in a timestamp.
                if (RANDOM.nextDouble() < 0.1) {
                    // Very rare corruption
                    String[] parts = message.split(":");
                    if (parts.length >= 3) {
                        char randomChar = (char) ('a' + RANDOM.nextInt(26));
                        // Replaces only the first digit directly followed by a closing bracket, so
                        // [12:34:56] becomes [12:34:5q] when the random letter is q.
                        message = message.replaceFirst("\\d(?=\\])", String.valueOf(randomChar));
                    }
                }
            }
            
            // Replace some motion logs with redactions
            if (RANDOM.nextDouble() < 0.2 && message.contains(",") && (message.contains("x=") || message.contains("pos"))) {
                // Redact some movement coordinates
                String redaction = PHASE_0_REDACTIONS[RANDOM.nextInt(PHASE_0_REDACTIONS.length)];
                // Matches the first three comma-separated runs of unsigned digits, so pos 10, 64,
                // 20 becomes pos [REDACTED]. A leading minus stays outside the match, so -10, 64,
                // 20 becomes -[REDACTED].
                message = message.replaceFirst("\\d+,\\s*\\d+,\\s*\\d+", redaction);
            }
            
            // Occasionally add subtle hostile words to server errors
            if (RANDOM.nextDouble() < 0.1 && (message.contains("error") || message.contains("failed"))) {
                String[] horrorWords = {"him", "watching", "behind", "closer"};
                String horrorWord = horrorWords[RANDOM.nextInt(horrorWords.length)];
                // The first whole word of the message is replaced, not the matched word itself.
                // The contains checks are case-sensitive, so Error or FAILED alone do not qualify.
                message = message.replaceFirst("\\b\\w+\\b", "**" + horrorWord + "**");
            }
            
            return message;
        }
        
        private String applyPhase1Corruption(String message, HorrorProgress.HorrorProgressData progress) {
            // More obvious changes and anomalies
            
            // Replace with surveillance warnings about the player
            if (RANDOM.nextDouble() < 0.15) {
                // Each replacement needs a player name; if none is found, the roll is spent and
                // the next check runs.
                String playerName = getCurrentPlayerName();
                if (playerName != null) {
                    String warning = PHASE_1_WARNINGS[RANDOM.nextInt(PHASE_1_WARNINGS.length)];
                    // The original text is dropped entirely and replaced by a warning line naming
                    // the player.
                    return "[WARN]: " + warning + " - Subject " + playerName + " detected";
                }
            }
            
            // Occasionally replace with a fake command
            if (RANDOM.nextDouble() < 0.1) {
                String playerName = getCurrentPlayerName();
                if (playerName != null) {
                    String[] fakeCommands = {
                        "/kill @s",
                        "/say where am i",
                        "/help me",
                        "/say someone help"
                    };
                    String fakeCommand = fakeCommands[RANDOM.nextInt(fakeCommands.length)];
                    // Returned as a fake INFO line; the listed command was not actually issued.
                    return "[INFO]: " + playerName + " issued server command: " + fakeCommand;
                }
            }
            
            // Apply Phase 0 corruption as well
            return applyPhase0Corruption(message, progress);
        }
        
        private String applyPhase2Corruption(String message, HorrorProgress.HorrorProgressData progress) {
            // Active interference and impossible events
            
            // Add fake stack traces
            if (RANDOM.nextDouble() < 0.2 && (message.contains("Exception") || message.contains("Error"))) {
                String fakeTrace = FAKE_STACK_TRACES[RANDOM.nextInt(FAKE_STACK_TRACES.length)];
                // The appended frame makes the replacement span two lines.
                return "[ERROR]: " + fakeTrace + "\n    at com.cyvavia.Watcher.observe(Watcher.java:13)";
            }
            
            // Falls through to the phase 1 checks, which in turn end with phase 0, so each higher
            // phase keeps all lower effects.
            return applyPhase1Corruption(message, progress);
        }
        
        private String applyPhase3Corruption(String message, HorrorProgress.HorrorProgressData progress) {
            // Hostile messaging and reality breakdown
            
            // Messages become hostile
            if (RANDOM.nextDouble() < 0.3) {
                // Rolled before any other check, so about 30 percent of gated phase 3 events
                // become a FATAL line regardless of content.
                String hostileMessage = PHASE_3_HOSTILE_MESSAGES[RANDOM.nextInt(PHASE_3_HOSTILE_MESSAGES.length)];
                return "[FATAL]: " + hostileMessage;
            }
            
            // Corrupt log searches (pretend logs don't exist)
            if (message.contains("cyvavia") || message.contains("Watcher") || message.contains("horror")) {
                // Lines containing any of the three words are swapped 70 percent of the time, but
                // only after the hostile roll above missed.
                if (RANDOM.nextDouble() < 0.7) {
                    return "[INFO]: Search query returned 0 results. You are alone.";
                }
            }
            
            return applyPhase2Corruption(message, progress);
        }
        
        private boolean shouldInjectPhantomLog(int phase, HorrorProgress.HorrorProgressData progress) {
            // Phase 0 never gets phantom lines.
            if (phase < 1) return false;
            
            // Chance increases with phase
            double injectionChance = 0.05 + (phase * 0.03); // 8%, 11%, 14% for phases 1-3
            
            return RANDOM.nextDouble() < injectionChance;
        }
        
        private void injectPhantomLogEntry(int phase, HorrorProgress.HorrorProgressData progress) {
            // The phantom line is written through the root logger at INFO, so it is a new event
            // that also reaches this filter.
            try {
                String phantomMessage;
                
                // Any phase of 2 or more, including values past 3, uses the fixed phantom events.
                if (phase >= 2) {
                    // Phase 2+: Inject obviously fake events
                    phantomMessage = PHASE_2_PHANTOM_EVENTS[RANDOM.nextInt(PHASE_2_PHANTOM_EVENTS.length)];
                } else {
                    // Phase 1: Inject subtle surveillance indicators
                    String playerName = getCurrentPlayerName();
                    if (playerName != null) {
                        phantomMessage = "Unknown entity observed targeting " + playerName;
                    } else {
                        phantomMessage = "Anomalous entity behavior detected";
                    }
                }
                
                // Log the phantom entry through Log4j
                LogManager.getRootLogger().info(phantomMessage);
                
            } catch (Exception e) {
                // Don't let phantom logging break the system
            }
        }
        
        private String getCurrentPlayerName() {
            try {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                // Unlike the progress lookup, this does not require the server thread; it reads
                // the first player in the list, the same one whose progress was used if the list
                // has not changed.
                if (server == null) return null;
                
                List<ServerPlayer> players = server.getPlayerList().getPlayers();
                if (players.isEmpty()) return null;
                
                return players.get(0).getGameProfile().getName();
            } catch (Exception e) {
                return null;
            }
        }
        
        /**
         * The caller ignores the result, and the event is returned as is.
         */
        private LogEvent createManipulatedLogEvent(LogEvent original, String newMessage) {
            // Returns the original event unchanged
            return original;
        }
    }
}
