/*
 * Occasionally carves a winding two-block tunnel through stone near a player at or below y 40.
 * checkAndGenerateTunnel gates by height, a per-player cooldown of 24000 game ticks and a
 * phase-based chance. generateMysteriousTunnel then scans a box around the player for stone with
 * an open side, picks one at random and digs away from that opening. isStonelike decides both what
 * may be carved and what counts as rock in every check.
 */
package com.cyvavia.system;

import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.cyvavia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class TunnelGenerator {
    private static final Random random = new Random();
    /**
     * Set after every successful roll, even when generation then finds no start position and
     * carves nothing.
     */
    private static final Map<UUID, Long> lastTunnelGeneration = new HashMap<>();

    public static void checkAndGenerateTunnel(ServerPlayer player) {
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        ServerLevel level = player.serverLevel();
        long currentTime = level.getGameTime();

        // Players above y 40 never get a tunnel.
        if (player.position().y > 40)
            return;

        Long lastGen = lastTunnelGeneration.get(player.getUUID());
        if (lastGen != null && (currentTime - lastGen) < 24000)
            return;

        float chance = switch (progress.getPhase()) {
            // These are chances per call; even phase 3 succeeds only 0.4% of the time.
            case 0 -> 0.0005f;
            case 1 -> 0.001f;
            case 2 -> 0.002f;
            case 3 -> 0.004f;
            default -> 0.0005f;
        };

        if (random.nextFloat() < chance) {
            generateMysteriousTunnel(player, level);
            lastTunnelGeneration.put(player.getUUID(), currentTime);
        }
    }

    private static void generateMysteriousTunnel(ServerPlayer player, ServerLevel level) {
        BlockPos playerPos = player.blockPosition();

        // The scan covers 61 × 21 × 61 = 78,141 positions around the player, reading up to five
        // blocks each.
        int searchRadius = 30;
        List<BlockPos> validStartPositions = new ArrayList<>();

        for (int x = -searchRadius; x <= searchRadius; x++) {
            for (int y = -10; y <= 10; y++) {
                for (int z = -searchRadius; z <= searchRadius; z++) {
                    BlockPos pos = playerPos.offset(x, y, z);

                    if (isValidTunnelStart(level, pos)) {
                        validStartPositions.add(pos);
                    }
                }
            }
        }

        if (validStartPositions.isEmpty())
            return;

        BlockPos startPos = validStartPositions.get(random.nextInt(validStartPositions.size()));

        Direction tunnelDirection = null;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(startPos.relative(dir)).isAir()) {
                // Takes the first horizontal neighbour that is air and heads the opposite way, so
                // the tunnel runs into the rock rather than into the opening.
                tunnelDirection = dir.getOpposite();
                break;
            }
        }

        if (tunnelDirection == null)
            return;

        // 10 to 29 steps, fewer if the loop breaks early.
        int tunnelLength = 10 + random.nextInt(20);

        BlockPos currentPos = startPos;
        for (int i = 0; i < tunnelLength; i++) {

            carveTunnelSection(level, currentPos);

            currentPos = currentPos.relative(tunnelDirection);

            // A 20% chance per step to turn left or right, accepted only if the cell beyond is
            // mostly rock.
            if (random.nextFloat() < 0.2f) {
                Direction newDir = random.nextBoolean() ? tunnelDirection.getClockWise()
                        : tunnelDirection.getCounterClockWise();
                if (canContinueTunnel(level, currentPos.relative(newDir))) {
                    tunnelDirection = newDir;
                }
            }

            if (random.nextFloat() < 0.1f) {
                BlockPos upPos = currentPos.above();
                BlockPos downPos = currentPos.below();

                // Up is tried on a coin flip; if that is skipped or refused, down is tried.
                if (random.nextBoolean() && canContinueTunnel(level, upPos)) {
                    currentPos = upPos;
                } else if (canContinueTunnel(level, downPos)) {
                    currentPos = downPos;
                }
            }

            // Clear of the cave it starts from, open air around the head means it broke into another
            if (i > 2 && countAirBlocks(level, currentPos, 3) > 20) {
                break;
            }
        }

        cyvavia.LOGGER.debug("Generated mysterious tunnel near player {} at {}",
                player.getName().getString(), startPos);
    }

    /**
     * The block must be stonelike, with at least one air side and at least two stonelike sides.
     * Neighbours that are neither count toward neither.
     */
    private static boolean isValidTunnelStart(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);

        if (!isStonelike(state))
            return false;

        boolean hasAirSide = false;
        int solidSides = 0;

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos checkPos = pos.relative(dir);
            if (level.getBlockState(checkPos).isAir()) {
                hasAirSide = true;
            } else if (isStonelike(level.getBlockState(checkPos))) {
                solidSides++;
            }
        }

        return hasAirSide && solidSides >= 2;
    }

    private static void carveTunnelSection(ServerLevel level, BlockPos center) {

        // Clears an L-shaped, two-high slice: the centre column, the +x column and the +z column.
        // Only stonelike blocks are replaced, so ores and other blocks stay.
        for (int x = 0; x <= 1; x++) {
            for (int y = 0; y <= 1; y++) {
                BlockPos pos = center.offset(x, y, 0);
                BlockState state = level.getBlockState(pos);
                if (isStonelike(state)) {
                    // Flag 3 makes the change notify neighbours and reach clients.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }

                pos = center.offset(0, y, x);
                state = level.getBlockState(pos);
                if (isStonelike(state)) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // A 10% chance to resurface the floor, which replaces any non-air block under the centre,
        // not only stone.
        if (random.nextFloat() < 0.1f) {
            BlockPos floorPos = center.below();
            if (!level.getBlockState(floorPos).isAir()) {
                level.setBlock(floorPos, random.nextBoolean() ? Blocks.GRAVEL.defaultBlockState()
                        : Blocks.DIRT.defaultBlockState(), 3);
            }
        }
    }

    private static boolean canContinueTunnel(ServerLevel level, BlockPos pos) {

        int solidCount = 0;
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (isStonelike(level.getBlockState(pos.offset(x, y, z)))) {
                        solidCount++;
                    }
                }
            }
        }

        // Accepts when more than 20 of the 27 cells in the 3×3×3 cube are stonelike.
        return solidCount > 20;
    }

    /**
     * Radius 3 scans 7 × 7 × 7 = 343 cells; the caller stops the tunnel once more than 20 of them
     * are air.
     */
    private static int countAirBlocks(ServerLevel level, BlockPos center, int radius) {
        int count = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (level.getBlockState(center.offset(x, y, z)).isAir()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * The description-id suffix test widens the match beyond the listed blocks, and every carve
     * and rock check relies on this method.
     */
    public static boolean isStonelike(BlockState state) {
        return state.is(Blocks.STONE) ||
                state.is(Blocks.GRANITE) ||
                state.is(Blocks.DIORITE) ||
                state.is(Blocks.ANDESITE) ||
                state.is(Blocks.DEEPSLATE) ||
                state.is(Blocks.TUFF) ||
                state.getBlock().getDescriptionId().endsWith(".stone");
    }
}
