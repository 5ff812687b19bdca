/*
 * Acts as a floating, unpickable item that drifts horizontally near where it spawned and carries
 * synced journal text and a type number. On the server, each tick picks a new nearby wander point
 * every 500 ticks, moves slowly toward it, and checks for a player within 3 blocks. A nearby
 * player makes it drop an ordinary journal page item with the same content and type, then remove
 * itself. It also removes itself once its wander timer passes 6000 ticks. Content, type and timer
 * survive saving, but the wander point does not.
 */
package com.cyvavia.entity;

import com.cyvavia.ModItems;
import com.cyvavia.item.JournalPageItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class JournalPageEntity extends ItemEntity {
    private static final EntityDataAccessor<String> JOURNAL_CONTENT = 
        SynchedEntityData.defineId(JournalPageEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> JOURNAL_TYPE = 
        SynchedEntityData.defineId(JournalPageEntity.class, EntityDataSerializers.INT);
    
    private int wanderingTimer = 0;
    private Vec3 wanderTarget = null;
    /**
     * At 20 ticks per second, 6000 ticks is 5 minutes. The timer is saved, so time spent before a
     * reload still counts.
     */
    private static final int MAX_WANDER_TIME = 6000; // 5 minutes before despawning
    private static final double WANDER_SPEED = 0.02;
    
    public JournalPageEntity(EntityType<? extends ItemEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        // Players never collect this entity itself. The only collectible is the plain item it
        // drops.
        this.setNeverPickUp();
    }
    
    public JournalPageEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, x, y, z, stack);
        this.setNoGravity(true);
        this.setNeverPickUp();
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The empty defaults apply until the spawning code sets the content and type.
        builder.define(JOURNAL_CONTENT, "");
        builder.define(JOURNAL_TYPE, 0);
    }
    
    public void setJournalContent(String content) {
        this.entityData.set(JOURNAL_CONTENT, content);
    }
    
    public String getJournalContent() {
        return this.entityData.get(JOURNAL_CONTENT);
    }
    
    public void setJournalType(int type) {
        this.entityData.set(JOURNAL_TYPE, type);
    }
    
    public int getJournalType() {
        return this.entityData.get(JOURNAL_TYPE);
    }
    
    @Override
    public void tick() {
        super.tick();
        
        if (!level().isClientSide) {
            wanderingTimer++;
            
            // Wander around randomly
            if (wanderTarget == null || wanderingTimer % 500 == 0) {
                // Each offset falls in -5 to +5 blocks around the current position, not around the
                // spawn point.
                double offsetX = (random.nextDouble() - 0.5) * 10.0;
                double offsetZ = (random.nextDouble() - 0.5) * 10.0;
                wanderTarget = this.position().add(offsetX, 0, offsetZ);
            }
            
            // Move toward wander target
            if (wanderTarget != null) {
                Vec3 direction = wanderTarget.subtract(this.position()).normalize();
                Vec3 movement = direction.scale(WANDER_SPEED);
                // Vertical velocity is forced to zero, and together with no gravity this keeps the
                // page at its spawn height.
                this.setDeltaMovement(movement.x, 0, movement.z);
            }
            
            // Check for nearby players
            Player nearestPlayer = level().getNearestPlayer(this, 3.0);
            // Only a server player within 3 blocks triggers the conversion.
            if (nearestPlayer instanceof ServerPlayer) {
                // A player is near - turn into a regular journal page item
                ItemStack journalStack = new ItemStack(ModItems.JOURNAL_PAGE.get());
                
                // The content and type are copied only if the registered item really is a
                // JournalPageItem. Otherwise a blank stack is dropped.
                if (journalStack.getItem() instanceof JournalPageItem journalItem) {
                    journalItem.setJournalContent(journalStack, getJournalContent());
                    journalItem.setJournalType(journalStack, getJournalType());
                }
                
                // Drop the item where the page is
                ItemEntity itemEntity = new ItemEntity(level(), this.getX(), this.getY(), this.getZ(), journalStack);
                // A zero pickup delay lets the nearby player collect the new item at once.
                itemEntity.setPickUpDelay(0);
                level().addFreshEntity(itemEntity);
                
                // Remove self
                this.discard();
            }
            
            // Despawn after max wander time
            if (wanderingTimer > MAX_WANDER_TIME) {
                // The page disappears without dropping anything, even if it was never collected.
                this.discard();
            }
        }
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putString("JournalContent", getJournalContent());
        compound.putInt("JournalType", getJournalType());
        compound.putInt("WanderingTimer", wanderingTimer);
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setJournalContent(compound.getString("JournalContent"));
        setJournalType(compound.getInt("JournalType"));
        wanderingTimer = compound.getInt("WanderingTimer");
    }
    
    // Cannot be damaged
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }
    
    @Override
    public boolean isPickable() {
        // Returning false keeps the page from being targeted or hit by a player's crosshair.
        return false;
    }
}
