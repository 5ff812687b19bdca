/*
 * Holds the random tricks that can be played on a player: torches go out, doors toggle, chests are
 * shuffled, blocks swap, and false sounds play near the player. performGaslighting is called per
 * player and does nothing until total playtime reaches 144000. After that it rolls a per-phase
 * chance, picks a type from a pool that grows with phase, and runs it through executeGaslighting,
 * which counts each run as an anomaly in the player's progress. One shared instance holds the
 * Random used by every roll.
 */
package com.cyvavia.system;

import com.cyvavia.capability.HorrorProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public class GaslightingManager {

    /**
     * Single shared instance; every caller goes through getInstance, so all players share one
     * Random.
     */
    private static final GaslightingManager INSTANCE = new GaslightingManager();
    private final Random random = new Random();
    private final Map<UUID, Set<BlockPos>> playerPlacedBlocks = new HashMap<>();
    private final Map<UUID, Map<BlockPos, ItemStack[]>> chestContents = new HashMap<>();

    public static GaslightingManager getInstance() {
        return INSTANCE;
    }

    public void performGaslighting(ServerPlayer player) {
        HorrorProgress.HorrorProgressData progress = HorrorProgress.get(player);
        if (progress == null) return;

        if (progress.getTotalPlaytime() < 144000L) return;
        int phase = progress.getPhase();
        double gaslightChance = getGaslightChance(phase);

        // At phase 2 the chance is 0.0008, so on average about 1250 calls pass between events.
        if (random.nextDouble() < gaslightChance) {
            GaslightType type = selectGaslightType(phase);
            executeGaslighting(player, type, phase);
        }
    }

    /**
     * Phases 0, 1 and 2 draw evenly from pools of 2, 3 and 5 types. Phase 3 and above draws from
     * all seven enum values, so FALSE_DAMAGE and PHANTOM_MESSAGES occur only there.
     */
    private GaslightType selectGaslightType(int phase) {
        if (phase == 0) {
            GaslightType[] phase0Types = {
                    GaslightType.TORCH_EXTINGUISH,
                    GaslightType.DOOR_STATE_CHANGE
            };
            return phase0Types[random.nextInt(phase0Types.length)];
        } else if (phase == 1) {
            GaslightType[] phase1Types = {
                    GaslightType.TORCH_EXTINGUISH,
                    GaslightType.DOOR_STATE_CHANGE,
                    GaslightType.CHEST_REARRANGE
            };
            return phase1Types[random.nextInt(phase1Types.length)];
        }

        else if (phase == 2) {
            GaslightType[] phase2Types = {
                    GaslightType.TORCH_EXTINGUISH,
                    GaslightType.DOOR_STATE_CHANGE,
                    GaslightType.CHEST_REARRANGE,
                    GaslightType.BLOCK_CHANGE,
                    GaslightType.FAKE_SOUNDS
            };
            return phase2Types[random.nextInt(phase2Types.length)];
        }

        return GaslightType.values()[random.nextInt(GaslightType.values().length)];
    }

    private void executeGaslighting(ServerPlayer player, GaslightType type, int phase) {
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();

        switch (type) {
            case TORCH_EXTINGUISH -> {
                extinguishNearbyTorches(level, playerPos, phase);
            }
            case DOOR_STATE_CHANGE -> {
                toggleNearbyDoors(level, playerPos, phase);
            }
            case CHEST_REARRANGE -> {
                rearrangeChestContents(level, playerPos, player);
            }
            case BLOCK_CHANGE -> {
                changeNearbyBlock(level, playerPos, phase);
            }
            case FAKE_SOUNDS -> {
                playFakeSound(player, phase);
            }
            case FALSE_DAMAGE -> {
                fakeDamageSound(player);
            }
            case PHANTOM_MESSAGES -> {
                sendPhantomMessage(player, phase);
            }
        }

        // The anomaly count goes up once per chosen event, even when the effect finds no torch,
        // door, chest or block to change.
        HorrorProgress.HorrorProgressData progress = HorrorProgress.get(player);
        if (progress != null) {
            progress.incrementAnomaliesExperienced();
        }
    }

    /**
     * Radius is 10 + 5×phase and the cap is max(1, phase+1), so phase 2 scans a 41×11×41 box for
     * up to 3 torches. Each torch has a 30% chance. The scan order favours the negative-x side,
     * because the loops stop as soon as the cap is reached.
     */
    private void extinguishNearbyTorches(ServerLevel level, BlockPos center, int phase) {
        int radius = 10 + (phase * 5);
        int torchesExtinguished = 0;

        int maxTorches = phase == 0 ? 1 : phase + 1;

        for (int x = -radius; x <= radius && torchesExtinguished < maxTorches; x++) {
            for (int y = -5; y <= 5 && torchesExtinguished < maxTorches; y++) {
                for (int z = -radius; z <= radius && torchesExtinguished < maxTorches; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    if (state.getBlock() instanceof TorchBlock) {
                        if (random.nextFloat() < 0.3f) {
                            level.removeBlock(pos, false);
                            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH,
                                    SoundSource.BLOCKS, 0.1f, 0.8f);
                            torchesExtinguished++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Radius 15 + 5×phase over a 7-block vertical band. It toggles at most one door in phase 0 and
     * two in any later phase.
     */
    private void toggleNearbyDoors(ServerLevel level, BlockPos center, int phase) {
        int radius = 15 + (phase * 5);
        int doorsToggled = 0;
        int maxDoors = phase == 0 ? 1 : 2;

        for (int x = -radius; x <= radius && doorsToggled < maxDoors; x++) {
            for (int y = -3; y <= 3 && doorsToggled < maxDoors; y++) {
                for (int z = -radius; z <= radius && doorsToggled < maxDoors; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    // The 20% roll happens before the half check, so upper halves use up a roll
                    // without acting and each door is only driven from its lower half.
                    if (state.getBlock() instanceof DoorBlock && random.nextFloat() < 0.2f) {
                        if (state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
                            boolean isOpen = state.getValue(DoorBlock.OPEN);
                            // Flag 3 updates neighbours and sends the change to clients; the upper
                            // half is set to the same OPEN value so the two halves stay in step.
                            level.setBlock(pos, state.setValue(DoorBlock.OPEN, !isOpen), 3);

                            BlockPos topPos = pos.above();
                            BlockState topState = level.getBlockState(topPos);
                            if (topState.getBlock() instanceof DoorBlock) {
                                level.setBlock(topPos, topState.setValue(DoorBlock.OPEN, !isOpen), 3);
                            }

                            // The sound follows the new state: a door that was closed plays the
                            // open sound.
                            level.playSound(null, pos,
                                    !isOpen ? SoundEvents.WOODEN_DOOR_OPEN : SoundEvents.WOODEN_DOOR_CLOSE,
                                    SoundSource.BLOCKS, 0.2f, 1.0f);
                            doorsToggled++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects at most three chest block entities. A double chest is two block entities, so its
     * halves are collected and shuffled on their own. Each collected chest then has a 50% chance
     * of being shuffled.
     */
    private void rearrangeChestContents(ServerLevel level, BlockPos center, ServerPlayer player) {
        int radius = 20;
        List<Container> chestsToRearrange = new ArrayList<>();

        search:
        for (int x = -radius; x <= radius; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockEntity blockEntity = level.getBlockEntity(pos);

                    if (blockEntity instanceof ChestBlockEntity container) {
                        chestsToRearrange.add(container);
                        // The labelled break leaves all three loops at once when the third chest
                        // is found.
                        if (chestsToRearrange.size() >= 3) break search;
                    }
                }
            }
        }

        for (Container chest : chestsToRearrange) {
            if (random.nextFloat() < 0.5f) {
                shuffleContainerContents(chest);
            }
        }
    }

    /**
     * Copies every non-empty stack out, empties its slot, shuffles the list and writes the stacks
     * back from slot 0 upward. Gaps are lost this way: stacks A in slot 0 and B in slot 5 end up
     * in slots 0 and 1 in random order. All stacks fit, because at most as many were taken out as
     * there are slots.
     */
    private void shuffleContainerContents(Container container) {
        List<ItemStack> items = new ArrayList<>();

        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                items.add(stack.copy());
                container.setItem(i, ItemStack.EMPTY);
            }
        }

        Collections.shuffle(items);

        int slot = 0;
        for (ItemStack item : items) {
            // After the clearing pass every slot is empty, so this loop only steps past the slot
            // filled on the previous iteration.
            while (slot < container.getContainerSize() && !container.getItem(slot).isEmpty()) {
                slot++;
            }
            if (slot < container.getContainerSize()) {
                container.setItem(slot, item);
            }
        }
    }

    /**
     * Makes up to 10 random probes within 8 + 3×phase blocks horizontally and 3 vertically. It
     * swaps stone and cobblestone at 50% and turns dirt into coarse dirt at 30%, returning after
     * the first change, so at most one block changes per call.
     */
    private void changeNearbyBlock(ServerLevel level, BlockPos center, int phase) {
        int radius = 8 + (phase * 3);

        for (int attempt = 0; attempt < 10; attempt++) {
            // nextInt(2r+1) - r gives offsets from -r to r inclusive; with r = 8 that is 17
            // possible values.
            int x = center.getX() + random.nextInt(radius * 2 + 1) - radius;
            int y = center.getY() + random.nextInt(7) - 3;
            int z = center.getZ() + random.nextInt(radius * 2 + 1) - radius;
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);

            if (state.is(Blocks.STONE) && random.nextFloat() < 0.5f) {
                level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), 3);
                return;
            } else if (state.is(Blocks.COBBLESTONE) && random.nextFloat() < 0.5f) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
                return;
            } else if (state.is(Blocks.DIRT) && random.nextFloat() < 0.3f) {
                level.setBlock(pos, Blocks.COARSE_DIRT.defaultBlockState(), 3);
                return;
            }
        }
    }

    private void playFakeSound(ServerPlayer player, int phase) {
        Vec3 playerPos = player.position();
        // Adds up to ±30 degrees to the yaw. With the game's convention that yaw 0 faces +z,
        // (+sin, -cos) puts the sound 3 to 8 blocks behind the player, at their feet height.
        double angle = Math.toRadians(player.getYRot() + (random.nextInt(60) - 30));
        double distance = 3.0 + random.nextDouble() * 5.0;
        double x = playerPos.x + Math.sin(angle) * distance;
        double z = playerPos.z - Math.cos(angle) * distance;

        SoundEvent[] sounds = {
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundEvents.STONE_STEP,
                SoundEvents.WOOD_STEP,
                SoundEvents.GRASS_STEP,
                SoundEvents.GRAVEL_STEP
        };

        SoundEvent sound = sounds[random.nextInt(sounds.length)];
        // A null player argument sends the sound to every nearby listener, the target included;
        // pitch varies between 0.8 and 1.2.
        player.level().playSound(null, x, playerPos.y, z,
                sound, SoundSource.PLAYERS, 0.3f,
                0.8f + random.nextFloat() * 0.4f);
    }

    private void fakeDamageSound(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 0.5f, 1.0f);
        // The hurt sound plays on its own, while hurt is called with zero damage.
        player.hurt(player.damageSources().generic(), 0.0f);
    }

    private void sendPhantomMessage(ServerPlayer player, int phase) {
        SoundEvent[] phantomSounds = {
                SoundEvents.AMBIENT_CAVE.value(),
                SoundEvents.AMBIENT_NETHER_WASTES_MOOD.value(),
                SoundEvents.AMBIENT_BASALT_DELTAS_MOOD.value(),
                SoundEvents.ENDERMAN_STARE,
                SoundEvents.PHANTOM_AMBIENT,
                SoundEvents.WARDEN_HEARTBEAT
        };

        double angle = random.nextDouble() * Math.PI * 2;
        double distance = 5.0 + random.nextDouble() * 10.0;
        Vec3 playerPos = player.position();
        double x = playerPos.x + Math.cos(angle) * distance;
        double z = playerPos.z + Math.sin(angle) * distance;

        // The sound is picked by phase, capped at the last entry: phase 3 gives ENDERMAN_STARE and
        // phase 5 or higher gives WARDEN_HEARTBEAT. The position is 5 to 15 blocks away in any
        // direction.
        SoundEvent sound = phantomSounds[Math.min(phase, phantomSounds.length - 1)];
        player.level().playSound(null, x, playerPos.y, z,
                sound, SoundSource.AMBIENT, 0.3f,
                0.8f + random.nextFloat() * 0.4f);
    }

    /**
     * Chance per call; phases above 3 fall back to the phase-0 value of 0.0002.
     */
    private double getGaslightChance(int phase) {
        return switch (phase) {
            case 0 -> 0.0002;
            case 1 -> 0.0004;
            case 2 -> 0.0008;
            case 3 -> 0.0015;
            default -> 0.0002;
        };
    }

    /**
     * Order matters only for the phase 3+ branch, where values() is indexed uniformly, giving each
     * constant a 1-in-7 chance.
     */
    private enum GaslightType {
        TORCH_EXTINGUISH,
        DOOR_STATE_CHANGE,
        CHEST_REARRANGE,
        BLOCK_CHANGE,
        FAKE_SOUNDS,
        FALSE_DAMAGE,
        PHANTOM_MESSAGES
    }
}
