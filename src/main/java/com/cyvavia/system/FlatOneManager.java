/*
 * Decides whether to spawn a FlatOneEntity for one player and, if so, where to put it.
 * checkAndSpawnFlatOne applies these gates in order: the config switch, the phase, a per-phase
 * cooldown and chance roll, the multiplayer coordinator, and the environment rules. It then asks
 * findSpawnPosition for a dark floor spot that the player cannot see. Spawn time and corruption
 * are written to the player's progress only after the world accepts the entity.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModEntities;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.FlatOneEntity;
import com.cyvavia.cyvavia;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FlatOneManager {

    private static final Random random = new Random();

    public static void checkAndSpawnFlatOne(ServerPlayer player) {
        if (!Config.areFlatOneEntitiesEnabled()) return;
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);

        int phase = progress.getPhase();
        if (phase < 2) return;

        long currentTime = player.level().getGameTime();
        long timeSinceLastSpawn = currentTime - progress.getLastFlatOneSpawn();

        long cooldownTicks;
        float spawnChance;

        // Phase 3 waits 72000 ticks (one hour at 20 ticks per second) and rolls 0.0003 per call;
        // phase 2 and any phase above 3 wait 108000 ticks and roll 0.0001.
        switch (phase) {
            case 2: {
                cooldownTicks = 108000L;
                spawnChance = 0.0001f;
                break;
            }
            case 3: {
                cooldownTicks = 72000L;
                spawnChance = 0.0003f;
                break;
            }
            default: {
                cooldownTicks = 108000L;
                spawnChance = 0.0001f;
                break;
            }
        }

        if (timeSinceLastSpawn < cooldownTicks) return;
        // nextFloat lies in [0,1), so at 0.0001 roughly one eligible call in ten thousand gets
        // past this line.
        if (random.nextFloat() > spawnChance) return;

        // The coordinator is asked before the environment and position checks, so a refusal ends
        // the attempt even where a spot exists.
        if (!MultiplayerHorrorCoordinator.coordinateFlatOneSpawn(player)) {
            return;
        }

        if (!isValidSpawnEnvironment(player)) return;

        BlockPos spawnPos = findSpawnPosition(player);
        if (spawnPos == null) return;

        ServerLevel level = (ServerLevel) player.level();
        FlatOneEntity flatOne = ModEntities.FLAT_ONE.get().create(level);

        if (flatOne != null) {
            flatOne.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            flatOne.setTargetPlayer(player);

            // A failed create or add leaves the timestamp unchanged, so the next eligible call can
            // try again at once.
            if (level.addFreshEntity(flatOne)) {
                progress.setLastFlatOneSpawn(currentTime);
                progress.increaseCorruption(2.0f);

                cyvavia.LOGGER.debug("Spawned Flat One entity for player {} at phase {}",
                        player.getName().getString(), phase);
            }
        }
    }

    private static boolean isValidSpawnEnvironment(ServerPlayer player) {
        if (player.level().isDay()) return false;
        BlockPos playerPos = player.blockPosition();
        if (player.level().getBrightness(LightLayer.BLOCK, playerPos) > 7) return false;
        if (player.isCreative() || player.isSpectator()) return false;
        if (!isValidDimension(player)) return false;
        return true;
    }

    /**
     * Matches substrings of the dimension id: an id containing overworld or twilight passes, any
     * other id passes only if it contains neither nether nor end, so minecraft:the_nether and
     * minecraft:the_end fail.
     */
    private static boolean isValidDimension(ServerPlayer player) {
        String dimensionName = player.level().dimension().location().toString();
        return dimensionName.contains("overworld") ||
                dimensionName.contains("twilight") ||
                !dimensionName.contains("nether") &&
                        !dimensionName.contains("end");
    }

    /**
     * Makes up to 20 random picks on a ring 40 to 80 blocks from the player and scans each column
     * from 10 below to 10 above. It returns the lowest valid spot that is blocked from the
     * player's eyes, or null after all 420 checks fail.
     */
    private static BlockPos findSpawnPosition(ServerPlayer player) {
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = 40.0 + random.nextDouble() * 40.0;

            double x = player.getX() + Math.cos(angle) * distance;
            double z = player.getZ() + Math.sin(angle) * distance;

            BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos(x, player.getY(), z);

            for (int y = -10; y <= 10; y++) {
                mutablePos.setY((int) (player.getY() + y));

                if (isValidSpawnLocation((ServerLevel) player.level(), mutablePos)) {
                    Vec3 playerEye = player.getEyePosition();
                    // The sight target is one block above the floor position and centred in it, so
                    // the line is traced toward the body rather than the feet.
                    Vec3 spawnPos = new Vec3(mutablePos.getX() + 0.5, mutablePos.getY() + 1, mutablePos.getZ() + 0.5);

                    if (!hasDirectLineOfSight((ServerLevel) player.level(), playerEye, spawnPos)) {
                        return mutablePos.immutable();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Block light alone is tested here, with a threshold of 4; the night check is made once on the
     * player.
     */
    private static boolean isValidSpawnLocation(ServerLevel level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        BlockState at = level.getBlockState(pos);
        BlockState above = level.getBlockState(pos.above());

        if (!below.isSolid()) return false;
        if (!at.isAir() || !above.isAir()) return false;
        if (below.is(Blocks.WATER) || below.is(Blocks.LAVA)) return false;

        int lightLevel = level.getBrightness(LightLayer.BLOCK, pos);
        if (lightLevel > 4) return false;
        return true;
    }

    // Steps along the ray in half-block increments; any non-air block breaks the line of sight.
    private static boolean hasDirectLineOfSight(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 direction = to.subtract(from).normalize();
        double distance = from.distanceTo(to);

        // Starting at 1.0 ignores the first block out from the eye; if both points coincide the
        // distance is zero and the result is a clear line.
        for (double d = 1.0; d < distance; d += 0.5) {
            Vec3 checkPos = from.add(direction.scale(d));
            BlockPos blockPos = BlockPos.containing(checkPos);

            if (!level.getBlockState(blockPos).isAir()) {
                return false;
            }
        }

        return true;
    }
}
