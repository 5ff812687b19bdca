/*
 * Spawns two kinds of per-player horror creatures on the server: a ghostly copy of an ordinary
 * mob, and a red-eyes entity placed in a dark spot. checkAndSpawnGhostEntities is the entry point.
 * Each kind must first clear its own per-player cooldown, measured in game ticks, then pass a
 * random roll, then find a spot through a random search in a ring around the player. Ghost mobs
 * lose their AI goals and get a single goal that keeps them between 8 and 30 blocks from the
 * player. activeGhosts holds one ghost per player: a new ghost replaces the previous one, and
 * logout discards it.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModEntities;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.RedEyesEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Gère l'apparition de mobs fantômes et autres créatures liées au horror system.
 * - Mobs fantômes (vache fantôme, etc.)
 * - Yeux rouges dans le noir
 */
@EventBusSubscriber(modid = "cyvavia")
public class GhostEntityManager {
    
    /**
     * One shared generator serves the spawn rolls, the mob choice, the position searches and the
     * goal's teleport angle.
     */
    private static final Random random = new Random();
    
    // Cooldowns par joueur
    private static final Map<UUID, Long> lastGhostSpawnTime = new ConcurrentHashMap<>();
    /**
     * Both maps store the game time of the last successful roll for each player. A missing entry
     * counts as time 0, so the first check passes once game time reaches the cooldown.
     */
    private static final Map<UUID, Long> lastRedEyesSpawnTime = new ConcurrentHashMap<>();
    
    // Le fantôme actuel de chaque joueur
    private static final Map<UUID, Mob> activeGhosts = new ConcurrentHashMap<>();
    
    // Mobs possibles pour les fantômes
    private static final EntityType<?>[] GHOSTABLE_ENTITIES = {
        EntityType.COW,
        EntityType.PIG,
        EntityType.SHEEP,
        EntityType.CHICKEN,
        EntityType.ZOMBIE,
        EntityType.SKELETON,
        EntityType.CREEPER,
        EntityType.SPIDER,
        EntityType.ENDERMAN
    };
    
