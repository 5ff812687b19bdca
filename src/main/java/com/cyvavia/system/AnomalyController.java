/*
 * Randomly tampers with the world around one player as a horror effect: it moves torches, swings
 * doors, empties chest slots or swaps and removes building blocks. checkAndPerformAnomaly is the
 * only public entry point and every other method is reached through it. It reads the player's
 * horror phase, applies a per-player cooldown in game ticks and a chance roll, then picks one
 * enabled anomaly kind uniformly at random. Each handler scans a box of blocks centred on the
 * player and changes one to three of them. One static Random and one map of last-anomaly times are
 * shared by all players.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.cyvavia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Manages world anomalies
 */
public class AnomalyController {
    /**
     * Shared by every player and every handler, so the result of any roll depends on how many
     * rolls came before it across all players.
     */
    private static final Random random = new Random();
    /**
     * Maps a player UUID to the game time of that player's last anomaly. A missing entry counts as
     * time 0. Nothing in this class ever removes an entry.
     */
    private static final Map<UUID, Long> lastAnomalyTime = new ConcurrentHashMap<>();

    /**
     * Check and potentially perform anomalies for a player
     */
    public static void checkAndPerformAnomaly(ServerPlayer player) {
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        ServerLevel level = player.serverLevel();
        long currentTime = level.getGameTime();

        // Check cooldown based on phase
        long cooldown = Config.getAnomalyCooldown(progress.getPhase());

        // Example: with a cooldown of 1200, a last time of 5000 and a current time of 5800, the
        // gap is 800, which is below 1200, so the method returns. A player with no entry is
        // treated as last triggered at tick 0.
        if (currentTime - lastAnomalyTime.getOrDefault(player.getUUID(), 0L) < cooldown) {
            return;
        }

        // Calculate chance based on phase
        double chance = Config.getAnomalyChance(progress.getPhase());

        // nextDouble is in [0, 1), so a chance of 0 never fires and a chance of 1 or more always
        // fires.
        if (random.nextDouble() < chance) {
            performRandomAnomaly(player, level, progress.getPhase());
            // The timestamp is stored even when the chosen handler finds nothing to change or no
            // anomaly kind is enabled, so a failed attempt still starts the cooldown.
            lastAnomalyTime.put(player.getUUID(), currentTime);
        }
    }

    /**
     * Perform a random anomaly based on current phase
     */
    private static void performRandomAnomaly(ServerPlayer player, ServerLevel level, int phase) {
        // The list is rebuilt on each call, so config toggles and phase changes take effect on the
        // next anomaly.
        List<AnomalyType> availableTypes = new ArrayList<>();

        // Add anomaly types based on config
        if (Config.areTorchAnomaliesEnabled()) {
            availableTypes.add(AnomalyType.TORCH_MANIPULATION);
        }
        if (Config.areDoorAnomaliesEnabled()) {
            availableTypes.add(AnomalyType.DOOR_MANIPULATION);
        }

        // More dangerous anomalies based on phase
        if (phase >= 1 && Config.isChestTheftEnabled()) {
            // Chest theft becomes available from phase 1 and structure alteration from phase 2.
            // Torch and door anomalies depend only on their config toggles.
            availableTypes.add(AnomalyType.CHEST_THEFT);
        }
        if (phase >= 2 && Config.isStructureAlterationEnabled()) {
            availableTypes.add(AnomalyType.STRUCTURE_ALTERATION);
        }

        // This happens when every applicable toggle is off. The caller still records the time
        // afterwards.
        if (availableTypes.isEmpty()) return;

        // Selection is uniform over the enabled kinds. For example, at phase 2 with all four
        // enabled, each kind has a 1 in 4 chance.
        AnomalyType chosen = availableTypes.get(random.nextInt(availableTypes.size()));

        switch (chosen) {
            case TORCH_MANIPULATION:
                manipulateTorches(player, level);
                break;
            case DOOR_MANIPULATION:
                manipulateDoors(player, level);
                break;
            case CHEST_THEFT:
                stealFromChests(player, level);
                break;
            case STRUCTURE_ALTERATION:
                alterStructures(player, level);
                break;
        }
    }

