/*
 * Keeps a behavior profile for each player, with a stress value held between 0 and 1, plus
 * per-event-type scare statistics, and uses them to scale spawn chances and cooldowns and to
 * decide when a scare should be suppressed. recordHorrorEvent is the main entry point: it updates
 * that event type's effectiveness record, moves stress according to the reaction, samples movement
 * and facing, and may give a highly stressed player resistance or regeneration. The other record
 * methods feed combat, escape, exploration and damage counters, and the first three also notify
 * MobReplacementHandler. The query methods return the base value or a neutral answer when no data
 * exists for the player.
 */
package com.cyvavia.system;

import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.system.base.BaseHorrorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Adapts horror intensity based on player reactions and engagement.
 */
public class AdaptiveHorrorIntensityManager extends BaseHorrorManager {
    
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AdaptiveHorrorIntensityManager INSTANCE;
    
    /**
     * Keyed by player UUID; entries are created lazily by the record methods and removed in
     * onCleanupPlayer or cleared on shutdown.
     */
    private final Map<UUID, PlayerBehaviorProfile> playerProfiles = new ConcurrentHashMap<>();
    /**
     * The inner map is keyed by the event-type string passed to recordHorrorEvent.
     * getAdjustedSpawnChance looks it up by entity type, so the two strings must match for an
     * adjustment to apply.
     */
    private final Map<UUID, Map<String, ScareEffectiveness>> playerScareData = new ConcurrentHashMap<>();
    