    /**
     * Vérifie et fait apparaître des entités fantômes pour un joueur.
     */
    public static void checkAndSpawnGhostEntities(ServerPlayer player) {
        // Both flags must be on. Red eyes also need their own flag, and they are only checked when
        // ghost mobs are enabled.
        if (!Config.areGhostMobsEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        // Game time in ticks of the player's level, shared by both cooldown checks.
        long currentTime = player.level().getGameTime();
        UUID playerId = player.getUUID();
        
        // Vérifier les fantômes normaux
        checkGhostMobSpawning(player, progress, currentTime, playerId);
        
        // Et les yeux rouges
        if (Config.areRedEyesEnabled()) {
            checkRedEyesSpawning(player, progress, currentTime, playerId);
        }
    }
    
    private static void checkGhostMobSpawning(ServerPlayer player, HorrorProgress.HorrorProgressData progress,
                                              long currentTime, UUID playerId) {
        // Example: last spawn at tick 1000, now 1600, cooldown 800 gives 600 < 800, so the check
        // stops here.
        long timeSinceLastGhost = currentTime - lastGhostSpawnTime.getOrDefault(playerId, 0L);
        long cooldown = Config.getGhostEntityCooldown(progress.getPhase());
        
        if (timeSinceLastGhost < cooldown) {
            return;
        }
        
        double chance = Config.getGhostEntityChance(progress.getPhase());
        
        // The timestamp is written whenever the roll succeeds, even if spawnGhostMob found no spot
        // and returned early. A failed placement still starts the cooldown.
        if (random.nextDouble() < chance) {
            spawnGhostMob(player, progress);
            lastGhostSpawnTime.put(playerId, currentTime);
        }
    }
    
    private static void checkRedEyesSpawning(ServerPlayer player, HorrorProgress.HorrorProgressData progress,
                                             long currentTime, UUID playerId) {
        long timeSinceLastRedEyes = currentTime - lastRedEyesSpawnTime.getOrDefault(playerId, 0L);
        // Red eyes reuse the ghost cooldown length but keep their own timestamp map, so the two
        // cooldowns run independently.
        long cooldown = Config.getGhostEntityCooldown(progress.getPhase());
        
        if (timeSinceLastRedEyes < cooldown) {
            return;
        }
        
        // Yeux rouges apparaissent dans le noir
        float chance = switch (progress.getPhase()) {
            // Per-check probability by phase. In phase 3, 0.020 means about one spawn per 50
            // checks once off cooldown. Any phase outside 0 to 3 uses the phase 0 rate.
            case 0 -> 0.003f;
            case 1 -> 0.006f;
            case 2 -> 0.010f;
            case 3 -> 0.020f;
            default -> 0.003f;
        };
        
        if (random.nextFloat() < chance) {
            spawnRedEyes(player, progress);
            // As with ghosts, the cooldown starts on a successful roll even when no dark spot was
            // found.
            lastRedEyesSpawnTime.put(playerId, currentTime);
        }
    }
    
    private static void spawnGhostMob(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        ServerLevel level = (ServerLevel) player.level();
        
        // Choisir un mob aléatoire
        EntityType<?> baseEntityType = GHOSTABLE_ENTITIES[random.nextInt(GHOSTABLE_ENTITIES.length)];
        
        // Trouver une position valide
        BlockPos spawnPos = findValidSpawnPosition(player, level, 15, 40);
        
        // Null means none of the 20 attempts found a standable spot, so nothing spawns.
        if (spawnPos == null) {
            return;
        }
        
        // Any exception from creating, configuring or adding the mob drops this spawn without
        // touching activeGhosts.
        try {
            Mob mobEntity = (Mob) baseEntityType.create(level);
            if (mobEntity != null) {
                // Adding 0.5 centres the mob on the block in X and Z.
                mobEntity.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
                
                // Rendre l'entité "fantôme"
                makeEntityGhostly(mobEntity, player, progress.getPhase());
                
                // The new ghost is added to the world before it is registered. put returns the
                // ghost it replaces, which is then discarded, so each player keeps at most one
                // ghost from this path.
                level.addFreshEntity(mobEntity);
                
                // Un seul fantôme par joueur : le précédent disparaît
                Mob previousGhost = activeGhosts.put(player.getUUID(), mobEntity);
                if (previousGhost != null) {
                    previousGhost.discard();
                }
            }
        } catch (Exception e) {
            // Échec silencieux
        }
    }
    
    private static void spawnRedEyes(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        ServerLevel level = (ServerLevel) player.level();
        
        // Trouver un spot dans le noir
        List<BlockPos> darkSpots = findDarkSpots(player, level, 20, 50);
        
        if (darkSpots.isEmpty()) {
            return;
        }
        
        // Uniform pick among the candidates, which number at most 30 and can repeat the same
        // block.
        BlockPos spawnPos = darkSpots.get(random.nextInt(darkSpots.size()));
        
        // Créer l'entité yeux rouges
        RedEyesEntity redEyes = ModEntities.RED_EYES.get().create(level);
        if (redEyes != null) {
            redEyes.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            redEyes.setTargetPlayer(player);
            
            // Orienter vers le joueur
            Vec3 directionToPlayer = player.position().subtract(redEyes.position()).normalize();
            // atan2(z, x) in degrees minus 90 converts the direction into Minecraft yaw, where 0
            // faces +Z. Example: player straight along +Z gives direction (0, 0, 1), atan2 = 90°,
            // yaw 0.
            float yaw = (float)(Math.atan2(directionToPlayer.z, directionToPlayer.x) * (180.0 / Math.PI)) - 90.0f;
            redEyes.setYRot(yaw);
            redEyes.setYHeadRot(yaw);
            
            level.addFreshEntity(redEyes);
        }
    }
    
    private static void makeEntityGhostly(Mob entity, ServerPlayer player, int phase) {
        // Rendre l'entité silencieuse
        entity.setSilent(true);
        
        // L'entité ne peut pas être tuée facilement
        entity.setInvulnerable(true);
        
        // L'entité ne disparaît pas naturellement
        entity.setPersistenceRequired();
        
        // SUPPRIMER TOUS LES OBJECTIFS ACTIFS POUR EMPÊCHER L'IA DE BOUGER
        entity.goalSelector.removeAllGoals(goal -> true);
        // Clearing the target selector too stops hostile types such as zombies or skeletons from
        // picking targets. GhostFollowGoal, added next, is then the only goal left.
        entity.targetSelector.removeAllGoals(goal -> true);
        
        // Ajouter un goal custom qui garde l'entité à distance du joueur
        entity.goalSelector.addGoal(1, new GhostFollowGoal(entity, player));
        
        // Lueur fantomatique à partir de la phase 2
        if (phase >= 2) {
            // Phases 2 and above add the glowing outline. Lower phases only get silence,
            // invulnerability and persistence.
            entity.setGlowingTag(true);
        }
    }
    
    /**
     * Tries up to 20 random points in the ring between minDistance and maxDistance. For each
     * point, scans 20 heights from y+10 down to y-9. It returns the first block that is air, has
     * air above it and has a non-air block below it, so the spot has two blocks of headroom and
     * something to stand on.
     */
    private static BlockPos findValidSpawnPosition(ServerPlayer player, ServerLevel level,
                                                   int minDistance, int maxDistance) {
        BlockPos playerPos = player.blockPosition();
        
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            double distance = minDistance + random.nextDouble() * (maxDistance - minDistance);
            
            // The int cast truncates toward zero rather than flooring, so negative coordinates
            // round toward zero.
            int x = (int) (playerPos.getX() + Math.cos(angle) * distance);
            int z = (int) (playerPos.getZ() + Math.sin(angle) * distance);
            
            // Scanning top-down returns the highest qualifying spot in the window.
            for (int y = playerPos.getY() + 10; y > playerPos.getY() - 10; y--) {
                BlockPos checkPos = new BlockPos(x, y, z);
                
                if (level.getBlockState(checkPos).isAir() &&
                    level.getBlockState(checkPos.above()).isAir() &&
                    !level.getBlockState(checkPos.below()).isAir()) {
                    return checkPos;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Same ring search with 30 attempts and a narrower window (y+5 down to y-4). A spot also needs
     * block light below 3, and either night or sky light below 3. Each attempt adds at most one
     * spot, and two attempts may land on the same column.
     */
    private static List<BlockPos> findDarkSpots(ServerPlayer player, ServerLevel level,
                                                int minDistance, int maxDistance) {
        List<BlockPos> darkSpots = new ArrayList<>();
        BlockPos playerPos = player.blockPosition();
        
        for (int attempt = 0; attempt < 30; attempt++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            double distance = minDistance + random.nextDouble() * (maxDistance - minDistance);
            
            int x = (int) (playerPos.getX() + Math.cos(angle) * distance);
            int z = (int) (playerPos.getZ() + Math.sin(angle) * distance);
            
            for (int y = playerPos.getY() + 5; y > playerPos.getY() - 5; y--) {
                BlockPos checkPos = new BlockPos(x, y, z);
                
                if (level.getBlockState(checkPos).isAir() &&
                    level.getBlockState(checkPos.above()).isAir() &&
                    !level.getBlockState(checkPos.below()).isAir() &&
                    level.getBrightness(LightLayer.BLOCK, checkPos) < 3 &&
                    (level.isNight() || level.getBrightness(LightLayer.SKY, checkPos) < 3)) {
                    darkSpots.add(checkPos);
                    // Stops at the first dark spot in this column, so one column contributes one
                    // candidate.
                    break;
                }
            }
        }
        
        // May be empty, in which case spawnRedEyes returns without spawning.
        return darkSpots;
    }
    
    /**
     * Nettoie les données d'un joueur.
     */
    public static void cleanupPlayer(UUID playerId) {
        // Only the cooldowns are dropped here. The player's active ghost is removed and discarded
        // by onPlayerLogout.
        lastGhostSpawnTime.remove(playerId);
        lastRedEyesSpawnTime.remove(playerId);
    }
    
    /**
     * Le fantôme d'un joueur qui se déconnecte disparaît avec lui.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing before discarding means a later spawn for this UUID starts with no previous
        // ghost to replace.
        Mob ghost = activeGhosts.remove(event.getEntity().getUUID());
        if (ghost != null) {
            ghost.discard();
        }
    }
    
    /**
     * Custom Goal qui garde l'entité à distance du joueur et la tourne vers lui.
     */
    private static class GhostFollowGoal extends Goal {
        private final Mob ghostEntity;
        private final ServerPlayer targetPlayer;
        /**
         * Counts ticks this goal has run. It drives the turn toward the player every 40 ticks.
         */
        private int followTimer = 0;
        
        public GhostFollowGoal(Mob ghostEntity, ServerPlayer targetPlayer) {
            this.ghostEntity = ghostEntity;
            this.targetPlayer = targetPlayer;
        }
        
        @Override
        public boolean canUse() {
            // The goal keeps running only while its player is alive and connected. Once this is
            // false, the goal selector stops the goal and stop() discards the ghost.
            return targetPlayer != null && targetPlayer.isAlive() && !targetPlayer.hasDisconnected();
        }
        
        @Override
        public void stop() {
            // Le joueur est mort ou parti : le fantôme disparaît
            ghostEntity.discard();
        }
        
        @Override
        public void tick() {
            // Incremented before the modulo check, so the first turn happens on the 40th tick.
            followTimer++;
            
            // Calculer la distance au joueur
            double distance = ghostEntity.distanceTo(targetPlayer);
            
            // Si trop loin, téléporter à une distance raisonnable
            if (distance > 30) {
                // Téléporter autour du joueur
                Vec3 playerPos = targetPlayer.position();
                // Relocates to a random point 15 to 25 blocks away at the player's Y, with no
                // check for solid ground.
                double angle = random.nextDouble() * 2 * Math.PI;
                double teleportDistance = 15 + random.nextDouble() * 10;
                
                double newX = playerPos.x + Math.cos(angle) * teleportDistance;
                double newZ = playerPos.z + Math.sin(angle) * teleportDistance;
                
                ghostEntity.teleportTo(newX, playerPos.y, newZ);
            }
            // Si trop proche, s'éloigner un peu
            else if (distance < 8) {
                // Backs away 0.1 block per tick along the player-to-ghost line. At 20 ticks per
                // second that is 2 blocks per second until the distance reaches 8.
                Vec3 awayDirection = ghostEntity.position().subtract(targetPlayer.position()).normalize();
                Vec3 newPos = ghostEntity.position().add(awayDirection.scale(0.1));
                ghostEntity.setPos(newPos.x, newPos.y, newPos.z);
            }
            
            // Tourner vers le joueur toutes les 40 ticks
            if (followTimer % 40 == 0) {
                Vec3 directionToPlayer = targetPlayer.position().subtract(ghostEntity.position()).normalize();
                // Same yaw formula as for red eyes, applied every 40 ticks (2 seconds), so the
                // ghost stares at the player between turns.
                float yaw = (float)(Math.atan2(directionToPlayer.z, directionToPlayer.x) * (180.0 / Math.PI)) - 90.0f;
                ghostEntity.setYRot(yaw);
                ghostEntity.setYHeadRot(yaw);
            }
        }
    }
}
