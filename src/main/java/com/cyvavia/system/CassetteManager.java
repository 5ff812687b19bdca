package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModItems;
import com.cyvavia.capability.HorrorProgress;

import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Manages the spawning and discovery of cassette items throughout the horror narrative.
 * Cooldowns and spawn chances come from Config.
 */
public class CassetteManager {
    
    private static final Random random = new Random();
    
    /**
     * Checks if a cassette should spawn and spawns it if conditions are met
     */
    public static void checkAndSpawnCassette(ServerPlayer player, ServerLevel level, HorrorProgress.HorrorProgressData progress) {
        if (!Config.areCassetteTapesEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        long currentTime = level.getGameTime();
        long timeSinceLastSpawn = currentTime - progress.getLastCassetteSpawn();
        int phase = progress.getPhase();
        
        // Check cassette cooldown for the current phase
        if (timeSinceLastSpawn < Config.getCassetteCooldown(phase)) {
            return;
        }
        
        // Roll the spawn chance for the current phase
        if (random.nextDouble() > Config.getCassetteChance(phase)) {
            return;
        }
        
        // Determine which cassette to spawn based on progression
        int cassetteId = determineCassetteId(phase, progress.getCorruptionLevel(), progress.getTotalAnomaliesExperienced());
        
        if (cassetteId > 0) {
            spawnCassette(player, level, cassetteId);
            progress.setLastCassetteSpawn(currentTime);
            progress.incrementAnomaliesExperienced();
        }
    }
    
    /**
     * Determines which cassette ID should spawn based on current game state
     */
    private static int determineCassetteId(int phase, float corruption, int totalAnomalies) {
        // Progressive cassette unlocking based on phase and corruption
        
        // Final cassette: Only in deep phase 3 with high corruption and many anomalies
        if (phase >= 3 && corruption >= 0.8f && totalAnomalies >= 40 && random.nextFloat() < 0.1f) {
            return 6; // Final cassette
        }
        
        // Cassettes 4-5: Phase 2+ with moderate corruption
        if (phase >= 2 && corruption >= 0.6f && totalAnomalies >= 25) {
            if (random.nextFloat() < 0.3f) { // 30% chance
                return random.nextBoolean() ? 4 : 5; // Randomly choose between 4 and 5
            }
        }
        
        // Cassettes 2-3: Phase 1+ with some corruption
        if (phase >= 1 && corruption >= 0.3f && totalAnomalies >= 10) {
            if (random.nextFloat() < 0.5f) { // 50% chance
                return random.nextBoolean() ? 2 : 3; // Randomly choose between 2 and 3
            }
        }
        
        // Cassette 1: Early game discovery
        if (totalAnomalies >= 5) {
            return 1;
        }
        
        return 0; // No cassette
    }
    
    /**
     * Spawns a cassette in an appropriate location near the player
     */
    private static void spawnCassette(ServerPlayer player, ServerLevel level, int cassetteId) {
        Vec3 playerPos = player.position();
        BlockPos spawnPos = null;
        
        // Try to find a good spawn location within reasonable distance
        for (int attempts = 0; attempts < 20; attempts++) {
            int x = (int) playerPos.x + random.nextInt(40) - 20; // ±20 blocks
            int z = (int) playerPos.z + random.nextInt(40) - 20;
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            
            BlockPos testPos = new BlockPos(x, y, z);
            
            // Check if location is suitable
            if (level.getBlockState(testPos).isAir() && 
                level.getBlockState(testPos.below()).canOcclude()) {
                spawnPos = testPos;
                break;
            }
        }
        
        if (spawnPos == null) {
            // Fallback: spawn at the player's position
            spawnPos = BlockPos.containing(playerPos.x, playerPos.y, playerPos.z);
        }
        
        // Create the cassette item entity
        ItemStack cassetteStack = getCassetteStack(cassetteId);
        if (!cassetteStack.isEmpty()) {
            ItemEntity cassetteEntity = new ItemEntity(
                level,
                spawnPos.getX() + 0.5,
                spawnPos.getY() + 0.5,
                spawnPos.getZ() + 0.5,
                cassetteStack
            );
            
            // Add some subtle effects to make it noticeable
            cassetteEntity.setDeltaMovement(
                (random.nextGaussian() * 0.1),
                0.2,
                (random.nextGaussian() * 0.1)
            );
            
            // Make it glow subtly
            cassetteEntity.setGlowingTag(true);
            cassetteEntity.setExtendedLifetime(); // Lasts longer before despawning
            
            level.addFreshEntity(cassetteEntity);
            
            // Send mysterious message to player
            String message = getCassetteDiscoveryMessage(cassetteId);
            player.sendSystemMessage(Component.literal(message)
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            
            // Possibly trigger clipboard hijack after cassette spawn event
            ClipboardHijackHandler.triggerClipboardHijackAfterEvent(player, "cassette_found");
        }
    }
    
    /**
     * Gets the ItemStack for a specific cassette ID
     */
    private static ItemStack getCassetteStack(int cassetteId) {
        return switch (cassetteId) {
            case 1 -> new ItemStack(ModItems.CASSETTE_001.get());
            case 2 -> new ItemStack(ModItems.CASSETTE_002.get());
            case 3 -> new ItemStack(ModItems.CASSETTE_003.get());
            case 4 -> new ItemStack(ModItems.CASSETTE_004.get());
            case 5 -> new ItemStack(ModItems.CASSETTE_005.get());
            case 6 -> new ItemStack(ModItems.CASSETTE_FINAL.get());
            default -> ItemStack.EMPTY;
        };
    }
    
    /**
     * Gets a mysterious discovery message for each cassette
     */
    private static String getCassetteDiscoveryMessage(int cassetteId) {
        return switch (cassetteId) {
            case 1 -> "You found something that shouldn't exist here...";
            case 2 -> "A voice calls to you from the tape...";
            case 3 -> "The truth is waiting to be heard...";
            case 4 -> "Some recordings were meant to stay buried...";
            case 5 -> "The final pieces of the puzzle emerge...";
            case 6 -> "THE LAST MESSAGE HAS BEEN REVEALED.";
            default -> "Something watches you from the shadows...";
        };
    }
    
    /**
     * Checks if a player currently carries a specific cassette
     */
    public static boolean hasPlayerFoundCassette(ServerPlayer player, int cassetteId) {
        // Check player's inventory for the cassette
        ItemStack targetCassette = getCassetteStack(cassetteId);
        if (targetCassette.isEmpty()) {
            return false;
        }
        
        return player.getInventory().contains(targetCassette);
    }
    
    /**
     * Gets the total number of unique cassettes found by a player
     */
    public static int getTotalCassettesFound(ServerPlayer player) {
        int count = 0;
        for (int i = 1; i <= 6; i++) {
            if (hasPlayerFoundCassette(player, i)) {
                count++;
            }
        }
        return count;
    }
}
