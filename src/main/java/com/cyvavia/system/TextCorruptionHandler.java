/*
 * Rewrites text shown to a player into glitched variants, with frequency and severity rising with
 * the player's horror phase. corruptText is the core: it checks config switches and a playtime
 * floor, then rolls a phase-scaled chance. It picks a corruption kind for the phase, transforms
 * the plain string in applyCorruption and returns a new styled literal. corruptItemName and
 * corruptChatMessage place their own rolls in front of corruptText, so its checks and roll stack
 * on theirs. getPersonalizedHorrorMessage builds a phrase from the player's name without touching
 * the other methods.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * Text Corruption
 * Modifies item names, UI text, and chat messages with glitch effects
 */
public class TextCorruptionHandler {
    
    /**
     * Shared generator behind every roll, kind pick and array index in this class.
     */
    private static final Random random = new Random();
    
    // Text corruption patterns based on corruption level
    private static final String[] HORROR_REPLACEMENTS = {
        "I SEE YOU", "GET OUT", "HE'S WATCHING", "YOU'RE NOT ALONE", "HELP ME",
        "THEY'RE COMING", "DON'T LOOK BEHIND YOU", "IT KNOWS", "ESCAPE", "RUN"
    };
    
    /**
     * LETTER_REPLACEMENT takes only the first char of an entry, so it keeps the text length.
     * PARTIAL_CORRUPTION and COMPLETE_GLITCH append whole entries.
     */
    private static final String[] CORRUPTION_CHARS = {
        "\u04c7", "\u04a9", "\u04be", "\u04c1", "\u04d3", "\u04d5", "\u04b3", "\u04cb", "\u04ce", "\u04d1", // Cyrillic lookalikes
        "\u2588", "\u2593", "\u2592", "\u2591", "\u2584", "\u2580", "\u25a0", "\u25a1", "\u25aa", "\u25ab", // Block characters
        "\u1d18", "\u1d07", "\u1d00", "\u0280", "\u1d1b", "\u028f", "\u1d1c", "\u026a", "\u1d0f", "s\u1d04", // Small caps
        "\u212c", "\u212d", "\u210c", "\u2111", "\u211c", "\u2128", "\u2130", "\u2131", "\u2133", "\u2134"  // Script letters
    };
    
    // Combining marks appended after characters
    private static final String[] GLITCH_EFFECTS = {
        "\u0338", "\u0337", "\u0336", "\u0335", "\u0334", "\u0333", "\u0332", "\u0331", "\u0330", "\u032f", 
        "\u032e", "\u032d", "\u032c", "\u032b", "\u032a", "\u0329", "\u0328", "\u0327", "\u0326", "\u0325"
    };
    
