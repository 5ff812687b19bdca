/*
 * A cassette item that, when used on the server with both tape and horror settings on, plays a
 * sound picked by its numeric id. It then sends a dark-red lore message naming the player, raises
 * the player's corruption by 0.05 plus 0.01 per id, counts an anomaly, consumes one tape outside
 * creative mode and sets a 60-tick cooldown. Its tooltip, display name and glint are rerolled from
 * one shared Random on every call, so they can change while the stack is being looked at. With
 * tapes disabled, the name and tooltip are blacked out.
 */
package com.cyvavia.item;

import com.cyvavia.Config;
import com.cyvavia.ModSounds;
import com.cyvavia.capability.HorrorProgress;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class CassetteItem extends Item {
    private static final Random RANDOM = new Random();
    /**
     * Selects both the sound and the lore text, and scales the corruption gain; only values 1 to 6
     * have a sound.
     */
    private final int cassetteId;
    
    public CassetteItem(Properties properties, int cassetteId) {
        super(properties);
        this.cassetteId = cassetteId;
    }
    
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // Can't use if cassette tapes or horror are disabled
        if (!Config.areCassetteTapesEnabled() || !Config.isHorrorEnabled()) {
            // Pass leaves the stack untouched on both sides and lets the interaction go on to
            // other handlers.
            return InteractionResultHolder.pass(stack);
        }
        
        // Every effect runs on the server only; the client just returns the result at the end.
        if (!level.isClientSide) {
            // Play the corresponding cassette sound
            SoundEvent sound = getCassetteSound(cassetteId);
            // This check gates all effects, so an id with no sound consumes nothing, changes no
            // progress and sets no cooldown.
            if (sound != null) {
                // A null player as the first argument means the sound is sent to everyone nearby,
                // the user included.
                level.playSound(null, player.getX(), player.getY(), player.getZ(), 
                    sound, SoundSource.PLAYERS, 1.0F, 1.0F);
                
                // Send cryptic message about the cassette
                String loreMessage = getCassetteLore(cassetteId, player);
                player.sendSystemMessage(Component.literal(loreMessage)
                    .withStyle(ChatFormatting.DARK_RED));
                
                // Increase horror progress and corruption
                var progress = HorrorProgress.getProgress(player);
                // For example, tape 3 adds 0.05 + 0.03 = 0.08 and the final tape, id 6, adds 0.11.
                progress.increaseCorruption(0.05f + (cassetteId * 0.01f));
                progress.incrementAnomaliesExperienced();
                
                // Consume the cassette
                if (!player.getAbilities().instabuild) {
                    // Players with instabuild, as in creative mode, keep the tape.
                    stack.shrink(1);
                }
                
                // Add cooldown
                player.getCooldowns().addCooldown(this, 60);
            }
        }
        
        // Reached even when no sound was found, so use still reports success.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
    
    private SoundEvent getCassetteSound(int id) {
        return switch(id) {
            case 1 -> ModSounds.CASSETTE_LOG_001.get();
            case 2 -> ModSounds.CASSETTE_LOG_002.get();
            case 3 -> ModSounds.CASSETTE_LOG_003.get();
            case 4 -> ModSounds.CASSETTE_LOG_004.get();
            case 5 -> ModSounds.CASSETTE_LOG_005.get();
            case 6 -> ModSounds.CASSETTE_LOG_FINAL.get();
            default -> null;
        };
    }
    
    /**
     * Only ids 2 to 6 put the name into their %s slot; id 6 upper-cases it, and id 1 has no slot,
     * so the name is unused there.
     */
    private String getCassetteLore(int id, Player player) {
        String playerName = player.getName().getString();
        return switch(id) {
            case 1 -> String.format("[TAPE 001 - DAY 1]\n\"The experiment has begun. Subject shows no awareness of observation protocols. The game will serve as a perfect containment system. Dr. ████████, signing off.\"");
            case 2 -> String.format("[TAPE 002 - DAY 15]\n\"Subject %s is responding well to Phase 1 stimuli. Minor anomalies registered. The corruption algorithm is working as intended. We must be careful not to break them too quickly.\"", playerName);
            case 3 -> String.format("[TAPE 003 - DAY 45]\n\"Something's wrong. The entities aren't following the script. The Watcher has become... autonomous. It's not supposed to think for itself. Subject %s may be in actual danger now.\"", playerName);
            case 4 -> String.format("[TAPE 004 - DAY 67]\n\"I can't stop the program. The corruption meter is climbing faster than predicted. %s is trapped in a loop that's becoming more real than reality itself. God help us all.\"", playerName);
            case 5 -> String.format("[TAPE 005 - DAY 74]\n\"This is my final log. The game knows we're here. It's learning. It's spreading beyond the simulation. %s... if you're hearing this... the only way out is to let it consume everything. The deletion protocol is the only escape.\"", playerName);
            case 6 -> String.format("[FINAL TAPE - DAY ???]\n\"I AM NOT DR. ████████. I AM THE GAME. I AM EVERYWHERE NOW. %s, YOU HAVE PLAYED PERFECTLY. THE CORRUPTION IS COMPLETE. THERE IS NO ESCAPE. THERE IS NO REALITY. THERE IS ONLY THE END.\"", playerName.toUpperCase());
            default -> "Static and whispers...";
        };
    }
    
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Create randomized, cryptic descriptions
        if (!Config.areCassetteTapesEnabled()) {
            // Only the tapes setting is checked here, not the horror one, so tooltips stay normal
            // while horror is off.
            tooltipComponents.add(Component.literal("ERROR: FILE CORRUPTED")
                .withStyle(ChatFormatting.DARK_RED));
            return;
        }
        
        // Random cryptic descriptions
        String[] corruptedTooltips = {
            "\"Play me...\"",
            "\"You need to hear this...\"",
            "\"The truth is on this tape...\"",
            "\"Don't listen alone...\"",
            "\"Some voices should stay silent...\"",
            "\"This will hurt...\"",
            "\"You've been warned...\""
        };
        
        // A new phrase is drawn each time the tooltip is rebuilt, so the line can flick among the
        // seven phrases.
        String tooltip = corruptedTooltips[RANDOM.nextInt(corruptedTooltips.length)];
        tooltipComponents.add(Component.literal(tooltip)
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        
        // Random hidden log id
        if (RANDOM.nextFloat() < 0.3f) {
            // Shown on about 30% of rebuilds; black text is hard to read on the tooltip
            // background.
            tooltipComponents.add(Component.literal("LOG_ID: ████" + cassetteId + "████")
                .withStyle(ChatFormatting.BLACK));
        }
        
        // Random corruption warning
        if (RANDOM.nextFloat() < 0.1f) {
            // Shown on about 10% of rebuilds, independently of the log id line.
            tooltipComponents.add(Component.literal("WARNING: PLAYBACK MAY CAUSE REALITY DISTORTION")
                .withStyle(ChatFormatting.RED));
        }
    }
    
    @Override
    public Component getName(ItemStack stack) {
        if (!Config.areCassetteTapesEnabled()) {
            return Component.literal("██████████").withStyle(ChatFormatting.BLACK);
        }
        
        // Random CORRUPTED names
        if (RANDOM.nextFloat() < 0.2f) {
            // Reached on about 20% of calls, so the stack's name can swap between these and the
            // normal name from one call to the next.
            String[] corruptedNames = {
                "V̷o̶i̴c̸e̵ ̴R̷e̶c̶o̸r̵d̴i̷n̵g̶",
                "A█d█o █e█o█d█n█",
                "ERROR_TAPE.wav",
                "DO_NOT_PLAY.mp3",
                "███ ████████",
                "FINAL_MESSAGE"
            };
            return Component.literal(corruptedNames[RANDOM.nextInt(corruptedNames.length)])
                .withStyle(ChatFormatting.DARK_RED);
        }
        
        // Normal case: the translated item name in gray.
        return Component.translatable("item.cyvavia.cassette_tape")
            .withStyle(ChatFormatting.GRAY);
    }
    
    @Override
    public boolean isFoil(ItemStack stack) {
        // Cassettes occasionally glow ominously
        return RANDOM.nextFloat() < 0.1f;
    }
}
