/*
 * Runs a server-side state machine for an invulnerable, silent, persistent stalker mob that is
 * tied to one target player. Each server tick it dispatches on the synced STATE, which moves from
 * IDLE_SPAWN to SHADOW_WATCHER to STALKING to AGGRESSIVE to ATTACKING, with FADING or a discard
 * ending it. After the state handler, it counts aggression triggers from the player's sleep and
 * horror progress. The inner FlatOneAI goal reads the same state to drive look and pathfinding,
 * while the handlers set velocity directly. The target player must be set by the spawning code, or
 * the first server tick removes the entity.
 */
package com.cyvavia.entity;

import com.cyvavia.ModSounds;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.network.JumpscareVideoPacket;
import com.cyvavia.network.NetworkHandler;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public class FlatOneEntity extends PathfinderMob {
    
    public enum State {
        IDLE_SPAWN,      // Just appeared, waiting for player
        SHADOW_WATCHER,  // Watching from distance
        STALKING,        // Approaching player
        AGGRESSIVE,      // Waiting before the attack
        ATTACKING,       // Chasing player
        FADING          // Vanishing
    }
    
    /**
     * The state is synced as the enum's name string, so clients can read it through
     * getCurrentState.
     */
    private static final EntityDataAccessor<String> STATE = 
        SynchedEntityData.defineId(FlatOneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> STARE_TIME = 
        SynchedEntityData.defineId(FlatOneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HAS_BEEN_SEEN = 
        SynchedEntityData.defineId(FlatOneEntity.class, EntityDataSerializers.BOOLEAN);
    
    /**
     * This field is not written by addAdditionalSaveData, so after a reload it is null and the
     * next server tick discards the entity.
     */
    private ServerPlayer targetPlayer;
    private int existenceTicks = 0;
    private int stalkingTicks = 0;
    private int aggressionTriggers = 0;
    private int attackDelayTicks = 0;
    private boolean hasPlayedGlitchSound = false;
    private boolean hasTriggeredJumpscare = false;
    /**
     * The timer starts at 0, so the first cooldown check against the wall clock always passes.
     */
    private long lastJumpscareTime = 0;
    private long lastPlayerSleepCheck = 0;
    private int playerJournalReads = 0;
    private int timesLookedAt = 0;
    /**
     * Nothing shown changes this from true, so every daytime sky exposure sends the entity to
     * FADING.
     */
    private boolean isNightOnly = true;
    
    /**
     * MAX_STARE_TIME is counted in ticks, while JUMPSCARE_COOLDOWN is compared against
     * System.currentTimeMillis.
     */
    private static final int MAX_STARE_TIME = 80;
    private static final int ATTACK_DELAY = 200;
    private static final float BASE_SPEED = 0.25f;
    private static final float STALKING_SPEED = 0.15f;
    private static final float ATTACK_SPEED = 0.35f;
    private static final float LOW_HP_SPEED_MULT = 1.5f;
    private static final long JUMPSCARE_COOLDOWN = 30000; // 30 seconds in milliseconds
    
    public FlatOneEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setNoAi(false);
        this.setSilent(true);
        this.setInvulnerable(true);
        // Persistence keeps the entity from normal distance-based despawning, so removal happens
        // only through the discard calls in this class.
        this.setPersistenceRequired();
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STATE, State.IDLE_SPAWN.name());
        builder.define(STARE_TIME, 0);
        builder.define(HAS_BEEN_SEEN, false);
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0D)
                .add(Attributes.MOVEMENT_SPEED, BASE_SPEED)
                .add(Attributes.FOLLOW_RANGE, 128.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D);
    }
    
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FlatOneAI(this));
    }
    
    public void setTargetPlayer(ServerPlayer player) {
        this.targetPlayer = player;
    }
    
    public ServerPlayer getTargetPlayer() {
        return targetPlayer;
    }
    
    public State getCurrentState() {
        // valueOf throws if the stored string is not exactly one of the State names.
        return State.valueOf(this.entityData.get(STATE));
    }
    
    public void setState(State state) {
        this.entityData.set(STATE, state.name());
    }
    
    @Override
    public void tick() {
        super.tick();
        
        if (!level().isClientSide) {
            existenceTicks++;
            
            // Auto-despawn if no target
            if (targetPlayer == null || targetPlayer.hasDisconnected() || !targetPlayer.isAlive()) {
                this.discard();
                return;
            }
            
            // Check for sunlight during day
            if (isInSunlight() && isNightOnly) {
                setState(State.FADING);
            }
            
            // State machine
            State currentState = getCurrentState();
            
            switch (currentState) {
                case IDLE_SPAWN -> {
                    handleIdleSpawn();
                }
                case SHADOW_WATCHER -> {
                    handleShadowWatcher();
                }
                case STALKING -> {
                    handleStalking();
                }
                case AGGRESSIVE -> {
                    handleAggressive();
                }
                case ATTACKING -> {
                    handleAttacking();
                }
                case FADING -> {
                    handleFading();
                }
            }
            
            // Check for aggression triggers
            checkAggressionTriggers();
        }
    }
    
    private void handleIdleSpawn() {
        // Wait for player to look at it
        if (isPlayerLookingAt(targetPlayer)) {
            setState(State.SHADOW_WATCHER);
            this.entityData.set(HAS_BEEN_SEEN, true);
            timesLookedAt++;
        }
    }
    
    private void handleShadowWatcher() {
        // Stare from distance
        if (isPlayerLookingAt(targetPlayer)) {
            // The old value is checked before the increment, so the entity discards itself on the
            // 81st consecutive tick of being looked at, when the read value reaches 80.
            int stareTime = this.entityData.get(STARE_TIME);
            this.entityData.set(STARE_TIME, stareTime + 1);
            
            if (stareTime >= MAX_STARE_TIME) {
                // Vanish if player looks too long
                this.discard();
                return;
            }
        } else {
            // Looking away for a single tick resets the stare count and moves to STALKING, so this
            // state never returns to SHADOW_WATCHER.
            this.entityData.set(STARE_TIME, 0);
            
            // If player is not looking, start stalking
            setState(State.STALKING);
        }
    }
    
    private void handleStalking() {
        stalkingTicks++;
        
        // Move slowly toward player
        double distance = this.distanceTo(targetPlayer);
        
        // Direct velocity is applied only between 30 and 60 blocks away, at 0.15 per tick; outside
        // that band, only FlatOneAI's navigation at speed 0.5 moves it.
        if (distance > 30 && distance < 60) {
            Vec3 direction = targetPlayer.position()
                    .subtract(this.position())
                    .normalize();
            
            this.setDeltaMovement(direction.scale(STALKING_SPEED));
        }
        
        // Count how often the player looks at it
        if (isPlayerLookingAt(targetPlayer)) {
            // This adds one per tick while the player looks, so three consecutive looking ticks
            // are enough to reach the threshold below.
            timesLookedAt++;
        }
        
        // Transition to aggressive after certain conditions
        if (aggressionTriggers >= 1 || timesLookedAt >= 3) {
            setState(State.AGGRESSIVE);
        }
    }
    
    private void handleAggressive() {
        attackDelayTicks++;
        
        // At 200 ticks the entity switches to ATTACKING, and the counter is reset so a later
        // AGGRESSIVE phase waits the full delay again.
        if (attackDelayTicks >= ATTACK_DELAY) {
            setState(State.ATTACKING);
            attackDelayTicks = 0;
        }
    }
    
    private void handleAttacking() {
        double distance = this.distanceTo(targetPlayer);
        
        // Play glitch sound on first approach
        if (distance < 10 && !hasPlayedGlitchSound) {
            level().playSound(null, this.blockPosition(), ModSounds.FLAT_ONE_GLITCH.get(), 
                SoundSource.HOSTILE, 1.0f, 1.0f);
            hasPlayedGlitchSound = true;
            
            // Apply screen distortion
            targetPlayer.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 1));
            targetPlayer.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
        }
        
        // Teleport behind scare
        if (distance < 2 && !hasTriggeredJumpscare && canTriggerJumpscare()) {
            hasTriggeredJumpscare = true;
            lastJumpscareTime = System.currentTimeMillis();
            
            // Send video jumpscare
            NetworkHandler.sendToPlayer(new JumpscareVideoPacket("flat_one"), targetPlayer);
            
            // Teleport behind player
            Vec3 behind = targetPlayer.position().add(targetPlayer.getLookAngle().scale(-3));
            this.teleportTo(behind.x, behind.y, behind.z);
            
            // Both flags are cleared right away, so the glitch sound can replay on the next
            // approach within 10 blocks, and only the 30-second cooldown spaces out the scares.
            hasPlayedGlitchSound = false; // Reset for next scare
            hasTriggeredJumpscare = false;
        }
        
        // Move toward player
        Vec3 direction = targetPlayer.position()
                .subtract(this.position())
                .normalize();
        
        float speed = ATTACK_SPEED;
        
        // Speed up if player HP is low
        if (targetPlayer.getHealth() < targetPlayer.getMaxHealth() * 0.3f) {
            // The speed becomes 0.35 × 1.5 = 0.525. With a max health of 20, this happens below 6
            // health.
            speed *= LOW_HP_SPEED_MULT;
        }
        
        // Velocity is set every tick, overriding any knockback, and the navigation goal also paths
        // toward the target at speed 1.0.
        this.setDeltaMovement(direction.scale(speed));
    }
    
    private boolean canTriggerJumpscare() {
        // Check cooldown (30 seconds minimum between jumpscares)
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastJumpscareTime) >= JUMPSCARE_COOLDOWN;
    }
    
    private void handleFading() {
        // Fade out and disappear
        this.discard();
    }
    
    private void checkAggressionTriggers() {
        if (targetPlayer == null) return;
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(targetPlayer);
        
        // Trigger 1: Player sleeps in a bed
        long currentSleepTime = targetPlayer.getSleepTimer();
        // While the player sleeps, the timer takes a new nonzero value each tick, so every changed
        // value adds one trigger.
        if (currentSleepTime > 0 && currentSleepTime != lastPlayerSleepCheck) {
            aggressionTriggers++;
            lastPlayerSleepCheck = currentSleepTime;
        }
        
        // Trigger 2: Player reads journal pages
        if (progress.getLastJournalPageSpawn() > 0) {
            // Player has seen journal pages, track reads
            playerJournalReads++;
            if (playerJournalReads >= 3) {
                aggressionTriggers++;
            }
        }
    }
    
    private boolean isPlayerLookingAt(Player player) {
        // The check uses the cosine between the view direction and the direction to the entity's
        // eyes.
        Vec3 viewVector = player.getViewVector(1.0F).normalize();
        Vec3 toEntity = new Vec3(
                this.getX() - player.getX(),
                this.getEyeY() - player.getEyeY(),
                this.getZ() - player.getZ()
        );
        double distance = toEntity.length();
        toEntity = toEntity.normalize();
        double dot = viewVector.dot(toEntity);
        
        // Player must be looking almost directly at it
        return dot > 1.0 - 0.025 / distance && player.hasLineOfSight(this);
    }
    
    private boolean isInSunlight() {
        if (level().isDay()) {
            BlockPos pos = this.blockPosition();
            // Sunlight requires daytime, an open sky above the block, and a sky light level above
            // 10.
            return level().canSeeSky(pos) && 
                   level().getBrightness(LightLayer.SKY, pos) > 10;
        }
        return false;
    }
    
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Cannot be damaged
        return false;
    }
    
    @Override
    public boolean isPushable() {
        return false;
    }
    
    @Override
    public void push(Entity entity) {
        // Cannot be pushed
    }
    
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource damageSource) {
        // No drops
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.existenceTicks = compound.getInt("ExistenceTicks");
        this.stalkingTicks = compound.getInt("StalkingTicks");
        this.aggressionTriggers = compound.getInt("AggressionTriggers");
        this.timesLookedAt = compound.getInt("TimesLookedAt");
        // The saved state name must match a State constant, or the load throws.
        this.setState(State.valueOf(compound.getString("State")));
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("ExistenceTicks", this.existenceTicks);
        compound.putInt("StalkingTicks", this.stalkingTicks);
        compound.putInt("AggressionTriggers", this.aggressionTriggers);
        compound.putInt("TimesLookedAt", this.timesLookedAt);
        compound.putString("State", this.getCurrentState().name());
    }
    
    private static class FlatOneAI extends Goal {
        private final FlatOneEntity entity;
        
        public FlatOneAI(FlatOneEntity entity) {
            this.entity = entity;
            // The MOVE and LOOK flags keep other goals using those controls from running alongside
            // this one.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        
        @Override
        public boolean canUse() {
            // The goal activates whenever a target exists. Removal on a lost target is left to the
            // entity's own tick.
            return entity.getTargetPlayer() != null && entity.isAlive();
        }
        
        @Override
        public void tick() {
            ServerPlayer target = entity.getTargetPlayer();
            if (target == null) return;
            
            entity.getLookControl().setLookAt(target, 30.0F, 30.0F);
            
            State state = entity.getCurrentState();
            if (state == State.STALKING || state == State.ATTACKING) {
                // Only STALKING and ATTACKING path toward the target, at speed modifiers of 0.5
                // and 1.0. In every other state the entity stands still.
                entity.getNavigation().moveTo(target, state == State.ATTACKING ? 1.0D : 0.5D);
            } else {
                entity.getNavigation().stop();
            }
        }
    }
}
