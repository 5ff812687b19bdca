// Stand-in for Minecraft's Player: profile, inventory, abilities, cooldowns, sleeping.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private BlockPos sleepingPos;
    private int sleepCounter;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public abstract boolean isCreative();

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setSelected(stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        if (isSleeping()) {
            // No cap here, unlike Minecraft, which holds the sleep timer at 100.
            sleepCounter++;
        }
        if (!level().isClientSide) {
            // Grows the box 1.0 every way; Minecraft grows it only 0.5 up and down and skips dead
            // players and spectators.
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0))) {
                item.playerTouch(this);
            }
        }
    }

    @Override
    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public int getSleepTimer() {
        return sleepCounter;
    }

    protected void startSleeping(BlockPos pos) {
        sleepingPos = pos;
        sleepCounter = 0;
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
    }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateSleepingPlayers) {
        if (sleepingPos != null) {
            setPos(sleepingPos.getX() + 0.5, sleepingPos.getY() + 1.0, sleepingPos.getZ() + 0.5);
        }
        sleepingPos = null;
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW,
        TOO_FAR_AWAY,
        OBSTRUCTED,
        OTHER_PROBLEM,
        NOT_SAFE
    }
}
