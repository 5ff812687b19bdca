package com.cyvavia.system;

import com.cyvavia.HorrorConfig;
import com.cyvavia.entity.DoppelgangerEntity;
import com.cyvavia.entity.FakePlayerEntity;
import com.cyvavia.entity.WatcherEntity;
import com.cyvavia.system.base.BaseHorrorManager;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Handles progressive reveal of horror entities over time and proximity.
 * Entities become more obviously hostile and unsettling the longer they exist.
 */
public class ProgressiveRevealHandler extends BaseHorrorManager {
    
    /**
     * Volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile ProgressiveRevealHandler INSTANCE;
    
    /**
     * Keyed by entity UUID, so at most one reveal record exists per entity.
     */
    private final Map<UUID, RevealData> revealingEntities = new ConcurrentHashMap<>();
    
    // Reveal stages
    private static final int STAGE_MIMICRY = 0;
    private static final int STAGE_SUBTLE = 1;
    private static final int STAGE_OBVIOUS = 2;
    private static final int STAGE_HORROR = 3;
    
    private ProgressiveRevealHandler() {
        // Private constructor for singleton
    }
    
    public static ProgressiveRevealHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (ProgressiveRevealHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProgressiveRevealHandler();
                }
            }
        }
        return INSTANCE;
    }
    
    @Override
    protected void onInitialize() {
        logger.info("Progressive Reveal Handler initialized");
    }
    
    @Override
    protected void onShutdown() {
        revealingEntities.clear();
    }
    
    /**
     * Drops every record tied to the player; the entities themselves stay in the world.
     */
    @Override
    protected void onCleanupPlayer(UUID playerId) {
        // Remove all entities associated with this player
        revealingEntities.entrySet().removeIf(entry ->
            entry.getValue().associatedPlayer.equals(playerId));
    }
    
    /**
     * Registers an entity for progressive reveal.
     * 
     * @param entity The entity to track
     * @param associatedPlayer The player this entity is associated with
     * @param originalType The original entity type before transformation
     */
    public void registerEntity(Entity entity, ServerPlayer associatedPlayer, 
                             EntityType<?> originalType) {
        if (!isActive() || entity == null) {
            return;
        }
        
        RevealData data = new RevealData(entity.getUUID(), associatedPlayer.getUUID(), 
                                       originalType, System.currentTimeMillis());
        // Registering an already tracked entity replaces its record, restarting it at mimicry with
        // a new spawn time.
        revealingEntities.put(entity.getUUID(), data);
        
        logger.debug("Registered {} for progressive reveal", entity.getType().getDescriptionId());
    }
    
    /**
     * Updates all registered entities, progressing their reveal state.
     * Should be called periodically (e.g., every tick or second).
     */
    public void tick(ServerLevel level) {
        // When the config is not yet loaded, reveal still runs; only an explicit disable in a
        // loaded config stops it.
        if (!isActive() || revealingEntities.isEmpty()) {
            return;
        }
        
        // Skip if progressive reveal is disabled in config
        if (HorrorConfig.isConfigLoaded() && !HorrorConfig.isProgressiveRevealEnabled()) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        // The ConcurrentHashMap iterator tolerates registrations made during the loop, and
        // iterator.remove deletes from the map itself.
        Iterator<Map.Entry<UUID, RevealData>> iterator = revealingEntities.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<UUID, RevealData> entry = iterator.next();
            UUID entityId = entry.getKey();
            RevealData data = entry.getValue();
            
            // Find the entity
            Entity entity = level.getEntity(entityId);
            // An entity not found in this level, or dead, is dropped from tracking for good.
            if (entity == null || !entity.isAlive()) {
                iterator.remove();
                continue;
            }
            
            // Find the associated player
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(data.associatedPlayer);
            // Records whose player is offline are dropped, so the entity never progresses further
            // even if the player returns.
            if (player == null) {
                iterator.remove();
                continue;
            }
            
            // Calculate time since spawn and apply speed multiplier
            long timeSinceSpawn = currentTime - data.spawnTime;
            int newStage = calculateRevealStage(timeSinceSpawn, player.distanceTo(entity));
            
            // Update stage if changed
            if (newStage > data.currentStage) {
                data.currentStage = newStage;
                applyRevealStage(entity, data, player);
            }
            
            // Continuous effects based on current stage
            applyContinuousEffects(entity, data, player);
        }
    }
    
    /**
     * Calculates the reveal stage based on time and distance.
     */
    private int calculateRevealStage(long timeSinceSpawn, double distanceToPlayer) {
        // Apply speed multiplier to reveal timings
        float speedMultiplier = HorrorConfig.getProgressiveRevealSpeedMultiplier();
        
        // Time thresholds with speed multiplier applied
        long stage1Time = (long)(30000 / speedMultiplier);   // 30 seconds
        // With multiplier 1 the thresholds are 30 s, 60 s and 120 s; multiplier 2 halves them. A
        // multiplier of 0 makes the float division infinite, which casts to Long.MAX_VALUE, so no
        // stage is ever reached.
        long stage2Time = (long)(60000 / speedMultiplier);   // 1 minute
        long stage3Time = (long)(120000 / speedMultiplier);  // 2 minutes
        
        // Distance can accelerate reveals
        double distanceModifier = 1.0;
        if (distanceToPlayer < 5.0) {
            distanceModifier = 2.0; // Double speed when very close
        } else if (distanceToPlayer < 10.0) {
            distanceModifier = 1.5; // 1.5x speed when close
        }
        
        // Only the current distance counts, and it scales the whole elapsed time. An entity 90 s
        // old gives 90 s when far but 180 s within 5 blocks, jumping straight to horror.
        long effectiveTime = (long)(timeSinceSpawn * distanceModifier);
        
        if (effectiveTime >= stage3Time) {
            return STAGE_HORROR;
        } else if (effectiveTime >= stage2Time) {
            return STAGE_OBVIOUS;
        } else if (effectiveTime >= stage1Time) {
            return STAGE_SUBTLE;
        } else {
            return STAGE_MIMICRY;
        }
    }
    
    /**
     * Applies effects when an entity reaches a new reveal stage.
     */
    private void applyRevealStage(Entity entity, RevealData data, ServerPlayer player) {
        switch (data.currentStage) {
            case STAGE_SUBTLE:
                // Subtle changes
                if (entity instanceof LivingEntity living && 
                    living.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
                    // Scales the current base speed, so each call lowers it by a further 15%.
                    double baseSpeed = living.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue();
                    living.getAttribute(Attributes.MOVEMENT_SPEED)
                        .setBaseValue(baseSpeed * 0.85); // Slightly slower
                }
                // Play subtle unsettling sound
                if (Math.random() < 0.3) {
                    Vec3 pos = entity.position();
                    entity.level().playSound(null, pos.x, pos.y, pos.z, 
                        SoundEvents.AMBIENT_CAVE.value(), SoundSource.HOSTILE, 
                        0.1f, 0.5f);
                }
                break;
                
            case STAGE_OBVIOUS:
                // More obvious hostile behavior
                if (entity instanceof WatcherEntity watcher) {
                    // Freeze the watcher in place
                    watcher.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0); // No movement
                } else if (entity instanceof DoppelgangerEntity) {
                }
                // Visible name occasionally
                entity.setCustomNameVisible(Math.random() < 0.1);
                // Notify player
                com.cyvavia.network.NetworkHandler.sendHorrorEventToClient(player, 
                    "entity_reveal", "stage_obvious_" + entity.getType().getDescriptionId());
                break;
                
            case STAGE_HORROR:
                // Full horror mode
                entity.setCustomNameVisible(false);
                // Glow set here can later be toggled off by the flicker in applyContinuousEffects.
                entity.setGlowingTag(true); // Glowing for maximum unsettling
                
                // Entity-specific horror effects
                if (entity instanceof WatcherEntity) {
                    // Teleport behind the player and stare at them
                    Vec3 behind = player.position().add(
                        -player.getLookAngle().x * 5,
                        0,
                        -player.getLookAngle().z * 5
                    );
                    // Lands 5 blocks behind along the horizontal look direction, at the player's
                    // Y.
                    entity.teleportTo(behind.x, behind.y, behind.z);
                    entity.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, player.position());
                } else if (entity instanceof FakePlayerEntity || entity instanceof DoppelgangerEntity) {
                }
                
                // Play horror sound
                Vec3 pos = entity.position();
                entity.level().playSound(null, pos.x, pos.y, pos.z,
                    SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE,
                    0.5f, 0.5f);
                // Notify player and record horror event
                com.cyvavia.network.NetworkHandler.sendHorrorEventToClient(player, 
                    "entity_reveal", "stage_horror_" + entity.getType().getDescriptionId());
                // Recorded once for each entity reaching the horror stage, whether by timing or by
                // forceReveal.
                AdaptiveHorrorIntensityManager.getInstance().recordHorrorEvent(player, 
                    "progressive_reveal", AdaptiveHorrorIntensityManager.HorrorEventResult.SCARED);
                break;
        }
        
        logger.debug("Entity {} progressed to reveal stage {}", 
            entity.getType().getDescriptionId(), data.currentStage);
    }
    
    /**
     * Applies ongoing effects based on current reveal stage.
     */
    private void applyContinuousEffects(Entity entity, RevealData data, ServerPlayer player) {
        double distance = entity.distanceTo(player);
        
        switch (data.currentStage) {
            case STAGE_MIMICRY:
                break;
                
            case STAGE_SUBTLE:
                // Occasional micro-movements
                if (Math.random() < 0.01 && distance < 20) {
                    Vec3 pos = entity.position();
                    // Jitters each horizontal axis by up to ±0.25 blocks; Y is unchanged.
                    entity.teleportTo(pos.x + (Math.random() - 0.5) * 0.5, 
                                    pos.y, 
                                    pos.z + (Math.random() - 0.5) * 0.5);
                }
                break;
                
            case STAGE_OBVIOUS:
                // More frequent unsettling behavior
                if (entity instanceof LivingEntity living) {
                    if (Math.random() < 0.02) {
                        // Freeze briefly
                        if (living instanceof net.minecraft.world.entity.PathfinderMob pathfinder) {
                            pathfinder.getNavigation().stop();
                        }
                        living.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, player.position());
                    }
                }
                break;
                
            // Within 10 blocks, 5% of ticks re-roll the glow at 50/50, so the entity flickers on
            // and off.
            case STAGE_HORROR:
                // Maximum unsettling behavior
                if (distance < 10 && Math.random() < 0.05) {
                    // Flicker glow
                    entity.setGlowingTag(Math.random() < 0.5);
                }
                break;
        }
    }
    
    /**
     * Checks if an entity is registered for reveal.
     */
    public boolean isRevealing(Entity entity) {
        return revealingEntities.containsKey(entity.getUUID());
    }
    
    /**
     * Gets the current reveal stage of an entity.
     */
    public int getRevealStage(Entity entity) {
        RevealData data = revealingEntities.get(entity.getUUID());
        // -1 signals an entity that is not registered, since valid stages are 0–3.
        return data != null ? data.currentStage : -1;
    }
    
    /**
     * Forces an entity to reveal immediately.
     */
    public void forceReveal(Entity entity) {
        RevealData data = revealingEntities.get(entity.getUUID());
        if (data != null) {
            // Tick will not re-apply this stage, because no computed stage can exceed horror. With
            // the player offline the stage is set but no effects run.
            data.currentStage = STAGE_HORROR;
            ServerPlayer player = entity.level().getServer()
                .getPlayerList().getPlayer(data.associatedPlayer);
            if (player != null) {
                applyRevealStage(entity, data, player);
            }
        }
    }
    
    /**
     * Data about an entity's reveal progress.
     */
    private static class RevealData {
        final UUID entityId;
        final UUID associatedPlayer;
        final EntityType<?> originalType;
        final long spawnTime;
        int currentStage = STAGE_MIMICRY;
        
        RevealData(UUID entityId, UUID associatedPlayer, EntityType<?> originalType, long spawnTime) {
            this.entityId = entityId;
            this.associatedPlayer = associatedPlayer;
            this.originalType = originalType;
            this.spawnTime = spawnTime;
        }
    }
}
