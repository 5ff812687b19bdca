package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.system.base.BaseHorrorManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Manages peripheral vision entities that appear at the edge of players' vision.
 * Creates subtle horror by having entities that disappear when looked at directly.
 */
public class PeripheralVisionManager extends BaseHorrorManager {
    
    /**
     * Volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile PeripheralVisionManager INSTANCE;
    private final Random random = new Random();
    
    private final Map<UUID, Set<PeripheralEntity>> activeEntities = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastSpawnTime = new ConcurrentHashMap<>();
    
    private PeripheralVisionManager() {
        // Private constructor for singleton
    }
    
    public static PeripheralVisionManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PeripheralVisionManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PeripheralVisionManager();
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * Updates peripheral entities for a player.
     */
    public void tick(ServerPlayer player) {
        // Nothing here runs, not even pruning of tracked entities, while the manager is inactive
        // or horror is disabled.
        if (!isActive() || !Config.isHorrorEnabled()) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.get(player);
        if (progress == null) {
            return;
        }
        
        // 10 h × 60 min × 60 s × 20 ticks = 720,000 ticks of total playtime.
        if (progress.getTotalPlaytime() < 10 * 60 * 60 * 20) { // 10 hours in minecraft ticks
            return; // Too early for peripheral entities
        }
        
        UUID playerId = player.getUUID();
        long currentTime = player.level().getGameTime();
        
        // Update existing peripheral entities
        updatePeripheralEntities(player);
        
        // Check if we can spawn new entity
        long timeSinceLastSpawn = currentTime - lastSpawnTime.getOrDefault(playerId, 0L);
        // Cooldown is measured in game ticks against lastSpawnTime; a player with no entry counts
        // from tick 0.
        long spawnCooldown = getSpawnCooldown(progress.getPhase());
        
        if (timeSinceLastSpawn < spawnCooldown) {
            return;
        }
        
        // Random chance to spawn new entity
        double spawnChance = getSpawnChance(progress.getPhase());
        // Once the cooldown has passed this roll repeats every tick until one succeeds; at phase
        // 0's 2% that averages about 50 ticks.
        if (random.nextDouble() >= spawnChance) {
            return;
        }
        
        // Check current entity count
        Set<PeripheralEntity> playerEntities = activeEntities.getOrDefault(playerId, new HashSet<>());
        // updatePeripheralEntities ran first, so dead or vanished entities are already pruned from
        // this count. The default empty set is only counted, never stored.
        if (playerEntities.size() >= 3) { // Max 3 peripheral entities
            return;
        }
        
        // Spawn new peripheral entity
        spawnPeripheralEntity(player, progress.getPhase());
        // Recorded even when spawnPeripheralEntity bailed out for lack of ground or a null entity,
        // so a failed placement still waits a full cooldown.
        lastSpawnTime.put(playerId, currentTime);
    }
    
    /**
     * Spawns a new peripheral entity.
     */
    private void spawnPeripheralEntity(ServerPlayer player, int phase) {
        var level = player.serverLevel();
        Vec3 playerPos = player.position();
        Vec3 lookVec = player.getLookAngle();
        
        // Calculate peripheral position (70-90 degrees from center of view)
        double yaw = Math.atan2(lookVec.z, lookVec.x);
        // 70 to 90 degrees off the look direction, to the left or right at random.
        double spawnAngleOffset = Math.toRadians(70 + random.nextDouble() * 20);
        if (random.nextBoolean()) spawnAngleOffset = -spawnAngleOffset;
        
        double spawnYaw = yaw + spawnAngleOffset;
        double spawnDistance = 8 + random.nextDouble() * 12; // 8-20 blocks away
        
        // Yaw came from atan2(z, x), so cos maps back to x and sin to z.
        double spawnX = playerPos.x + Math.cos(spawnYaw) * spawnDistance;
        double spawnZ = playerPos.z + Math.sin(spawnYaw) * spawnDistance;
        double spawnY = findSuitableY(level, spawnX, spawnZ, playerPos.y);
        
        // Sentinel from findSuitableY; any real result is a whole number, so it cannot equal this
        // value.
        if (spawnY == Double.MIN_VALUE) {
            return;
        }
        
        BlockPos spawnPos = BlockPos.containing(spawnX, spawnY, spawnZ);
        
        // Create the entity
        Entity entity = createPeripheralEntity(level, spawnPos, phase);
        if (entity == null) {
            return;
        }
        
        // Set entity properties
        entity.moveTo(spawnX, spawnY, spawnZ, 0, 0);
        
        // Tracking uses the UUID of the entity actually added to the level, so later lookups by
        // UUID find it.
        level.addFreshEntity(entity);
        
        // Track the entity
        PeripheralEntity peripheral = new PeripheralEntity(entity.getUUID(), entity.getType().toString(), currentTime());
        Set<PeripheralEntity> playerEntities = activeEntities.computeIfAbsent(player.getUUID(), k -> new HashSet<>());
        playerEntities.add(peripheral);
        
        // Play subtle sound
        if (random.nextFloat() < 0.3f) {
            // 30% of spawns play a quiet cave sound, volume 0.2 and pitch between 0.5 and 1.0.
            player.level().playSound(null, spawnPos,
                net.minecraft.sounds.SoundEvents.AMBIENT_CAVE.value(),
                net.minecraft.sounds.SoundSource.AMBIENT, 0.2f, 0.5f + random.nextFloat() * 0.5f);
        }
    }
    
