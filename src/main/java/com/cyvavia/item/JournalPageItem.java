/*
 * Defines a readable page item whose text is stored under the "JournalContent" key of the stack's
 * custom data component, with an integer "JournalType" stored under its own key. Both setters copy
 * the existing tag, change one key and write the tag back, so the two values can be set in either
 * order without erasing each other. Right-clicking on the server prints the stored text to the
 * player's chat and may destroy one page, and the tooltip shows a short preview. A static helper
 * picks entry text from a fixed table by phase, and its result can be stored with
 * setJournalContent.
 */
package com.cyvavia.item;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Journal Page Item - Contains glitched diary entries
 * Can be used to read lore and disturbing content
 */
public class JournalPageItem extends Item {

    // Horror journal entries
    private static final String[] JOURNAL_CONTENTS = {
        // Technical corruption
        "Day 47: Found something in C:\\Windows\\System32\\drivers... it wasn't supposed to be there.",
        "The AppData folder keeps changing. Files appear that I never created. Names I don't recognize.",
        "ERROR_LOG_CORRUPTED: %USERPROFILE%\\Documents\\... someone else has been here.",
        "Registry entry HKEY_CURRENT_USER\\... it knows my name. How does it know my name?",
        "Temp files in %TEMP% folder spell out messages when read in sequence. They're for me.",

        // Webcam horror
        "The shadow in my webcam folder moves when I'm not looking. Check C:\\Users\\%USERNAME%\\Pictures",
        "SYSTEM32 heartbeat detected. Not supposed to exist. Not supposed to be watching.",

        // Mixed psychological
        "It follows through the caves. Always watching. Never blinking. Don't look back.",
        "The villagers aren't real. They copy everything you do. Even when you're alone.",
        "I died today but woke up in a gray place. Empty. Wrong. How did I get back?",
        "Death screen appeared but I never died. Someone is playing with reality itself.",
        "The torches go out one by one. It prefers the darkness. So do I now.",
        "Structures appear overnight. Who built them? When? Why do they feel familiar?",
        "My reflection moved first. In the water. In the windows. In the void.",
        "Time stopped at 3:33 AM. I kept moving. Everything else was frozen. Even my breath.",
        "The whispers know my real name. The one I never told anyone. How?",
        "Found my own house built perfectly underground. Every detail. Even the creaky floorboard.",
        "The red eyes in the corner multiply each night. They're counting something.",

        // Meta/recursive
        "Journal pages like this one appear everywhere. Who is writing them? Who is reading them?",
        "If you're reading this, it knows you're playing. Stop. Please stop while you still can.",

        // System corruption revelations
        "This mod is watching you through your screen. Close the game. Check your files.",
        "I tried to uninstall but it came back. The files regenerate. They won't leave me alone.",
        "The game continues even when closed. Check your task manager. Check your processes.",
        "Someone else is playing your world when you're not online. Check the logs.",
        "Your character moves at night when you're asleep. Check the coordinates in the morning.",
        "The mod is updating itself. Features I never installed. Code I never wrote.",
        "Exit the game. Now. While you still remember what's real and what isn't."
    };

    public JournalPageItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);

        // Reading and consuming happen only on the server, so the message is sent once and not
        // also from the client copy.
        if (!level.isClientSide) {
            // Get journal content
            String content = getJournalContent(itemStack);

            // A page with no stored text only returns the result and can never crumble.
            if (!content.isEmpty()) {
                // Display the content to player
                player.sendSystemMessage(Component.literal("§8[Journal Page] §r" + content));

                // Chance to corrupt/destroy the page after reading (30%)
                if (level.getRandom().nextFloat() < 0.30f) {
                    // Reached when nextFloat, uniform in [0, 1), falls below 0.30, so about three
                    // reads in ten destroy a page.
                    player.sendSystemMessage(Component.literal("§7The page crumbles to dust in your hands...")
                        .withStyle(ChatFormatting.ITALIC));
                    // Removes one page from the held stack: a stack of 5 becomes 4, and a single
                    // page leaves an empty stack.
                    itemStack.shrink(1);
                }
            }
        }

        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the use counts as
        // handled on both sides even for a blank page.
        return InteractionResultHolder.sidedSuccess(itemStack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        String content = getJournalContent(stack);
        if (!content.isEmpty()) {
            // Show preview of content
            String preview = content.length() > 30 ? content.substring(0, 30) + "..." : content;
            // Texts longer than 30 characters are cut, so a 47-character entry shows its first 30
            // characters followed by "...". One of 30 or fewer characters is shown whole.
            tooltipComponents.add(Component.literal("§7\"" + preview + "\"")
                .withStyle(ChatFormatting.ITALIC));
        }

        // This hint is added even when the page holds no text.
        tooltipComponents.add(Component.literal("§8Right-click to read")
            .withStyle(ChatFormatting.ITALIC));
    }

    /**
     * Set journal content
     */
    public void setJournalContent(ItemStack stack, String content) {
        CompoundTag tag = new CompoundTag();
        CustomData existingData = stack.get(DataComponents.CUSTOM_DATA);
        if (existingData != null) {
            tag = existingData.copyTag();
        }
        tag.putString("JournalContent", content);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Get journal content
     */
    public String getJournalContent(ItemStack stack) {
        // A stack with no custom data, or with no JournalContent key, yields an empty string,
        // which use and the tooltip treat as a blank page.
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            if (tag.contains("JournalContent")) {
                return tag.getString("JournalContent");
            }
        }
        return "";
    }

    /**
     * Set journal type, keeping any existing custom data
     */
    public void setJournalType(ItemStack stack, int type) {
        // Uses the same copy-then-write steps as setJournalContent, so stored content survives
        // setting the type.
        CompoundTag tag = new CompoundTag();
        CustomData existingData = stack.get(DataComponents.CUSTOM_DATA);
        if (existingData != null) {
            tag = existingData.copyTag();
        }
        tag.putInt("JournalType", type);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Get journal type
     */
    public int getJournalType(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            if (tag.contains("JournalType")) {
                return tag.getInt("JournalType");
            }
        }
        // 0 comes back both for a missing key and for a stored type of 0, so the two cannot be
        // told apart.
        return 0;
    }

    /**
     * Get a random journal entry based on horror phase
     */
    public static String getRandomJournalContent(java.util.Random random, int phase) {
        // Higher phases pick from later entries
        int startIndex = phase * (JOURNAL_CONTENTS.length / 4);
        // With 27 entries, the window starts at phase * 6 and spans up to 13 entries, cut at the
        // table's end. Phase 0 covers indices 0–12, phase 2 covers 12–24, and phase 4 covers
        // 24–26.
        int endIndex = Math.min(JOURNAL_CONTENTS.length, startIndex + (JOURNAL_CONTENTS.length / 2));

        // nextInt needs a positive bound, so phase must be 0 to 4. At phase 5 the start (30)
        // passes the end (27) and nextInt throws, and a negative phase can give a negative index.
        int index = startIndex + random.nextInt(endIndex - startIndex);
        return JOURNAL_CONTENTS[index];
    }
}