    /**
     * Remove or place torches around the player
     */
    private static void manipulateTorches(ServerPlayer player, ServerLevel level) {
        // Every handler centres its scan on the player's block position.
        BlockPos playerPos = player.blockPosition();
        // A radius of 30 with a vertical range of ±10 gives 61 × 21 × 61 = 78,141 block-state
        // reads per call.
        int radius = 30;

        // Find nearby torches and empty spots
        List<BlockPos> torchPositions = new ArrayList<>();
        List<BlockPos> validPlacementPositions = new ArrayList<>();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -10; y <= 10; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = playerPos.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    // Each position goes into at most one of the two lists. A torch position is
                    // never a placement candidate.
                    if (state.getBlock() instanceof TorchBlock || state.getBlock() instanceof WallTorchBlock) {
                        torchPositions.add(pos);
                    } else if (state.isAir() && canPlaceTorchAt(level, pos)) {
                        // canPlaceTorchAt already guarantees support here, so the placement step
                        // below always finds a floor or a wall for the torch.
                        validPlacementPositions.add(pos);
                    }
                }
            }
        }

        // Randomly remove or place a torch
        if (random.nextBoolean() && !torchPositions.isEmpty()) {
            // Remove a torch
            BlockPos torchToRemove = torchPositions.get(random.nextInt(torchPositions.size()));
            // Flag 3 updates neighbours and sends the change to clients. Using setBlock rather
            // than breaking the block means the torch drops no item.
            level.setBlock(torchToRemove, Blocks.AIR.defaultBlockState(), 3);
            cyvavia.LOGGER.debug("Removed torch at {} near player {}", torchToRemove, player.getName().getString());
        } else if (!validPlacementPositions.isEmpty()) {
            // Place a torch at a spot where we know it will be supported
            BlockPos posToPlace = validPlacementPositions.get(random.nextInt(validPlacementPositions.size()));
            // Try to place a floor torch first
            if (level.getBlockState(posToPlace.below()).isFaceSturdy(level, posToPlace.below(), Direction.UP)) {
                // A sturdy top face below is checked before any walls, so a floor torch is
                // preferred whenever both are possible.
                level.setBlock(posToPlace, Blocks.TORCH.defaultBlockState(), 3);
            } else {
                // Otherwise, find a wall to place it on
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockPos wallPos = posToPlace.relative(dir);
                    if (level.getBlockState(wallPos).isFaceSturdy(level, wallPos, dir.getOpposite())) {
                        // The torch faces away from its wall. For example, a wall found to the
                        // north gives a south-facing torch. The first sturdy wall in
                        // horizontal-plane order wins.
                        level.setBlock(posToPlace, Blocks.WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, dir.getOpposite()), 3);
                        break;
                    }
                }
            }
            // This is logged whichever branch placed the torch.
            cyvavia.LOGGER.debug("Placed torch at {} near player {}", posToPlace, player.getName().getString());
        }
    }

    /**
     * Check whether a torch can be placed here.
     * Ensures it has a solid block for support.
     */
    private static boolean canPlaceTorchAt(ServerLevel level, BlockPos pos) {
        // Check if there's a solid block below for a floor torch
        if (level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
            // The checks here mirror the placement step in manipulateTorches. If one is changed,
            // the other must change too, or positions could be collected that the placement step
            // cannot use.
            return true;
        }
        // Check if there's a solid block on any side for a wall torch
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos wallPos = pos.relative(dir);
            if (level.getBlockState(wallPos).isFaceSturdy(level, wallPos, dir.getOpposite())) {
                return true;
            }
        }
        // Air with no sturdy face below and none on any horizontal side is rejected.
        return false;
    }

    /**
     * Open or close a random door near the player
     */
    private static void manipulateDoors(ServerPlayer player, ServerLevel level) {
        BlockPos playerPos = player.blockPosition();
        // The radius matches the torch scan, but the vertical range is only ±5, giving 61 × 11 ×
        // 61 = 40,931 reads.
        int radius = 30;

        List<BlockPos> doorPositions = new ArrayList<>();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = playerPos.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    // Only lower halves are collected so that each door is counted once. The upper
                    // half is handled from the lower one.
                    if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
                        doorPositions.add(pos);
                    }
                }
            }
        }

        if (!doorPositions.isEmpty()) {
            BlockPos doorPos = doorPositions.get(random.nextInt(doorPositions.size()));
            BlockState doorState = level.getBlockState(doorPos);

            // The state is re-read at the chosen position before its properties are used.
            if (doorState.getBlock() instanceof DoorBlock) {
                boolean isOpen = doorState.getValue(DoorBlock.OPEN);

                // Toggle both parts of the door
                level.setBlock(doorPos, doorState.setValue(DoorBlock.OPEN, !isOpen), 10);

                BlockPos topPos = doorPos.above();
                BlockState topState = level.getBlockState(topPos);
                if (topState.getBlock() instanceof DoorBlock) {
                    // The upper half is toggled to the same value as the lower half so the two
                    // halves stay in step. Flag 10 sends the change to clients without neighbour
                    // updates.
                    level.setBlock(topPos, topState.setValue(DoorBlock.OPEN, !isOpen), 10);
                }

                // Play sound
                if (!isOpen) {
                    // isOpen holds the state before the toggle, so false here means the door has
                    // just opened. Only the iron door gets iron sounds; every other door uses the
                    // wooden sound.
                    level.playSound(null, doorPos,
                        doorState.getBlock() == Blocks.IRON_DOOR ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.WOODEN_DOOR_OPEN,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                } else {
                    level.playSound(null, doorPos,
                        doorState.getBlock() == Blocks.IRON_DOOR ? SoundEvents.IRON_DOOR_CLOSE : SoundEvents.WOODEN_DOOR_CLOSE,
                        SoundSource.BLOCKS, 1.0F, 1.0F);
                }

                cyvavia.LOGGER.debug("Toggled door at {} near player {}", doorPos, player.getName().getString());
            }
        }
    }

    /**
     * Steal items from chests near the player
     */
    private static void stealFromChests(ServerPlayer player, ServerLevel level) {
        BlockPos playerPos = player.blockPosition();
        // A radius of 20 with ±10 vertically means 41 × 21 × 41 = 35,301 block-entity lookups.
        int radius = 20;

        List<ChestBlockEntity> chests = new ArrayList<>();

        // Find nearby chests
        for (int x = -radius; x <= radius; x++) {
            for (int y = -10; y <= 10; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = playerPos.offset(x, y, z);
                    BlockEntity blockEntity = level.getBlockEntity(pos);

                    if (blockEntity instanceof ChestBlockEntity chest) {
                        chests.add(chest);
                    }
                }
            }
        }

        if (!chests.isEmpty()) {
            // If the chosen chest has no items, nothing is taken, even when another chest in range
            // has some.
            ChestBlockEntity targetChest = chests.get(random.nextInt(chests.size()));

            // Pick 1-3 random items to remove
            List<Integer> nonEmptySlots = new ArrayList<>();
            for (int i = 0; i < targetChest.getContainerSize(); i++) {
                if (!targetChest.getItem(i).isEmpty()) {
                    nonEmptySlots.add(i);
                }
            }

            if (!nonEmptySlots.isEmpty()) {
                // Example: a roll of 3 with only 2 non-empty slots takes 2 slots.
                int itemsToRemove = Math.min(1 + random.nextInt(3), nonEmptySlots.size());
                // The shuffle draws on its own randomness rather than the shared Random, and it
                // makes the first itemsToRemove slots a random subset.
                Collections.shuffle(nonEmptySlots);

                for (int i = 0; i < itemsToRemove; i++) {
                    int slot = nonEmptySlots.get(i);
                    ItemStack stack = targetChest.getItem(slot);

                    // Sometimes just reduce stack size instead of removing completely
                    if (stack.getCount() > 1 && random.nextBoolean()) {
                        // The amount removed is 1 to min(count, 10). For example, a stack of 4
                        // loses 1 to 4 and can end up empty, while a stack of 64 loses 1 to 10.
                        // shrink changes the stack in place in the slot.
                        int removeCount = 1 + random.nextInt(Math.min(stack.getCount(), 10));
                        stack.shrink(removeCount);
                    } else {
                        targetChest.setItem(slot, ItemStack.EMPTY);
                    }
                }

                // The chest is marked changed once, after all slots are edited, so the edits are
                // saved.
                targetChest.setChanged();
                cyvavia.LOGGER.debug("Stole items from chest at {} near player {}", targetChest.getBlockPos(), player.getName().getString());
            }
        }
    }

    /**
     * Subtly alter nearby structures
     */
    private static void alterStructures(ServerPlayer player, ServerLevel level) {
        BlockPos playerPos = player.blockPosition();
        // A radius of 15 with ±5 vertically gives 31 × 11 × 31 = 10,571 reads.
        int radius = 15;

        // Find player-placed or unique blocks
        List<BlockPos> alterableBlocks = new ArrayList<>();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = playerPos.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    // Look for blocks that might be player-placed (not natural terrain)
                    if (isPlayerPlacedBlock(state) && !pos.equals(playerPos)) {
                        // The block at the player's own position is never altered.
                        alterableBlocks.add(pos);
                    }
                }
            }
        }

        if (!alterableBlocks.isEmpty()) {
            // Alter 1-2 blocks
            int blocksToAlter = Math.min(1 + random.nextInt(2), alterableBlocks.size());
            // Shuffling before taking the first one or two entries picks distinct random
            // positions.
            Collections.shuffle(alterableBlocks);

            for (int i = 0; i < blocksToAlter; i++) {
                BlockPos pos = alterableBlocks.get(i);
                BlockState currentState = level.getBlockState(pos);

                // There is a 30% chance of turning the block to air; otherwise a replacement is
                // attempted.
                if (random.nextFloat() < 0.3f) {
                    // Sometimes just remove the block entirely
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                } else {
                    // Replace with a similar block
                    BlockState newState = getSimilarBlock(currentState);
                    // Most blocks accepted by isPlayerPlacedBlock have no mapping in
                    // getSimilarBlock, so they change only through the removal branch.
                    if (newState != null && !newState.equals(currentState)) {
                        level.setBlock(pos, newState, 3);
                    }
                }
            }

            cyvavia.LOGGER.debug("Altered structure near player {}", player.getName().getString());
        }
    }

    /**
     * Check if a block might be player-placed (basic heuristic)
     */
    private static boolean isPlayerPlacedBlock(BlockState state) {
        // The test matches substrings of the description id. Because && binds tighter than ||, the
        // Blocks.STONE exclusion applies only to the "stone" clause. For example, cobblestone and
        // stone bricks qualify, but plain stone does not.
        Block block = state.getBlock();

        // Common player-placed blocks
        return block instanceof ButtonBlock ||
               block.getDescriptionId().contains("planks") ||
               block.getDescriptionId().contains("brick") ||
               block.getDescriptionId().contains("stone") && !block.equals(Blocks.STONE) ||
               block.getDescriptionId().contains("log") ||
               block.getDescriptionId().contains("wool");
    }

    /**
     * Get a similar block for replacement
     */
    private static BlockState getSimilarBlock(BlockState original) {
        // The plank branches rotate oak to spruce, spruce to birch, and birch back to oak. Since
        // this is a substring test, an id containing "dark_oak_planks" also matches the oak
        // branch.
        Block block = original.getBlock();

        // Simple replacements
        if (block.getDescriptionId().contains("oak_planks")) {
            return Blocks.SPRUCE_PLANKS.defaultBlockState();
        } else if (block.getDescriptionId().contains("spruce_planks")) {
            return Blocks.BIRCH_PLANKS.defaultBlockState();
        } else if (block.getDescriptionId().contains("birch_planks")) {
            return Blocks.OAK_PLANKS.defaultBlockState();
        } else if (block == Blocks.STONE_BRICKS) {
            // Stone bricks become cracked or mossy with equal odds.
            return random.nextBoolean() ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        } else if (block == Blocks.COBBLESTONE) {
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }

        // Null means no replacement is known, and the caller then leaves the block as it is.
        return null;
    }

    /**
     * The kinds are used only to build the candidate list and dispatch through the switch. Adding
     * a kind needs both a config check and a switch case.
     */
    private enum AnomalyType {
        TORCH_MANIPULATION,
        DOOR_MANIPULATION,
        CHEST_THEFT,
        STRUCTURE_ALTERATION
    }
}
