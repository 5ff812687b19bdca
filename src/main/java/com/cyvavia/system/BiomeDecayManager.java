package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.network.BiomeDecayEventPacket;
import com.cyvavia.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Manages biome decay around the player.
 * This system converts nearby blocks based on the player's horror phase.
 */
public class BiomeDecayManager {
    private static final Random random = new Random();
    private static final Map<UUID, Long> lastDecayTime = new ConcurrentHashMap<>();
    /**
     * This records the ground positions already decayed, with the phase last applied to each. It
     * is shared by all players and is not cleared by cleanup.
     */
    private static final Map<BlockPos, Integer> decayedAreas = new ConcurrentHashMap<>();

    /**
     * Check if we should perform biome decay for a player
     */
    public static void checkAndPerformBiomeDecay(ServerPlayer player) {
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        ServerLevel level = player.serverLevel();
        long currentTime = level.getGameTime();
        UUID playerId = player.getUUID();

        // Check last decay time
        Long lastTime = lastDecayTime.get(playerId);
        // The first sighting of a player only records the time, so the first decay comes at least
        // one full cooldown later.
        if (lastTime == null) {
            lastDecayTime.put(playerId, currentTime);
            return;
        }

        // Check cooldown based on phase
        long cooldown = Config.getBiomeDecayCooldown(progress.getPhase());

        if (currentTime - lastTime < cooldown) {
            return;
        }

        // Calculate chance based on phase
        double chance = Config.getBiomeDecayChance(progress.getPhase());

        if (random.nextDouble() < chance) {
            performBiomeDecay(player, level, progress);
            lastDecayTime.put(playerId, currentTime);
            // This counts as an experienced anomaly even if performBiomeDecay exits early or
            // changes nothing.
            progress.incrementAnomaliesExperienced();
        }
    }

    /**
     * Perform biome decay around the player
     */
    private static void performBiomeDecay(ServerPlayer player, ServerLevel level, HorrorProgress.HorrorProgressData progress) {
        BlockPos playerPos = player.blockPosition();
        // nextInt needs radius * 2 above zero, so the configured radius must be at least 1.
        // Offsets run from -radius to radius - 1: radius 16 gives -16 to 15.
        int radius = Config.getBiomeDecayRadius(progress.getPhase());
        int phase = progress.getPhase();

        // Pick a random position within reasonable distance
        int offsetX = random.nextInt(radius * 2) - radius;
        int offsetZ = random.nextInt(radius * 2) - radius;
        BlockPos decayCenter = playerPos.offset(offsetX, 0, offsetZ);

        // Find ground level
        decayCenter = findGroundLevel(level, decayCenter);

        // Check if this area already has decay for this phase
        Integer existingDecay = decayedAreas.get(decayCenter);
        // Areas are matched by their exact ground position, so a center one block away counts as a
        // fresh area. The same spot decays again only after the phase has risen.
        if (existingDecay != null && existingDecay >= phase) {
            return;
        }

        // Apply decay in a circular area
        int decayRadius = 5 + (phase * 5); // Larger decay area with each phase
        List<BlockPos> decayedBlocks = new ArrayList<>();

        // decayRadius is 5 at phase 0 and 20 at phase 3. The chance per block falls linearly from
        // 1 at the center to 0 at the edge: with radius 10, a block 5 away changes half the time.
        // Each of the 9 layers, from -3 to +5 around the ground, rolls separately.
        for (int x = -decayRadius; x <= decayRadius; x++) {
            for (int z = -decayRadius; z <= decayRadius; z++) {
                for (int y = -3; y <= 5; y++) {
                    BlockPos pos = decayCenter.offset(x, y, z);
                    double distance = Math.sqrt(x * x + z * z);

                    // Create a circular pattern with some randomness
                    if (distance <= decayRadius && random.nextDouble() < (1.0 - distance / decayRadius)) {
                        BlockState oldState = level.getBlockState(pos);
                        BlockState newState = getDecayedBlock(oldState, phase, level, pos);

                        // A null result means no mapping. Identical states are skipped, so only
                        // real changes are written and sent.
                        if (newState != null && !oldState.equals(newState)) {
                            level.setBlock(pos, newState, 3);
                            decayedBlocks.add(pos);
                        }
                    }
                }
            }
        }

        // Mark this area as decayed
        decayedAreas.put(decayCenter, phase);

        // Notify nearby players
        if (!decayedBlocks.isEmpty()) {
            // The packet is sent only when at least one block changed, but the area is recorded
            // above even when none did.
            NetworkHandler.sendHorrorEventToNearbyPlayers(player,
                new BiomeDecayEventPacket(decayCenter, phase, decayedBlocks));
        }
    }

