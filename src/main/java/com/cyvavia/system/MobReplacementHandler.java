package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.HorrorConfig;
import com.cyvavia.ModEntities;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.DoppelgangerEntity;
import com.cyvavia.entity.FakePlayerEntity;
import com.cyvavia.entity.NPCMimicEntity;
import com.cyvavia.entity.RedEyesEntity;
import com.cyvavia.entity.WatcherEntity;
import com.cyvavia.network.NetworkHandler;
import com.cyvavia.system.base.BaseHorrorManager;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Advanced mob replacement system that dynamically replaces normal mobs with horror versions.
 * Each player experiences unique replacements based on their behavior and progress.
 */
public class MobReplacementHandler extends BaseHorrorManager {
    
    private static volatile MobReplacementHandler INSTANCE;
    
    // Mob replacement tracking
    private final Map<UUID, ReplacementStats> playerReplacementStats = new ConcurrentHashMap<>();
    /**
     * Holds the same time as ReplacementStats.lastReplacementTime. Both are removed together on
     * player cleanup and shutdown.
     */
    private final Map<UUID, Long> lastReplacementTime = new ConcurrentHashMap<>(); // Per-player last replacement time
    private final Random random = new Random();
    
    // Replacement cooldown per player (in milliseconds) to prevent rapid replacements
    private static final long REPLACEMENT_COOLDOWN = 5000; // 5 seconds per player
    
    // Maximum replacements per phase
    private static final int[] MAX_REPLACEMENTS_PER_PHASE = {5, 15, 30, 50};
    
    // Global rate limiting
    private static long lastGlobalReplacementTime = 0;
    /**
     * This limit and its timestamp are static, so they are shared by all players and are not
     * cleared in onShutdown.
     */
    private static final long GLOBAL_REPLACEMENT_COOLDOWN = 2000; // 2 seconds global cooldown
    
    private MobReplacementHandler() {}
    
