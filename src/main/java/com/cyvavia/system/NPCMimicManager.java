/*
 * Spawns an NPC mimic near a player, gated by config flags, a cooldown that depends on the horror
 * phase and a random chance that also depends on it. checkAndSpawnNPCMimic is the entry point and
 * calls spawnNPCMimic, which enforces the per-player cap and then asks findValidSpawnPosition for
 * a spot. That search combines a ground and headroom test with a rough line-of-sight sample toward
 * the player. cleanupNPCMimics runs on its own and removes mimics whose target is gone.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModEntities;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.NPCMimicEntity;
import com.cyvavia.cyvavia;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class NPCMimicManager {
    private static final Random random = new Random();
    /**
     * The cap only counts mimics inside a 100-block box around the player whose target is this
     * same player object.
     */
    private static final int MAX_MIMICS_PER_PLAYER = 1;
    
    public static void checkAndSpawnNPCMimic(ServerPlayer player) {
        if (!Config.areNPCMimicsEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        
        // Check cooldown
        long currentTime = player.level().getGameTime();
        long timeSinceLastMimic = currentTime - progress.getLastNPCMimicSpawn();
        long cooldown = Config.getNPCMimicCooldown(progress.getPhase());
        
        if (timeSinceLastMimic < cooldown) {
            return;
        }
        
        // Calculate spawn chance based on horror phase
        double chance = Config.getNPCMimicChance(progress.getPhase());
        
        if (random.nextDouble() < chance) {
            spawnNPCMimic(player, progress);
            // The timestamp is written whenever the roll succeeds, so the cooldown restarts even
            // when spawnNPCMimic returns early because of the cap or a failed position search.
            progress.setLastNPCMimicSpawn(currentTime);
        }
    }
    
    private static void spawnNPCMimic(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        ServerLevel level = (ServerLevel) player.level();
        
        // Check if there are already too many mimics targeting this player
        long existingMimics = level.getEntitiesOfClass(NPCMimicEntity.class, 
                player.getBoundingBox().inflate(100.0)).stream()
                .filter(mimic -> mimic.getTargetPlayer() == player)
                .count();
                
        if (existingMimics >= MAX_MIMICS_PER_PLAYER) {
            return;
        }
        
        // Find a valid spawn position around the player
        BlockPos spawnPos = findValidSpawnPosition(level, player);
        if (spawnPos == null) {
            return;
        }
        
        // Create the mimic entity
        NPCMimicEntity mimic = ModEntities.NPC_MIMIC.get().create(level);
        if (mimic != null) {
            // Adding 0.5 centres the mimic in X and Z, and Y is the bottom of the air block just
            // above the solid ground.
            mimic.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            mimic.setTargetPlayer(player);
            
            // Face towards the player's general direction
            Vec3 directionToPlayer = player.position().subtract(mimic.position()).normalize();
            // Converts the direction into Minecraft yaw, where 0 faces +Z: for a player due +Z of
            // the mimic, atan2(1, 0) is 90 degrees and subtracting 90 gives 0.
            float yaw = (float) (Math.atan2(directionToPlayer.z, directionToPlayer.x) * (180.0 / Math.PI)) - 90.0F;
            mimic.setYRot(yaw);
            mimic.setYHeadRot(yaw);
            
            level.addFreshEntity(mimic);
            
            cyvavia.LOGGER.debug("Spawned NPC Mimic at {} for player {}", 
                spawnPos, player.getName().getString());
        }
    }
    
    private static BlockPos findValidSpawnPosition(ServerLevel level, ServerPlayer player) {
        BlockPos playerPos = player.blockPosition();
        
        // Try random positions in a ring around the player
        for (int attempts = 0; attempts < 30; attempts++) {
            // Generate random angle around the player
            double angle = random.nextDouble() * 2 * Math.PI;
            // Each of the 30 attempts picks a random angle and a distance of 20 to 60 blocks, and
            // the (int) casts truncate toward zero. If every attempt fails, the method returns
            // null.
            double distance = 20 + random.nextDouble() * 40; // 20-60 blocks away
            
            double offsetX = Math.cos(angle) * distance;
            double offsetZ = Math.sin(angle) * distance;
            
            BlockPos testPos = playerPos.offset((int)offsetX, 0, (int)offsetZ);
            
            // Check for valid spawn position near the target
            for (int y = -5; y <= 10; y++) {
                // Heights are tried from 5 below to 10 above the player's Y, lowest first, and the
                // first standable and visible spot wins.
                BlockPos checkPos = testPos.offset(0, y, 0);
                if (isValidMimicSpawnPosition(level, checkPos)) {
                    // Check line of sight to player
                    if (hasLineOfSight(level, checkPos, playerPos)) {
                        return checkPos;
                    }
                }
            }
        }
        
        return null;
    }
    
    private static boolean isValidMimicSpawnPosition(ServerLevel level, BlockPos pos) {
        BlockState groundState = level.getBlockState(pos.below());
        BlockState airState = level.getBlockState(pos);
        BlockState headState = level.getBlockState(pos.above());
        
        // Ground must be solid, air space for entity, and head space
        if (!groundState.isSolid() || !airState.isAir() || !headState.isAir()) {
            return false;
        }
        
        // Must not be in a fluid source
        if (airState.getFluidState().isSource() || groundState.getFluidState().isSource()) {
            return false;
        }
        
        // Must be reasonably close to surface (within a few blocks of heightmap)
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        // WORLD_SURFACE is the height above the topmost non-air block: with a surface of 64, a
        // candidate at 61 passes (difference 3) and one at 56 fails (difference 8).
        int heightDiff = Math.abs(pos.getY() - surfaceY);
        
        return heightDiff <= 5;
    }
    
    private static boolean hasLineOfSight(ServerLevel level, BlockPos from, BlockPos to) {
        Vec3 fromVec = Vec3.atCenterOf(from);
        Vec3 toVec = Vec3.atCenterOf(to);
        Vec3 direction = toVec.subtract(fromVec).normalize();
        
        double distance = fromVec.distanceTo(toVec);
        int solidBlocks = 0;
        
        // Samples the line every 2 blocks from the spawn spot toward the player's feet and counts
        // samples that fall in solid blocks, so a block hit by two samples counts twice.
        for (double d = 0; d < distance; d += 2.0) {
            Vec3 checkPos = fromVec.add(direction.scale(d));
            BlockPos blockPos = BlockPos.containing(checkPos);
            
            if (level.getBlockState(blockPos).isSolid()) {
                solidBlocks++;
            }
        }
        
        // The allowance grows with distance: at 30 blocks there are 15 samples (0 to 28), and up
        // to 9 solid ones pass because 10 is not below 30 / 3.
        return solidBlocks < distance / 3.0; // Allow some blocks but not too many
    }
    
    public static void cleanupNPCMimics(ServerLevel level) {
        // Remove mimics whose target player is gone or dead
        for (Entity entity : level.getAllEntities()) {
            // Goes over every entity in the level and discards mimics whose target is null,
            // disconnected or dead.
            if (entity instanceof NPCMimicEntity mimic) {
                ServerPlayer target = mimic.getTargetPlayer();
                if (target == null || target.hasDisconnected() || !target.isAlive()) {
                    mimic.discard();
                }
            }
        }
    }
}