    private AdaptiveHorrorIntensityManager() { }
    
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AdaptiveHorrorIntensityManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AdaptiveHorrorIntensityManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdaptiveHorrorIntensityManager();
                }
            }
        }
        return INSTANCE;
    }
    
    @Override
    protected void onInitialize() {
        logger.info("Adaptive Horror Intensity Manager initialized");
    }
    
    @Override
    protected void onShutdown() {
        playerProfiles.clear();
        playerScareData.clear();
    }
    
    @Override
    protected void onCleanupPlayer(UUID playerId) {
        playerProfiles.remove(playerId);
        playerScareData.remove(playerId);
    }
    
    /**
     * Record a horror event and player reaction.
     */
    public void recordHorrorEvent(ServerPlayer player, String eventType, HorrorEventResult result) {
        if (!isActive()) return;
        
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.computeIfAbsent(playerId,
            k -> new PlayerBehaviorProfile());
        
        Map<String, ScareEffectiveness> scareData = playerScareData.computeIfAbsent(playerId,
            k -> new ConcurrentHashMap<>());
        
        // The order matters: the effectiveness record and profile are updated first, so
        // adjustIntensity reads the stress level that already includes this reaction.
        ScareEffectiveness effectiveness = scareData.computeIfAbsent(eventType,
            k -> new ScareEffectiveness());
        
        effectiveness.recordResult(result);
        updateBehaviorProfile(player, profile, eventType, result);
        adjustIntensity(player, profile, scareData);
    }
    
    public double getAdjustedSpawnChance(ServerPlayer player, String entityType, double baseChance) {
        if (!isActive()) return baseChance;
        
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.get(playerId);
        
        if (profile == null) return baseChance;
        
        Map<String, ScareEffectiveness> scareData = playerScareData.get(playerId);
        if (scareData == null) return baseChance;
        
        ScareEffectiveness effectiveness = scareData.get(entityType);
        if (effectiveness == null) return baseChance;
        
        // Factors multiply. Example: stress 0.85 gives 0.5, and an effectiveness of 0.8 gives 0.5
        // * 1.2 = 0.6. With no immunity the base 0.1 becomes 0.06; with immunity it falls to about
        // a tenth of that.
        double multiplier = 1.0;
        
        if (profile.stressLevel > 0.8) {
            multiplier *= 0.5;
        } else if (profile.stressLevel < 0.2 && profile.exposureCount > 10) {
            multiplier *= 1.5;
        }
        
        if (effectiveness.getEffectivenessScore() < 0.3) {
            multiplier *= 0.7;
        } else if (effectiveness.getEffectivenessScore() > 0.7) {
            multiplier *= 1.2;
        }
        
        // getImmunityFactor prunes the recent-occurrence list as a side effect and returns either
        // 0 or 0.9. Six or more occurrences within ten minutes therefore cut the chance to roughly
        // a tenth.
        multiplier *= (1.0 - effectiveness.getImmunityFactor());
        
        return baseChance * multiplier;
    }
    
    public long getAdjustedCooldown(ServerPlayer player, String eventType, long baseCooldown) {
        if (!isActive()) return baseCooldown;
        
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.get(playerId);
        
        if (profile == null) return baseCooldown;
        
        // Example with base 600: stress 0.75 gives 900, while stress 0.1 after 21 exposures gives
        // 480. The cast truncates any fraction.
        if (profile.stressLevel > 0.7) {
            return (long)(baseCooldown * 1.5);
        } else if (profile.stressLevel < 0.3 && profile.exposureCount > 20) {
            return (long)(baseCooldown * 0.8);
        }
        
        return baseCooldown;
    }
    
    public boolean shouldDisableScare(ServerPlayer player, String scareType) {
        if (!isActive()) return false;
        
        UUID playerId = player.getUUID();
        Map<String, ScareEffectiveness> scareData = playerScareData.get(playerId);
        
        if (scareData == null) return false;
        
        ScareEffectiveness effectiveness = scareData.get(scareType);
        if (effectiveness == null) return false;
        
        // Six or more occurrences within ten minutes give an immunity of 0.9, which is above 0.8
        // and disables the scare. It is also disabled when fewer than one in ten results were
        // PANIC or SCARED. A type never recorded returns false.
        return effectiveness.getImmunityFactor() > 0.8 ||
               effectiveness.getEffectivenessScore() < 0.1;
    }
    
    private void updateBehaviorProfile(ServerPlayer player, PlayerBehaviorProfile profile,
                                      String eventType, HorrorEventResult result) {
        profile.exposureCount++;
        // The previous time is captured before being overwritten so that the gap check below
        // measures from the prior exposure.
        long previousExposureTime = profile.lastExposureTime;
        profile.lastExposureTime = System.currentTimeMillis();
        
        // Reactions shift stress by +0.15, +0.08, +0.03, -0.02 and -0.05, and each shift is
        // clamped to the 0 to 1 range.
        switch (result) {
            case PANIC:
                profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.15);
                profile.panicCount++;
                break;
            case SCARED:
                profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.08);
                profile.scaredCount++;
                break;
            case STARTLED:
                profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.03);
                profile.startledCount++;
                break;
            case UNAFFECTED:
                profile.stressLevel = Math.max(0, profile.stressLevel - 0.02);
                profile.unaffectedCount++;
                break;
            case BORED:
                profile.stressLevel = Math.max(0, profile.stressLevel - 0.05);
                profile.boredCount++;
                break;
        }
        
        // Stress decays after a long quiet period between exposures
        long timeSinceLastExposure = System.currentTimeMillis() - previousExposureTime;
        // A previous time of 0 marks the first exposure and skips the decay. 300000 ms is five
        // minutes. The decay applies after the reaction's shift, so stress 0.5 with SCARED after a
        // six-minute gap becomes 0.58 * 0.9 = 0.522.
        if (previousExposureTime > 0 && timeSinceLastExposure > 300_000) {
            profile.stressLevel *= 0.9;
        }
        
        checkPlayerMovement(player, profile);
        checkPlayerActions(player, profile);
    }
    
    private void checkPlayerMovement(ServerPlayer player, PlayerBehaviorProfile profile) {
        // Length of the per-tick movement vector; above 0.5 counts as fast movement.
        double speed = player.getDeltaMovement().length();
        if (speed > 0.5) {
            profile.movementIntensity = Math.min(1.0, profile.movementIntensity + 0.1);
        } else {
            profile.movementIntensity *= 0.95;
        }
        
        // Uses the raw difference between yaw values. lastYaw starts at 0, so the first sample is
        // compared against 0.
        float yawDelta = Math.abs(player.getYRot() - profile.lastYaw);
        if (yawDelta > 30) {
            profile.lookAroundIntensity = Math.min(1.0, profile.lookAroundIntensity + 0.1);
        } else {
            profile.lookAroundIntensity *= 0.95;
        }
        
        profile.lastYaw = player.getYRot();
    }
    
    private void checkPlayerActions(ServerPlayer player, PlayerBehaviorProfile profile) {
        // Having the speed effect adds a small 0.01 of stress on each recorded horror event.
        if (player.hasEffect(MobEffects.MOVEMENT_SPEED)) {
            profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.01);
        }
        
        // Sleeping at the moment of a horror event counts as an escape attempt, just like
        // recordEscapeBehavior.
        if (player.isSleeping()) {
            profile.escapeAttempts++;
        }
    }
    
    private void adjustIntensity(ServerPlayer player, PlayerBehaviorProfile profile,
                               Map<String, ScareEffectiveness> scareData) {
        HorrorProgress.getProgress(player);
        
        // Above 0.9, resistance is applied for 200 ticks at amplifier 0; from above 0.7 up to 0.9,
        // regeneration is applied for 100 ticks. The two false arguments make the effect
        // non-ambient and hide its particles.
        if (profile.stressLevel > 0.9) {
            player.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE, 200, 0, false, false));
            
            logger.debug("Player {} stress level critical ({}), applying relief",
                player.getName().getString(), profile.stressLevel);
        } else if (profile.stressLevel > 0.7) {
            player.addEffect(new MobEffectInstance(
                MobEffects.REGENERATION, 100, 0, false, false));
        }
        
        // Logs the profile on every tenth exposure.
        if (profile.exposureCount % 10 == 0) {
            logger.debug("Player {} adaptation profile: stress={}, exposures={}, panic={}, bored={}",
                player.getName().getString(),
                String.format("%.2f", profile.stressLevel),
                profile.exposureCount,
                profile.panicCount,
                profile.boredCount);
        }
    }
    
    /**
     * Does not check isActive. Fewer than five exposures always gives NORMAL, and INCREASE also
     * needs more BORED reactions than PANIC reactions.
     */
    public IntensityRecommendation getIntensityRecommendation(ServerPlayer player) {
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.get(playerId);
        
        if (profile == null || profile.exposureCount < 5) {
            return IntensityRecommendation.NORMAL;
        }
        
        if (profile.stressLevel > 0.8) {
            return IntensityRecommendation.REDUCE;
        } else if (profile.stressLevel < 0.2 && profile.boredCount > profile.panicCount) {
            return IntensityRecommendation.INCREASE;
        }
        
        return IntensityRecommendation.NORMAL;
    }
    
    public void recordCombatBehavior(ServerPlayer player, int damageDealt, boolean killedEntity) {
        if (!isActive()) return;
        
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.computeIfAbsent(playerId,
            k -> new PlayerBehaviorProfile());
        
        profile.combatAttempts++;
        profile.damageDealt += damageDealt;
        profile.lastCombatTime = System.currentTimeMillis();
        
        com.cyvavia.system.MobReplacementHandler.getInstance().recordPlayerCombatAttempt(player);
        
        // Each kill lowers stress by 0.02, with a floor of 0. Damage accumulates in an int.
        if (killedEntity) {
            profile.stressLevel = Math.max(0, profile.stressLevel - 0.02);
        }
    }
    
    public void recordEscapeBehavior(ServerPlayer player, EscapeType type) {
        if (!isActive()) return;
        
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.computeIfAbsent(playerId,
            k -> new PlayerBehaviorProfile());
        
        profile.escapeAttempts++;
        
        // Each escape type adds a fixed amount of stress, clamped at 1.0, with DISCONNECT weighted
        // highest.
        switch (type) {
            case SLEEP_ATTEMPT -> profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.05);
            case RUNNING_AWAY -> profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.03);
            case HIDING -> profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.02);
            case DISCONNECT -> profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.1);
        }
        
        com.cyvavia.system.MobReplacementHandler.getInstance().recordPlayerFlightAttempt(player);
    }
    
    public void recordExplorationBehavior(ServerPlayer player, ExplorationType type) {
        if (!isActive()) return;
        
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.computeIfAbsent(playerId,
            k -> new PlayerBehaviorProfile());
        
        profile.explorationEvents++;
        
        switch (type) {
            // NEW_AREA adds a fixed 100 rather than a measured distance.
            case NEW_AREA -> profile.totalDistanceTraveled += 100;
            case BLOCK_PLACED -> profile.blocksPlaced++;
            case BLOCK_BROKEN -> profile.blocksBroken++;
            case ITEM_USED -> profile.itemsUsed++;
        }
        
        com.cyvavia.system.MobReplacementHandler.getInstance().recordPlayerExploration(player);
    }
    
    public void recordDamageTaken(ServerPlayer player, int damage, boolean fromHorrorEntity) {
        if (!isActive()) return;
        
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.computeIfAbsent(playerId,
            k -> new PlayerBehaviorProfile());
        
        profile.damageTaken += damage;
        
        if (fromHorrorEntity) {
            profile.stressLevel = Math.min(1.0, profile.stressLevel + 0.04);
        }
    }
    
    public PlayerBehaviorType classifyPlayerBehavior(ServerPlayer player) {
        UUID playerId = player.getUUID();
        PlayerBehaviorProfile profile = playerProfiles.get(playerId);
        
        if (profile == null) return PlayerBehaviorType.BALANCED;
        
        // Dividing by Math.max(1, exposureCount) avoids division by zero before any horror event.
        // Example: 10 exposures, 6 combat attempts and 2 escapes give 0.6 > 0.5 and 0.6 > 0.4, so
        // the result is AGGRESSIVE. Branches are tested in order, so combat wins before
        // exploration is considered.
        float combatRatio = (float) profile.combatAttempts / Math.max(1, profile.exposureCount);
        float escapeRatio = (float) profile.escapeAttempts / Math.max(1, profile.exposureCount);
        float explorationRatio = (float) profile.explorationEvents / Math.max(1, profile.exposureCount);
        
        if (combatRatio > 0.5 && combatRatio > escapeRatio * 2) {
            return PlayerBehaviorType.AGGRESSIVE;
        } else if (escapeRatio > 0.5 && escapeRatio > combatRatio * 2) {
            return PlayerBehaviorType.AVOIDANT;
        } else if (explorationRatio > 0.3) {
            return PlayerBehaviorType.CURIOUS;
        } else {
            return PlayerBehaviorType.BALANCED;
        }
    }
    
    public enum HorrorEventResult {
        PANIC,
        SCARED,
        STARTLED,
        UNAFFECTED,
        BORED
    }
    
    public enum IntensityRecommendation {
        REDUCE,
        NORMAL,
        INCREASE
    }
    
    public enum EscapeType {
        SLEEP_ATTEMPT, RUNNING_AWAY, HIDING, DISCONNECT
    }
    
    public enum ExplorationType {
        NEW_AREA, BLOCK_PLACED, BLOCK_BROKEN, ITEM_USED
    }
    
    public enum PlayerBehaviorType {
        AGGRESSIVE, AVOIDANT, CURIOUS, BALANCED
    }
    
    /**
     * Fields are package-private and updated directly by the manager, with no synchronization on
     * the object.
     */
    private static class PlayerBehaviorProfile {
        double stressLevel = 0.0;
        int exposureCount = 0;
        long lastExposureTime = 0;
        
        int panicCount = 0;
        int scaredCount = 0;
        int startledCount = 0;
        int unaffectedCount = 0;
        int boredCount = 0;
        
        double movementIntensity = 0.0;
        double lookAroundIntensity = 0.0;
        float lastYaw = 0.0F;
        
        int escapeAttempts = 0;
        int combatAttempts = 0;
        int explorationEvents = 0;
        
        long totalDistanceTraveled = 0;
        int blocksPlaced = 0;
        int blocksBroken = 0;
        int itemsUsed = 0;
        
        int damageDealt = 0;
        int damageTaken = 0;
        
        long lastCombatTime = 0;
        long lastMovementTime = 0;
    }
    
    /**
     * One instance for each player and event type, created on first use in recordHorrorEvent.
     */
    private static class ScareEffectiveness {
        private int totalOccurrences = 0;
        private int effectiveOccurrences = 0;
        private long lastOccurrence = 0;
        private final List<Long> recentOccurrences = new ArrayList<>();
        
        void recordResult(HorrorEventResult result) {
            totalOccurrences++;
            lastOccurrence = System.currentTimeMillis();
            recentOccurrences.add(lastOccurrence);
            
            // Drops timestamps older than 600000 ms, which is ten minutes, so the list holds only
            // recent occurrences.
            recentOccurrences.removeIf(time -> System.currentTimeMillis() - time > 600_000);
            
            // Only PANIC and SCARED count as effective; the other three reactions only raise the
            // total.
            if (result == HorrorEventResult.PANIC || result == HorrorEventResult.SCARED) {
                effectiveOccurrences++;
            }
        }
        
        double getEffectivenessScore() {
            // Neutral 0.5 when there is nothing recorded yet.
            if (totalOccurrences == 0) return 0.5;
            return (double) effectiveOccurrences / totalOccurrences;
        }
        
        double getImmunityFactor() {
            recentOccurrences.removeIf(time -> System.currentTimeMillis() - time > 600_000);
            // Three to five recent occurrences return 0, the same as fewer than three. For six or
            // more, size * 0.15 is at least 0.9, so the result is capped at 0.9.
            if (recentOccurrences.size() < 3) return 0.0;
            
            if (recentOccurrences.size() > 5) {
                return Math.min(0.9, recentOccurrences.size() * 0.15);
            }
            
            return 0.0;
        }
    }
}