    /**
     * Double-checked locking. It relies on INSTANCE being volatile, so no thread sees a partly
     * built handler.
     */
    public static MobReplacementHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (MobReplacementHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MobReplacementHandler();
                }
            }
        }
        return INSTANCE;
    }
    
    @Override
    protected void onInitialize() {
        // Registering this instance is what makes onEntityJoinLevel receive spawn events.
        // onShutdown unregisters it.
        NeoForge.EVENT_BUS.register(this);
        logger.info("Mob Replacement Handler initialized");
    }
    
    @Override
    protected void onShutdown() {
        NeoForge.EVENT_BUS.unregister(this);
        playerReplacementStats.clear();
        lastReplacementTime.clear();
    }
    
    @Override
    protected void onCleanupPlayer(UUID playerId) {
        // A player removed here starts again from zero: the phase cap, per-player cooldown and the
        // combat/flight counts used for BALANCED players.
        playerReplacementStats.remove(playerId);
        lastReplacementTime.remove(playerId);
    }
    
    /**
     * Handle entity spawn events to potentially replace normal mobs
     */
    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // A spawn already cancelled by another listener is left alone, so it is never revived as a
        // replacement. The client-side exit also makes the ServerLevel cast below hold.
        if (!isActive() || event.getLevel().isClientSide() || event.isCanceled()) {
            return;
        }
        
        // Check if mob replacement is enabled in config
        if (HorrorConfig.isConfigLoaded() && !HorrorConfig.CONFIG.enableMobReplacement.get()) {
            // Before the config has loaded this check is skipped, so replacement stays enabled
            // until then.
            return;
        }
        
        Entity entity = event.getEntity();
        
        // Only replace hostile mobs
        if (!(entity instanceof Monster) || 
            entity instanceof WitherBoss ||
            entity.getType() == EntityType.ENDER_DRAGON) {
            return;
        }
        
        ServerLevel level = (ServerLevel) event.getLevel();
        
        // Find nearest player
        ServerPlayer nearestPlayer = findNearestPlayer(level, entity.position(), 64.0);
        // With no eligible player in range, the mob spawns unchanged and no cooldown or cap is
        // touched.
        if (nearestPlayer == null) return;
        
        // Check if should replace this mob
        if (shouldReplaceMob(nearestPlayer, entity)) {
            Entity replacement = createReplacementEntity(nearestPlayer, entity, level);
            // A null replacement (creepers, or any monster type without a mapping) lets the
            // original spawn go through. Tracking runs only past this point, so a lost roll or
            // null result consumes no cooldown.
            if (replacement != null) {
                // Cancel original spawn
                event.setCanceled(true);
                
                // Remove original entity
                entity.discard();
                
                // Position replacement at original location
                replacement.setPos(entity.position());
                replacement.setYRot(entity.getYRot());
                replacement.setXRot(entity.getXRot());
                // Only these four types take a target, and it is set before addFreshEntity so they
                // already have it when added. Watchers and journal pages get none.
                if (replacement instanceof DoppelgangerEntity doppelganger) doppelganger.setTargetPlayer(nearestPlayer);
                if (replacement instanceof FakePlayerEntity fakePlayer) fakePlayer.setTargetPlayer(nearestPlayer);
                if (replacement instanceof RedEyesEntity redEyes) redEyes.setTargetPlayer(nearestPlayer);
                if (replacement instanceof NPCMimicEntity mimic) mimic.setTargetPlayer(nearestPlayer);
                
                // Spawn replacement
                level.addFreshEntity(replacement);
                
                // Track replacement
                trackReplacement(nearestPlayer, entity, replacement);
                
                // Register entity for progressive reveal system
                ProgressiveRevealHandler.getInstance().registerEntity(replacement, nearestPlayer, entity.getType());
                
                // Send horror event to specific player
                NetworkHandler.sendHorrorEventToClient(nearestPlayer, "mob_replaced", 
                    entity.getType().getDescriptionId() + " -> " + replacement.getType().getDescriptionId());
                
                // In multiplayer, also check for other nearby players who might notice
                if (level.getServer().getPlayerCount() > 1) {
                    // The box is a cube of side 64, so its corners reach about 55 blocks out. The
                    // distance check below trims it to a 32-block sphere and skips the player who
                    // got the main event.
                    AABB notificationArea = new AABB(
                        entity.position().add(-32, -32, -32),
                        entity.position().add(32, 32, 32)
                    );
                    List<ServerPlayer> nearbyPlayers = level.getEntitiesOfClass(ServerPlayer.class, notificationArea);
                    
                    for (ServerPlayer otherPlayer : nearbyPlayers) {
                        if (otherPlayer != nearestPlayer && otherPlayer.distanceTo(entity) < 32.0F) {
                            // Send a subtle event to nearby players (they might notice something changed)
                            NetworkHandler.sendHorrorEventToClient(otherPlayer, "mob_replaced_nearby", 
                                "Something changed nearby...");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Determine if a mob should be replaced for a specific player
     */
    private boolean shouldReplaceMob(ServerPlayer player, Entity mob) {
        UUID playerId = player.getUUID();
        long currentTime = System.currentTimeMillis();
        
        // Check global rate limit first
        if (currentTime - lastGlobalReplacementTime < GLOBAL_REPLACEMENT_COOLDOWN) {
            // The global check runs first. One replacement for anyone blocks every player for 2
            // seconds. Both cooldown checks come before computeIfAbsent, so blocked calls create
            // no stats.
            return false;
        }
        
        // Check per-player cooldown
        Long lastTime = lastReplacementTime.get(playerId);
        if (lastTime != null && currentTime - lastTime < REPLACEMENT_COOLDOWN) {
            return false;
        }
        
        // Get player progress and phase
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        // totalReplacements is never reset on a phase change, so the cap is a running total. After
        // 5 replacements in phase 0, more come only once phase 1 raises the cap to 15. The array
        // lookup needs a phase from 0 to 3.
        ReplacementStats stats = playerReplacementStats.computeIfAbsent(playerId, k -> new ReplacementStats());
        
        // Check if max replacements exceeded for this phase
        if (stats.totalReplacements >= MAX_REPLACEMENTS_PER_PHASE[progress.getPhase()]) {
            return false;
        }
        
        // Calculate replacement chance based on phase
        double baseChance = switch (progress.getPhase()) {
            case 0 -> 0.05;  // 5% - Subtle
            case 1 -> 0.15;  // 15% - Noticeable
            case 2 -> 0.35;  // 35% - Common
            case 3 -> 0.65;  // 65% - Aggressive
            default -> 0.05;
        };
        
        // Apply config multiplier
        baseChance *= HorrorConfig.getMobReplacementChanceMultiplier();
        
        // Use adaptive intensity manager
        AdaptiveHorrorIntensityManager adaptiveManager = AdaptiveHorrorIntensityManager.getInstance();
        // The adaptive manager adjusts the phase base first. The mob-type and behavior multipliers
        // then scale its result.
        double adjustedChance = adaptiveManager.getAdjustedSpawnChance(player, "mob_replacement", baseChance);
        
        // Apply mob type modifiers
        adjustedChance *= getMobTypeModifier(mob);
        
        // Apply player behavior modifiers
        adjustedChance *= getPlayerBehaviorModifier(player);
        
        // The product is not clamped. With a multiplier of 1 and the adaptive step leaving the
        // base unchanged, phase 2 zombie with INCREASE gives 0.35 × 1.2 × 1.5 = 0.63. In phase 3
        // it gives 0.65 × 1.2 × 1.5 = 1.17, which always replaces.
        return random.nextDouble() < adjustedChance;
    }
    
    /**
     * Get modifier based on mob type
     */
    private double getMobTypeModifier(Entity mob) {
        if (mob instanceof Zombie) return 1.2;
        if (mob instanceof Skeleton) return 1.1;
        if (mob instanceof Creeper) return 0.8; // Less likely to replace creepers
        if (mob instanceof Spider) return 1.0;
        if (mob instanceof EnderMan) return 0.6;
        return 1.0;
    }
    
    /**
     * Get modifier based on player behavior using adaptive intensity manager
     */
    private double getPlayerBehaviorModifier(ServerPlayer player) {
        AdaptiveHorrorIntensityManager adaptiveManager = AdaptiveHorrorIntensityManager.getInstance();
        AdaptiveHorrorIntensityManager.IntensityRecommendation recommendation = 
            adaptiveManager.getIntensityRecommendation(player);
        
        return switch (recommendation) {
            case REDUCE -> 0.5; // Reduce replacement chance
            case INCREASE -> 1.5; // Increase replacement chance
            case NORMAL -> 1.0; // Normal adjustment
        };
    }
    
    /**
     * Create appropriate replacement entity based on original mob and player
     */
    private Entity createReplacementEntity(ServerPlayer player, Entity originalMob, ServerLevel level) {
        PlayerBehaviorType behaviorType = analyzePlayerBehavior(player);
        
        if (originalMob instanceof Zombie) {
            return createZombieReplacement(behaviorType, level);
        } else if (originalMob instanceof Skeleton) {
            return createSkeletonReplacement(behaviorType, level);
        } else if (originalMob instanceof Creeper) {
            return createCreeperReplacement(behaviorType, level);
        } else if (originalMob instanceof Spider) {
            return createSpiderReplacement(behaviorType, level);
        } else if (originalMob instanceof EnderMan) {
            return createEndermanReplacement(behaviorType, level);
        } else if (originalMob instanceof Witch) {
            return createWitchReplacement(behaviorType, level);
        }
        
        return null;
    }
    
    /**
     * Analyze player behavior to determine replacement type
     */
    private PlayerBehaviorType analyzePlayerBehavior(ServerPlayer player) {
        AdaptiveHorrorIntensityManager.PlayerBehaviorType adaptiveBehavior = 
            AdaptiveHorrorIntensityManager.getInstance().classifyPlayerBehavior(player);
        
        // Convert adaptive behavior type to our internal type
        return switch (adaptiveBehavior) {
            case AGGRESSIVE -> PlayerBehaviorType.AGGRESSIVE;
            case AVOIDANT -> PlayerBehaviorType.AVOIDANT;
            case CURIOUS -> PlayerBehaviorType.CURIOUS;
            case BALANCED -> {
                // Use additional context from replacement stats for balanced players
                UUID playerId = player.getUUID();
                ReplacementStats stats = playerReplacementStats.get(playerId);
                if (stats != null) {
                    // The combat and flight counters are read only when the adaptive classifier
                    // returns BALANCED.
                    if (stats.combatAttempts > stats.flightAttempts) {
                        yield PlayerBehaviorType.AGGRESSIVE;
                    } else if (stats.flightAttempts > stats.combatAttempts) {
                        yield PlayerBehaviorType.AVOIDANT;
                    }
                }
                // A BALANCED player with no stats, or with equal combat and flight counts, falls
                // through to CURIOUS.
                yield PlayerBehaviorType.CURIOUS;
            }
        };
    }
    
    /**
     * Create zombie replacement based on player behavior
     */
    private Entity createZombieReplacement(PlayerBehaviorType behaviorType, ServerLevel level) {
        return switch (behaviorType) {
            case AGGRESSIVE -> {
                // create may return null, so the name is set only on a real entity. The caller
                // treats null as "no replacement".
                DoppelgangerEntity doppelganger = ModEntities.DOPPELGANGER.get().create(level);
                if (doppelganger != null) {
                    // The name is set but its tag is not shown above the entity.
                    doppelganger.setCustomName(Component.literal("Zombie"));
                    doppelganger.setCustomNameVisible(false);
                }
                yield doppelganger;
            }
            case AVOIDANT -> {
                WatcherEntity watcher = ModEntities.WATCHER.get().create(level);
                // The attribute is checked because getAttribute returns null when the entity has
                // no such attribute.
                if (watcher != null && watcher.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
                    watcher.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.23);
                }
                yield watcher;
            }
            case CURIOUS -> {
                yield ModEntities.JOURNAL_PAGE.get().create(level);
            }
        };
    }
    
    /**
     * Create skeleton replacement based on player behavior
     */
    private Entity createSkeletonReplacement(PlayerBehaviorType behaviorType, ServerLevel level) {
        return switch (behaviorType) {
            case AGGRESSIVE -> ModEntities.RED_EYES.get().create(level);
            case AVOIDANT -> ModEntities.FAKE_PLAYER.get().create(level);
            case CURIOUS -> ModEntities.NPC_MIMIC.get().create(level);
        };
    }
    
    /**
     * Create creeper replacement based on player behavior
     */
    private Entity createCreeperReplacement(PlayerBehaviorType behaviorType, ServerLevel level) {
        // Creepers still go through the chance roll, with factor 0.8, but always end here, so they
        // spawn as normal creepers.
        return null; // Creepers are not replaced
    }
    
    /**
     * Create spider replacement based on player behavior
     */
    private Entity createSpiderReplacement(PlayerBehaviorType behaviorType, ServerLevel level) {
        return switch (behaviorType) {
            case AGGRESSIVE -> ModEntities.RED_EYES.get().create(level);
            case AVOIDANT -> ModEntities.WATCHER.get().create(level);
            case CURIOUS -> ModEntities.FAKE_PLAYER.get().create(level);
        };
    }
    
    /**
     * Create enderman replacement based on player behavior
     */
    private Entity createEndermanReplacement(PlayerBehaviorType behaviorType, ServerLevel level) {
        // Always use doppelganger for endermen
        return ModEntities.DOPPELGANGER.get().create(level);
    }
    
    /**
     * Create witch replacement based on player behavior
     */
    private Entity createWitchReplacement(PlayerBehaviorType behaviorType, ServerLevel level) {
        // Always use NPC Mimic for witches
        return ModEntities.NPC_MIMIC.get().create(level);
    }
    
    /**
     * Track replacement
     */
    private void trackReplacement(ServerPlayer player, Entity originalMob, Entity replacement) {
        UUID playerId = player.getUUID();
        ReplacementStats stats = playerReplacementStats.computeIfAbsent(playerId, k -> new ReplacementStats());
        
        stats.totalReplacements++;
        stats.lastReplacementTime = System.currentTimeMillis();
        // One timestamp feeds the stats, the per-player map and the global tracker, so both
        // cooldowns count from the same instant.
        lastReplacementTime.put(playerId, stats.lastReplacementTime);
        
        // Update global rate limit tracker
        lastGlobalReplacementTime = stats.lastReplacementTime;
        
        // Track replacement types
        stats.mobTypeReplacements.merge(originalMob.getType().toString(), 1, Integer::sum);
        
        // Update player progress
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        // Every successful replacement counts as one anomaly toward the player's horror progress.
        progress.incrementAnomaliesExperienced();
        
        // Record adaptive intensity data
        AdaptiveHorrorIntensityManager.getInstance().recordHorrorEvent(
            player, "mob_replacement", AdaptiveHorrorIntensityManager.HorrorEventResult.STARTLED);
        
        logger.debug("Replaced {} with {} for player {}", 
            originalMob.getType().getDescriptionId(),
            replacement.getType().getDescriptionId(),
            player.getName().getString());
    }
    
    /**
     * Find nearest player to a position
     */
    private ServerPlayer findNearestPlayer(ServerLevel level, Vec3 position, double range) {
        AABB searchBox = new AABB(
            position.add(-range, -range, -range),
            position.add(range, range, range)
        );
        
        // The search is a cube, but the pick is by straight-line distance. A player near a corner,
        // up to about 110 blocks away for range 64, can still be chosen.
        List<ServerPlayer> players = level.getEntitiesOfClass(ServerPlayer.class, searchBox);
        
        ServerPlayer nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        
        for (ServerPlayer player : players) {
            // When horror is disabled globally every player is skipped, so nothing is replaced.
            // Spectators never receive a replacement.
            if (!Config.isHorrorEnabled() || player.isSpectator()) {
                continue;
            }
            
            double distance = player.position().distanceTo(position);
            if (distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        
        return nearest;
    }
    
    /**
     * Record player combat attempt (for behavior analysis)
     */
    public void recordPlayerCombatAttempt(ServerPlayer player) {
        UUID playerId = player.getUUID();
        ReplacementStats stats = playerReplacementStats.computeIfAbsent(playerId, k -> new ReplacementStats());
        stats.combatAttempts++;
    }
    
    /**
     * Record player flight attempt (for behavior analysis)
     */
    public void recordPlayerFlightAttempt(ServerPlayer player) {
        UUID playerId = player.getUUID();
        ReplacementStats stats = playerReplacementStats.computeIfAbsent(playerId, k -> new ReplacementStats());
        stats.flightAttempts++;
    }
    
    /**
     * Record player exploration (for behavior analysis)
     */
    public void recordPlayerExploration(ServerPlayer player) {
        UUID playerId = player.getUUID();
        ReplacementStats stats = playerReplacementStats.computeIfAbsent(playerId, k -> new ReplacementStats());
        stats.explorationEvents++;
    }
    
    /**
     * Get player replacement stats
     */
    public ReplacementStats getPlayerStats(UUID playerId) {
        return playerReplacementStats.get(playerId);
    }
    
    /**
     * Player behavior types for replacement selection
     */
    public enum PlayerBehaviorType {
        AGGRESSIVE,  // Player tends to fight back
        AVOIDANT,    // Player tends to flee
        CURIOUS      // Player tends to investigate
    }
    
    /**
     * Replacement statistics for a player
     */
    public static class ReplacementStats {
        /**
         * The fields are package-private and changed in place. getPlayerStats returns the live
         * object, not a snapshot.
         */
        int totalReplacements = 0;
        long lastReplacementTime = 0;
        /**
         * Keyed by EntityType.toString() of the original mob, counting replacements per source
         * type.
         */
        Map<String, Integer> mobTypeReplacements = new ConcurrentHashMap<>();
        
        // Behavior tracking
        int combatAttempts = 0;
        int flightAttempts = 0;
        int explorationEvents = 0;
    }
}