    /**
     * Creates a peripheral entity based on the current horror phase.
     */
    private Entity createPeripheralEntity(ServerLevel level, BlockPos pos, int phase) {
        // Every branch yields a watcher flagged as peripheral; null is returned only if create
        // returns null.
        if (phase <= 1 || random.nextFloat() < 0.6f) {
            var watcher = com.cyvavia.ModEntities.WATCHER.get().create(level);
            if (watcher != null) {
                watcher.setPeripheralEntity(true);
                return watcher;
            }
        }
        
        // For now, use watcher for all types
        var watcher = com.cyvavia.ModEntities.WATCHER.get().create(level);
        if (watcher != null) {
            watcher.setPeripheralEntity(true);
        }
        return watcher;
    }
    
    /**
     * Updates all peripheral entities for a player.
     */
    private void updatePeripheralEntities(ServerPlayer player) {
        UUID playerId = player.getUUID();
        Set<PeripheralEntity> playerEntities = activeEntities.get(playerId);
        // Players with no tracked entities skip the per-entity view checks entirely.
        if (playerEntities == null || playerEntities.isEmpty()) {
            return;
        }
        
        var level = player.serverLevel();
        Vec3 playerPos = player.position();
        Vec3 lookVec = player.getLookAngle();
        double playerYaw = Math.atan2(lookVec.z, lookVec.x);
        
        Iterator<PeripheralEntity> iterator = playerEntities.iterator();
        while (iterator.hasNext()) {
            PeripheralEntity peripheral = iterator.next();
            
            // Find the entity
            Entity entity = level.getEntity(peripheral.entityId);
            if (entity == null || !entity.isAlive()) {
                // Remove dead/missing entity
                iterator.remove();
                continue;
            }
            
            // Check if entity is within player's view
            Vec3 toEntity = entity.position().subtract(playerPos).normalize();
            double entityYaw = Math.atan2(toEntity.z, toEntity.x);
            // Normalizing takes the short way round: headings of 179° and -179° differ by 2°, not
            // 358°.
            double angleDiff = Math.abs(normalizeAngle(playerYaw - entityYaw));
            
            // If player is looking at the entity within 45 degrees, make it disappear
            if (Math.toDegrees(angleDiff) < 45) {
                entity.remove(Entity.RemovalReason.DISCARDED);
                // Removal goes through the iterator because the backing HashSet would throw if
                // modified during iteration.
                iterator.remove();
                
                // Play a subtle disappearance sound
                player.level().playSound(null, entity.blockPosition(),
                    net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.3f, 0.5f);
                continue;
            }
            
            // Otherwise, let them do peripheral behavior
            updateEntityPosition(entity, player, peripheral);
        }
        
        // Remove player from map if no entities
        if (playerEntities.isEmpty()) {
            // Empty sets are dropped so the map holds only players with live entities; spawning
            // recreates the set through computeIfAbsent.
            activeEntities.remove(playerId);
        }
    }
    
