/*
 * Spawns at most one fake player entity near each real player. checkAndSpawnFakePlayer checks the
 * config, that it is on the server, a phase-based cooldown in game ticks and a phase-based chance.
 * spawnFakePlayer then scans a coarse grid around the player for sheltered standing spots, places
 * the entity facing the player and raises corruption. The spawn time is stored, and the client is
 * synced and notified, only when a spawn succeeds. cleanupFakePlayers separately discards fake
 * players whose target is missing, disconnected, dead or in another level.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModEntities;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.FakePlayerEntity;
import com.cyvavia.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FakePlayerManager {
    
    private static final Random random = new Random();
    private static final int MAX_FAKE_PLAYERS_PER_PLAYER = 1;

    public static void checkAndSpawnFakePlayer(ServerPlayer player) {
        if (player == null || player.hasDisconnected() || !player.isAlive()) {
            return;
        }

        if (!Config.areFakePlayersEnabled() || !Config.isHorrorEnabled()) {
            return;
        }

        if (player.level().isClientSide) {
            return;
        }

        if (!(player.level() instanceof ServerLevel)) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        if (progress == null) {
            return;
        }

        long currentTime = player.level().getGameTime();
        long timeSinceLastFakePlayer = currentTime - progress.getLastFakePlayerSpawn();

        long cooldown = Config.getFakePlayerCooldown(progress.getPhase());
        if (timeSinceLastFakePlayer < cooldown) {
            return;
        }

        double chance = Config.getFakePlayerChance(progress.getPhase());
        if (random.nextDouble() < chance) {
            // A failed spawn leaves lastFakePlayerSpawn unchanged, so the next call can try again
            // without waiting out the cooldown.
            if (spawnFakePlayer(player, progress)) {
                progress.setLastFakePlayerSpawn(currentTime);
                NetworkHandler.syncHorrorProgressToClient(player);
                NetworkHandler.sendHorrorEventToClient(player, "fake_player_spawn", "");
            }
        }
    }

    private static boolean spawnFakePlayer(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        if (player == null || progress == null || player.hasDisconnected()) {
            return false;
        }

        ServerLevel level = (ServerLevel) player.level();
        if (level == null) {
            return false;
        }

        // Counts fake players that target this player within the spawn distance of the player's
        // bounding box; with the cap at 1, any such fake player blocks a new spawn.
        List<FakePlayerEntity> existingFakePlayers = level.getEntitiesOfClass(
            FakePlayerEntity.class,
            player.getBoundingBox().inflate(Config.getFakePlayerSpawnDistance())
        ).stream().filter(fp -> {
            ServerPlayer target = fp.getTargetPlayer();
            return target != null && target.equals(player);
        }).toList();

        if (existingFakePlayers.size() >= MAX_FAKE_PLAYERS_PER_PLAYER) {
            return false;
        }

        List<BlockPos> cornerPositions = findCornerPositions(player, level);
        if (cornerPositions.isEmpty()) {
            return false;
        }

        // Each valid spot is equally likely; spots at different heights in the same column count
        // separately.
        BlockPos spawnPos = cornerPositions.get(random.nextInt(cornerPositions.size()));

        FakePlayerEntity fakePlayer = ModEntities.FAKE_PLAYER.get().create(level);
        if (fakePlayer != null) {
            fakePlayer.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            fakePlayer.setTargetPlayer(player);

            String[] skinTypes = {"steve", "alex", "unknown"};
            String skinType;
            // In phase 2 and above there is a 30% chance of the unknown skin; otherwise nextInt(2)
            // yields index 0 or 1, so only steve or alex.
            if (progress.getPhase() >= 2 && random.nextFloat() < 0.3f) {
                skinType = "unknown";
            } else {
                skinType = skinTypes[random.nextInt(2)];
            }
            fakePlayer.setSkinType(skinType);

            Vec3 directionToPlayer = player.position().subtract(fakePlayer.position()).normalize();
            // atan2 gives the angle from +x in degrees, and subtracting 90 converts it to
            // Minecraft yaw, where 0 faces +z. For example, a player due +z gives atan2(1,0) = 90
            // and yaw 0.
            float yaw = (float) (Math.atan2(directionToPlayer.z, directionToPlayer.x) * (180.0 / Math.PI)) - 90.0f;
            fakePlayer.setYRot(yaw);
            fakePlayer.setYHeadRot(yaw);
            
            level.addFreshEntity(fakePlayer);

            // Corruption grows by 0.01 plus 0.005 per phase, for example 0.02 at phase 2.
            progress.increaseCorruption(0.01f + (progress.getPhase() * 0.005f));

            return true;
        }

        return false;
    }

    private static List<BlockPos> findCornerPositions(ServerPlayer player, ServerLevel level) {
        if (player == null || level == null || player.hasDisconnected()) {
            return new ArrayList<>();
        }

        List<BlockPos> corners = new ArrayList<>();
        BlockPos playerPos = player.blockPosition();
        if (playerPos == null) {
            return corners;
        }

        int spawnDistance = Config.getFakePlayerSpawnDistance();

        // Samples columns every 5 blocks across a square of half-width spawnDistance, at 7 heights
        // around the feet. With a distance of 20 that gives 9 by 9 columns, and the ring check
        // keeps only those 10 to 20 blocks away horizontally: (10,0) and (15,10) pass, but (5,5)
        // at 7.07 and (20,20) at 28.3 do not.
        for (int x = -spawnDistance; x <= spawnDistance; x += 5) {
            for (int z = -spawnDistance; z <= spawnDistance; z += 5) {
                for (int y = -3; y <= 3; y++) {
                    BlockPos checkPos = playerPos.offset(x, y, z);

                    double distance = Math.sqrt(x * x + z * z);
                    if (distance < 10 || distance > spawnDistance) {
                        continue;
                    }

                    if (isValidCornerPosition(level, checkPos)) {
                        corners.add(checkPos);
                    }
                }
            }
        }
        
        return corners;
    }

    private static boolean isValidCornerPosition(ServerLevel level, BlockPos pos) {
        BlockState groundState = level.getBlockState(pos.below());
        BlockState airState = level.getBlockState(pos);
        BlockState headState = level.getBlockState(pos.above());

        // The spot needs solid ground and a two-block air gap for the entity to stand in.
        if (!groundState.isSolid() || !airState.isAir() || !headState.isAir()) {
            return false;
        }

        int coverCount = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjacentPos = pos.relative(direction);
            if (level.getBlockState(adjacentPos).isSolid()) {
                coverCount++;
            }
        }
        
        // One solid horizontal neighbour is enough for the spot to count as a corner.
        return coverCount >= 1;
    }
    
    public static void cleanupFakePlayers(ServerLevel level) {
        if (level == null) {
            return;
        }

        // Collecting first means the discards happen outside the loop over the level's entities.
        List<FakePlayerEntity> fakePlayers = new ArrayList<>();
        
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof FakePlayerEntity fakePlayer) {
                fakePlayers.add(fakePlayer);
            }
        }

        for (FakePlayerEntity fakePlayer : fakePlayers) {
            if (fakePlayer == null || fakePlayer.isRemoved()) {
                continue;
            }
            
            ServerPlayer target = fakePlayer.getTargetPlayer();
            // A fake player is kept only while its target is present, connected, alive and in this
            // same level.
            if (target == null || target.hasDisconnected() || !target.isAlive() || !target.serverLevel().equals(level)) {
                fakePlayer.discard();
            }
        }
    }
}