    /**
     * Apply text corruption to any string based on horror phase
     */
    public static Component corruptText(Component originalText, ServerPlayer player) {
        // Either switch off returns the same component object unchanged.
        if (!Config.isTextCorruptionEnabled() || !Config.isHorrorEnabled()) {
            return originalText;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        
        // No text corruption before 216,000 ticks (3 hours) of playtime
        if (progress.getTotalPlaytime() < 216000L) {
            // Below the floor nothing is rolled at all, whatever the phase.
            return originalText;
        }
        
        double corruptionChance = Config.getTextCorruptionChance();
        
        // Adjust chance based on horror phase (even lower for early phases)
        double phaseMultiplier = switch (progress.getPhase()) {
            case 0 -> 0.2; // very rare
            case 1 -> 0.5; // occasional
            case 2 -> 1.0; // noticeable
            case 3 -> 2.0; // frequent
            default -> 0.2;
        };
        
        // Example: a configured chance of 0.1 becomes 0.02 in phase 0, 0.05 in phase 1, 0.1 in
        // phase 2 and 0.2 in phase 3. Phases outside 0 to 3 use 0.2.
        corruptionChance *= phaseMultiplier;
        
        // The test is strictly greater, so a scaled chance of 1 or more always corrupts.
        if (random.nextDouble() > corruptionChance) {
            return originalText; // No corruption this time
        }
        
        // Only the plain string survives; the original style and any children give way to the new
        // literal built below.
        String text = originalText.getString();
        
        // Choose corruption type based on phase
        CorruptionType corruptionType;
        // Phase 0 always uses subtle letter shifts, phase 1 splits evenly between two kinds, and
        // phase 2 picks uniformly from four. Anything above 2 takes the last branch.
        if (progress.getPhase() == 0) {
            corruptionType = CorruptionType.LETTER_REPLACEMENT; // Keep it subtle
        } else if (progress.getPhase() == 1) {
            corruptionType = random.nextBoolean() ? 
                CorruptionType.LETTER_REPLACEMENT :
                CorruptionType.PARTIAL_CORRUPTION;
        } else if (progress.getPhase() == 2) {
            CorruptionType[] phase2Types = {
                CorruptionType.PARTIAL_CORRUPTION,
                CorruptionType.UNICODE_GLITCH,
                CorruptionType.LETTER_REPLACEMENT,
                CorruptionType.SCRAMBLE
            };
            corruptionType = phase2Types[random.nextInt(phase2Types.length)];
        } else {
            // Shares for phase 3 and above: 40% split evenly gives 20% each to horror replacement
            // and complete glitch. The remaining 60% over all six kinds adds 10% to each, so those
            // two end at 30% and the other four at 10%.
            if (random.nextFloat() < 0.4f) {
                // Full horror replacements or obvious glitches
                corruptionType = random.nextBoolean() ? 
                    CorruptionType.HORROR_REPLACEMENT : 
                    CorruptionType.COMPLETE_GLITCH;
            } else {
                corruptionType = CorruptionType.values()[random.nextInt(CorruptionType.values().length)];
            }
        }
        
        String corruptedText = applyCorruption(text, corruptionType, progress.getPhase());
        
        // Create component with glitch styling
        Style style = Style.EMPTY;
        
        // Add color effects based on corruption
        if (corruptionType == CorruptionType.HORROR_REPLACEMENT || 
            corruptionType == CorruptionType.COMPLETE_GLITCH) {
            // Loud styling goes only to the two kinds that discard the original wording. Of these,
            // 30% also get scrambled-glyph rendering and 20% italics, rolled independently.
            style = style.withColor(ChatFormatting.DARK_RED).withBold(true);
            
            // Add obfuscation for some corrupted text
            if (random.nextFloat() < 0.3f) {
                style = style.withObfuscated(true);
            }
            
            // Add italics for some
            if (random.nextFloat() < 0.2f) {
                style = style.withItalic(true);
            }
        } else {
            // Subtle grayish tint for other corruptions  
            style = style.withColor(ChatFormatting.GRAY);
        }
        
        return Component.literal(corruptedText).setStyle(style);
    }
    
    /**
     * Builds a new string for the given kind; phase matters only for LETTER_REPLACEMENT. Empty
     * input yields empty output for every kind except HORROR_REPLACEMENT and COMPLETE_GLITCH,
     * which always produce at least one phrase or entry.
     */
    private static String applyCorruption(String text, CorruptionType type, int phase) {
        switch (type) {
            case HORROR_REPLACEMENT:
                // Replace with horror phrases
                return HORROR_REPLACEMENTS[random.nextInt(HORROR_REPLACEMENTS.length)];
                
            case PARTIAL_CORRUPTION:
                // Replace some letters with corrupt characters
                StringBuilder result = new StringBuilder();
                for (char c : text.toCharArray()) {
                    // Each char is tested independently, so about 30% are replaced on average and
                    // the rest are copied as they are.
                    if (random.nextFloat() < 0.3f) {
                        result.append(CORRUPTION_CHARS[random.nextInt(CORRUPTION_CHARS.length)]);
                    } else {
                        result.append(c);
                    }
                }
                return result.toString();
                
            case UNICODE_GLITCH:
                // Add unicode zalgo-style effects
                StringBuilder glitched = new StringBuilder();
                for (char c : text.toCharArray()) {
                    glitched.append(c);
                    // Add combining characters
                    if (random.nextFloat() < 0.4f) {
                        // A combining mark follows roughly 40% of chars. Every base char is kept,
                        // so the plain text still reads underneath.
                        glitched.append(GLITCH_EFFECTS[random.nextInt(GLITCH_EFFECTS.length)]);
                    }
                }
                return glitched.toString();
                
            case LETTER_REPLACEMENT:
                // Shift or replace letters (subtle in phase 0)
                char[] chars = text.toCharArray();
                if (phase == 0) {
                    // Subtle single character swaps
                    int numChanges = random.nextInt(2) + 1; // 1-2 changes
                    // Indices are drawn with replacement, so both changes can hit the same slot,
                    // and a pick landing on a non-letter is spent with no effect. The length guard
                    // keeps nextInt from receiving 0 on empty text.
                    for (int i = 0; i < numChanges && chars.length > 0; i++) {
                        int index = random.nextInt(chars.length);
                        // The offset is -1, 0 or +1, so a letter may stay as it was. Example: 'b'
                        // becomes 'a', 'b' or 'c'.
                        if (Character.isLetter(chars[index])) {
                            // Shift to an adjacent character code
                            chars[index] = (char)(chars[index] + random.nextInt(3) - 1);
                        }
                    }
                } else {
                    // Phase 1 replaces about 10% of chars and later phases about 20%. Unlike phase
                    // 0, any char can be hit, not only letters.
                    float corruptionRate = (phase == 1) ? 0.1f : 0.2f;
                    for (int i = 0; i < chars.length; i++) {
                        if (random.nextFloat() < corruptionRate) {
                            chars[i] = CORRUPTION_CHARS[random.nextInt(CORRUPTION_CHARS.length)].charAt(0);
                        }
                    }
                }
                return new String(chars);
                
            case COMPLETE_GLITCH:
                // Complete visual glitch
                StringBuilder completeGlitch = new StringBuilder();
                // Length varies by -2 to +2 around the original and is floored at 1. Example:
                // "Stone" (5 chars) gives 3 to 7 entries.
                int length = Math.max(1, text.length() + random.nextInt(5) - 2); // Vary length
                for (int i = 0; i < length; i++) {
                    completeGlitch.append(CORRUPTION_CHARS[random.nextInt(CORRUPTION_CHARS.length)]);
                    if (random.nextFloat() < 0.6f) {
                        completeGlitch.append(GLITCH_EFFECTS[random.nextInt(GLITCH_EFFECTS.length)]);
                    }
                }
                return completeGlitch.toString();
                
            case SCRAMBLE:
                // Scramble letter order
                char[] scrambled = text.toCharArray();
                // Each position swaps, with probability one half, with a uniformly random
                // position, possibly itself. On empty text the loop never runs, so nextInt never
                // receives 0.
                for (int i = 0; i < scrambled.length; i++) {
                    if (random.nextFloat() < 0.5f) {
                        int swapIndex = random.nextInt(scrambled.length);
                        char temp = scrambled[i];
                        scrambled[i] = scrambled[swapIndex];
                        scrambled[swapIndex] = temp;
                    }
                }
                return new String(scrambled);
                
            default:
                return text;
        }
    }
    
    private enum CorruptionType {
        HORROR_REPLACEMENT,
        PARTIAL_CORRUPTION,
        UNICODE_GLITCH,
        LETTER_REPLACEMENT,
        COMPLETE_GLITCH,
        SCRAMBLE
    }
    
    /**
     * Corrupt item names in inventories
     */
    public static Component corruptItemName(Component itemName, ServerPlayer player) {
        if (!Config.isTextCorruptionEnabled() || !Config.isHorrorEnabled()) {
            return itemName;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        
        // Lower chance for item names to be corrupted
        double itemCorruptionChance = Config.getTextCorruptionChance() * 0.3;
        
        // Higher corruption in later phases
        if (progress.getPhase() >= 2) {
            // This roll stacks with corruptText's own gates and roll. Example: base 0.1 in phase 2
            // gives 0.1 x 0.3 x 1.5 = 0.045 here, times 0.1 inside corruptText, about 0.0045
            // overall.
            itemCorruptionChance *= 1.5;
        }
        
        if (random.nextDouble() < itemCorruptionChance) {
            return corruptText(itemName, player);
        }
        
        return itemName;
    }
    
    /**
     * Corrupt chat messages
     */
    public static Component corruptChatMessage(Component message, ServerPlayer player) {
        if (!Config.isTextCorruptionEnabled() || !Config.isHorrorEnabled()) {
            return message;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        
        // Base corruption chance for chat messages
        double chatCorruptionChance = Config.getTextCorruptionChance();
        
        // Increase chances in later phases
        if (progress.getPhase() >= 2) {
            // Doubled from phase 2 on. A pass here still goes through corruptText's playtime floor
            // and roll, unless the phase 3 branch below answers directly.
            chatCorruptionChance *= 2.0;
        }
        
        if (random.nextDouble() < chatCorruptionChance) {
            message.getString();
            
            // Use personalized horror messages when appropriate
            if (progress.getPhase() >= 3 && random.nextFloat() < 0.2f) {
                // In phase 3 and above, 20% of passing messages get a fixed phrase instead,
                // bypassing corruptText, so the playtime floor does not apply to them.
                String horrorText = HORROR_REPLACEMENTS[random.nextInt(HORROR_REPLACEMENTS.length)];
                
                // Add player name for extra creepiness sometimes
                String username = player.getName().getString();
                if (Config.isUsernameHorrorEnabled() && random.nextFloat() < 0.5f) {
                    // The phrase is lower-cased after the name, so RUN becomes the name followed
                    // by ", run".
                    horrorText = username + ", " + horrorText.toLowerCase();
                }
                
                // Always dark red and bold, with a 30% chance of scrambled-glyph rendering.
                return Component.literal(horrorText)
                    .setStyle(Style.EMPTY
                        .withColor(ChatFormatting.DARK_RED)
                        .withBold(true)
                        .withObfuscated(random.nextFloat() < 0.3f));
            } else {
                return corruptText(message, player);
            }
        }
        
        return message;
    }
    
    /**
     * Create personalized horror message with player's name
     */
    public static String getPersonalizedHorrorMessage(ServerPlayer player) {
        // With the name feature off, this falls back to one of the generic upper-case phrases.
        if (!Config.isUsernameHorrorEnabled()) {
            return HORROR_REPLACEMENTS[random.nextInt(HORROR_REPLACEMENTS.length)];
        }
        
        String username = player.getName().getString();
        // Ten templates are rebuilt on each call; one of them uses the name twice.
        String[] personalizedMessages = {
            username + ", I can see you",
            username + ", you can't hide",
            username + ", look behind you",
            username + ", they're coming for you",
            username + ", you shouldn't be here",
            username + ", he knows your name",
            username + ", run " + username,
            "Hello, " + username,
            username + ", don't turn around",
            "I'm watching you, " + username
        };
        
        return personalizedMessages[random.nextInt(personalizedMessages.length)];
    }
}