    /**
     * Updates a peripheral entity's position (slight movement).
     */
    private void updateEntityPosition(Entity entity, ServerPlayer player, PeripheralEntity peripheral) {
        // Occasionally move the entity slightly
        if (random.nextFloat() < 0.05f) {
            Vec3 playerPos = player.position();
            Vec3 entityPos = entity.position();
            
            // Move towards or away from player
            double distance = playerPos.distanceTo(entityPos);
            // Only entities outside the 8–20 block spawn band move, by 0.5 blocks, on about 5% of
            // ticks.
            if (distance > 20) {
                // Getting too far, move closer
                Vec3 moveVec = playerPos.subtract(entityPos).normalize().scale(0.5);
                entity.setPos(entityPos.add(moveVec));
            } else if (distance < 8) {
                // Getting too close, move away
                Vec3 moveVec = entityPos.subtract(playerPos).normalize().scale(0.5);
                entity.setPos(entityPos.add(moveVec));
            }
        }
    }
    
    /**
     * Finds a suitable Y coordinate for spawning.
     */
    private double findSuitableY(ServerLevel level, double x, double z, double playerY) {
        // Try to find ground level
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, playerY, z);
        
        // Check a few blocks up and down
        for (int dy = -5; dy <= 5; dy++) {
            // The (int) cast truncates toward zero, so a negative Y rounds upward, for example
            // -3.5 becomes -3.
            pos.setY((int)(playerY + dy));
            // Needs two air blocks for the entity and a non-air floor; scanning from dy = -5
            // upward returns the lowest such spot.
            if (level.getBlockState(pos).isAir() && 
                level.getBlockState(pos.above()).isAir() &&
                !level.getBlockState(pos.below()).isAir()) {
                return pos.getY();
            }
        }
        
        return Double.MIN_VALUE;
    }
    
    /**
     * Normalizes an angle to [-PI, PI].
     */
    private double normalizeAngle(double angle) {
        while (angle > Math.PI) angle -= 2 * Math.PI;
        while (angle < -Math.PI) angle += 2 * Math.PI;
        return angle;
    }
    
    private long currentTime() {
        // Wall-clock milliseconds, used only for the stored spawn time and unrelated to the
        // game-tick cooldown.
        return System.currentTimeMillis();
    }
    
    /**
     * Values are in ticks at 20 per second; phases outside 0–3 fall back to phase 0's five
     * minutes.
     */
    private long getSpawnCooldown(int phase) {
        return switch (phase) {
            case 0 -> 20 * 300;  // 5 minutes in phase 0
            case 1 -> 20 * 180;  // 3 minutes in phase 1
            case 2 -> 20 * 120;  // 2 minutes in phase 2
            case 3 -> 20 * 60;   // 1 minute in phase 3
            default -> 20 * 300;
        };
    }
    
    /**
     * Chance per tick once the cooldown has expired; phases outside 0–3 fall back to 2%.
     */
    private double getSpawnChance(int phase) {
        return switch (phase) {
            case 0 -> 0.02;  // 2% chance per check
            case 1 -> 0.05;  // 5% chance
            case 2 -> 0.10;  // 10% chance
            case 3 -> 0.20;  // 20% chance
            default -> 0.02;
        };
    }
    
    @Override
    protected void onInitialize() {
        logger.info("Peripheral Vision Manager initialized");
    }
    
    @Override
    protected void onShutdown() {
        activeEntities.clear();
        lastSpawnTime.clear();
    }
    
    @Override
    protected void onCleanupPlayer(UUID playerId) {
        // remove returns the set, so the entities are counted for the log before the mapping is
        // gone.
        Set<PeripheralEntity> entities = activeEntities.remove(playerId);
        if (entities != null) {
            logger.debug("Cleaning up {} peripheral entities for player {}", entities.size(), playerId);
        }
        lastSpawnTime.remove(playerId);
    }
    
    /**
     * Represents a peripheral vision entity.
     */
    private static class PeripheralEntity {
        final UUID entityId;
        final String entityType;
        final long spawnTime;
        
        PeripheralEntity(UUID entityId, String entityType, long spawnTime) {
            this.entityId = entityId;
            this.entityType = entityType;
            this.spawnTime = spawnTime;
        }
    }
}
