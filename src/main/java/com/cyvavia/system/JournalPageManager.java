package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModEntities;
import com.cyvavia.ModItems;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.JournalPageEntity;
import com.cyvavia.item.JournalPageItem;
import com.cyvavia.cyvavia;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Spawns collectible journal page entities near players, with a cooldown and chance that depend on
 * the player's horror phase.
 */
public class JournalPageManager {
    private static final Random random = new Random();

    public static void checkAndSpawnJournalPage(ServerPlayer player) {
        if (!Config.areJournalPagesEnabled() || !Config.isHorrorEnabled()) return;

        // Get player's horror data
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);

        // Check cooldown
        long currentTime = player.level().getGameTime();
        // Measured in game ticks against the per-player timestamp stored in the horror progress
        // data.
        long timeSinceLastJournalPage = currentTime - progress.getLastJournalPageSpawn();
        long cooldown = Config.getJournalPageCooldown(progress.getPhase());

        if (timeSinceLastJournalPage < cooldown) return;

        // Check spawn chance
        double chance = Config.getJournalPageChance(progress.getPhase());
        if (random.nextDouble() < chance) {
            spawnJournalPage(player, progress);
            // The timestamp is set even when no spawn position was found or entity creation
            // returned null. A failed attempt still starts a new cooldown.
            progress.setLastJournalPageSpawn(currentTime);
        }
    }

    private static void spawnJournalPage(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        ServerLevel level = (ServerLevel) player.level();

        // Find a suitable spawn position near the player
        BlockPos playerPos = player.blockPosition();
        BlockPos spawnPos = findValidSpawnPosition(level, playerPos);

        if (spawnPos == null) return;

        // Create journal page item stack
        ItemStack journalStack = new ItemStack(ModItems.JOURNAL_PAGE.get());
        String content = JournalPageItem.getRandomJournalContent(random, progress.getPhase());
        // The page type is the phase number itself.
        int journalType = progress.getPhase(); // Use current phase as journal type

        // Create the entity
        JournalPageEntity journalEntity = ModEntities.JOURNAL_PAGE.get().create(level);
        if (journalEntity != null) {
            // Centred on the block and lifted 0.1 so the entity starts just above the ground.
            journalEntity.setPos(spawnPos.getX() + 0.5, spawnPos.getY() + 0.1, spawnPos.getZ() + 0.5);
            journalEntity.setItem(journalStack);
            journalEntity.setJournalContent(content);
            journalEntity.setJournalType(journalType);

            // Add some random motion for spawning effect
            double initialMotionY = 0.1 + random.nextDouble() * 0.2;
            journalEntity.setDeltaMovement(0, initialMotionY, 0);

            level.addFreshEntity(journalEntity);

            cyvavia.LOGGER.debug("Spawned journal page at {} for player {}",
                spawnPos, player.getName().getString());
        }
    }

    private static BlockPos findValidSpawnPosition(ServerLevel level, BlockPos playerPos) {
        // Try multiple positions around the player
        for (int attempts = 0; attempts < 20; attempts++) {
            // Random offset of up to 50 blocks per axis, shifted 20 blocks to one side
            int offsetX = random.nextInt(60) - 30 + (random.nextBoolean() ? 20 : -20);
            int offsetZ = random.nextInt(60) - 30 + (random.nextBoolean() ? 20 : -20);

            BlockPos testPos = playerPos.offset(offsetX, 0, offsetZ);

            // Check if this position is valid
            for (int y = -5; y <= 20; y++) {
                BlockPos checkPos = testPos.offset(0, y, 0);
                if (isValidJournalSpawnPosition(level, checkPos)) {
                    return checkPos;
                }
            }
        }

        return null; // Couldn't find valid position
    }

    private static boolean isValidJournalSpawnPosition(ServerLevel level, BlockPos pos) {
        // Check if there's a solid block below
        var groundState = level.getBlockState(pos.below());
        var airState = level.getBlockState(pos);
        var aboveState = level.getBlockState(pos.above());

        // Need solid ground, air at position, and air above
        if (!groundState.isSolid() || !airState.isAir() || !aboveState.isAir()) {
            return false;
        }

        // Check if position is roughly at terrain level (not too high/low)
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE,
            pos.getX(), pos.getZ());
        // WORLD_SURFACE counts any non-air block. Spots more than 10 blocks from that height, such
        // as deep caves, are rejected.
        int heightDiff = Math.abs(pos.getY() - surfaceY);

        return heightDiff <= 10; // Within 10 blocks of surface
    }

    public static void cleanupJournalPages(ServerLevel level) {
        // Remove journal pages that have been around too long
        for (var entity : level.getAllEntities()) {
            if (entity instanceof JournalPageEntity journalPageEntity) {
                // Remove if older than 10 minutes (12000 ticks)
                if (entity.tickCount > 12000) {
                    entity.discard();
                    continue;
                }
            }
        }
    }
}