    /**
     * Find ground level for placing decay
     */
    private static BlockPos findGroundLevel(ServerLevel level, BlockPos pos) {
        // Start from sky and work down
        BlockPos.MutableBlockPos mutable = pos.mutable();
        // The search steps down from Y getHeight() - 1 past air. The first non-air block is
        // returned, which may be leaves or water rather than terrain.
        mutable.setY(level.getHeight() - 1);

        // The search stops at the minimum build height, so an all-air column returns that height.
        while (mutable.getY() > level.getMinBuildHeight() && level.getBlockState(mutable).isAir()) {
            mutable.move(0, -1, 0);
        }

        return mutable.immutable();
    }

    /**
     * Get decayed version of a block based on phase.
     */
    private static BlockState getDecayedBlock(BlockState state, int phase, ServerLevel level, BlockPos pos) {
        Block block = state.getBlock();

        // Phases above 3 use the phase 3 rules, and a negative phase changes nothing.
        if (phase == 0) {
            // Phase 0: Subtle ground changes, sparse vegetation changes.
            if (block == Blocks.GRASS_BLOCK) {
                return Blocks.COARSE_DIRT.defaultBlockState();
            } else if (block instanceof LeavesBlock) {
                // Simulate sparser foliage
                return random.nextDouble() < 0.3 ? Blocks.AIR.defaultBlockState() : null;
            } else if (block == Blocks.SHORT_GRASS || block == Blocks.TALL_GRASS) {
                // Remove grass
                return Blocks.AIR.defaultBlockState();
            }
        } else if (phase == 1) {
            // Phase 1: Swamp-like effects, sickly vegetation.
            if (block == Blocks.GRASS_BLOCK) {
                return random.nextBoolean() ? Blocks.PODZOL.defaultBlockState() : Blocks.MYCELIUM.defaultBlockState();
            } else if (block == Blocks.DIRT || block == Blocks.COARSE_DIRT) {
                return Blocks.PODZOL.defaultBlockState();
            } else if (block instanceof LeavesBlock) {
                // Simulate sparser, sickly foliage
                return random.nextDouble() < 0.5 ? Blocks.AIR.defaultBlockState() : null;
            } else if (block == Blocks.WATER) {
                // Turn the solid block under the water into soul sand sediment
                BlockPos below = pos.below();
                if (level.getBlockState(below).canOcclude()) {
                    // This write is not added to the changed-block list, so the packet does not
                    // include it.
                    level.setBlock(below, Blocks.SOUL_SAND.defaultBlockState(), 3);
                }
                return null; // Don't drain water, just add sediment
            } else if (isFlower(block)) {
                // Flowers wither
                return Blocks.WITHER_ROSE.defaultBlockState();
            }
        } else if (phase == 2) {
            // Phase 2: More drastic changes.
            if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT || block == Blocks.COARSE_DIRT) {
                return Blocks.SOUL_SOIL.defaultBlockState();
            } else if (block == Blocks.STONE) {
                return Blocks.DEEPSLATE.defaultBlockState();
            } else if (isWood(block)) {
                // Strip logs
                return getStrippedVariant(block);
            } else if (block instanceof LeavesBlock) {
                // Significantly sparse leaves
                return random.nextDouble() < 0.8 ? Blocks.AIR.defaultBlockState() : null;
            } else if (isFlower(block)) {
                return Blocks.AIR.defaultBlockState(); // Sterilize flower beds
            } else if (block == Blocks.SAND) {
                return Blocks.SOUL_SAND.defaultBlockState();
            }
        } else if (phase >= 3) {
            // Phase 3 and beyond: the environment turns nether-like.
            if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT || block == Blocks.COARSE_DIRT || block == Blocks.PODZOL || block == Blocks.MYCELIUM) {
                return random.nextDouble() < 0.7 ? Blocks.NETHERRACK.defaultBlockState() : Blocks.SOUL_SAND.defaultBlockState();
            } else if (block == Blocks.STONE || block == Blocks.DEEPSLATE) {
                return Blocks.BLACKSTONE.defaultBlockState();
            } else if (block instanceof LeavesBlock) {
                // All foliage is gone
                return Blocks.AIR.defaultBlockState();
            } else if (isWood(block)) {
                // Trees turn into crimson stems
                return Blocks.CRIMSON_STEM.defaultBlockState();
            } else if (block == Blocks.WATER) {
                // Water vanishes
                return Blocks.AIR.defaultBlockState();
            } else if (block == Blocks.SAND || block == Blocks.GRAVEL) {
                // Sand and gravel turn to soul sand
                return Blocks.SOUL_SAND.defaultBlockState();
            } else if (isFlower(block) || isCrop(block)) {
                // Everything dies
                return Blocks.AIR.defaultBlockState();
            }
        }

        return null; // No change
    }

    // Helper methods
    private static boolean isFlower(Block block) {
        return block == Blocks.DANDELION || block == Blocks.POPPY ||
               block == Blocks.BLUE_ORCHID || block == Blocks.ALLIUM ||
               block == Blocks.AZURE_BLUET || block == Blocks.RED_TULIP ||
               block == Blocks.ORANGE_TULIP || block == Blocks.WHITE_TULIP ||
               block == Blocks.PINK_TULIP || block == Blocks.OXEYE_DAISY ||
               block == Blocks.CORNFLOWER || block == Blocks.LILY_OF_THE_VALLEY ||
               block == Blocks.SUNFLOWER || block == Blocks.LILAC ||
               block == Blocks.ROSE_BUSH || block == Blocks.PEONY;
    }

    private static boolean isWood(Block block) {
        String id = block.getDescriptionId();
        // This is a substring match on the description id, so planks and "_wood" blocks count too.
        // At phase 3 they all become crimson stems.
        return id.contains("_log") || id.contains("_wood") || id.contains("_planks");
    }

    private static BlockState getStrippedVariant(Block block) {
        String id = block.getDescriptionId();
        // Dark oak first, since its id also contains "oak_log"
        if (id.contains("dark_oak_log")) return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        if (id.contains("oak_log")) return Blocks.STRIPPED_OAK_LOG.defaultBlockState();
        if (id.contains("birch_log")) return Blocks.STRIPPED_BIRCH_LOG.defaultBlockState();
        if (id.contains("spruce_log")) return Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        if (id.contains("jungle_log")) return Blocks.STRIPPED_JUNGLE_LOG.defaultBlockState();
        if (id.contains("acacia_log")) return Blocks.STRIPPED_ACACIA_LOG.defaultBlockState();
        // Planks, "_wood" blocks and logs not listed above map to their own default state.
        return block.defaultBlockState(); // Return original if no stripped variant
    }

    private static boolean isCrop(Block block) {
        return block == Blocks.WHEAT || block == Blocks.CARROTS ||
               block == Blocks.POTATOES || block == Blocks.BEETROOTS ||
               block == Blocks.MELON_STEM || block == Blocks.PUMPKIN_STEM;
    }

    /**
     * Clean up old data to prevent memory leaks
     */
    public static void cleanup(ServerPlayer player) {
        // Only the timing entry is removed; decayedAreas is keyed by position, not by player, and
        // stays.
        lastDecayTime.remove(player.getUUID());
    }
}
