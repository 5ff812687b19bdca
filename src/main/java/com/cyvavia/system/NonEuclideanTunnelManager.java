/*
 * Traps a player who is underground at y 40 or lower in a tunnel loop. While the loop is active,
 * their positions are recorded as checkpoints and they are sent back to an early one, with
 * darkness, messages and small block changes nearby. checkForTunnelLoop is the per-player entry
 * point: it ends a loop when the player rises above y 40, advances an active loop through
 * updateTunnelLoop, or otherwise may start one after the phase cooldown, a tunnel-shape test and a
 * phase-based chance. Loop state is kept in a static map keyed by player UUID until endTunnelLoop
 * removes it.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.cyvavia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class NonEuclideanTunnelManager {
    private static final Random random = new Random();
    
    // Track players currently in loops
    private static final Map<UUID, TunnelLoopData> activeTunnelLoops = new HashMap<>();
    
    /**
     * Stores both position and facing, so a teleport back restores where the player stood and
     * which way they looked.
     */
    public static class TunnelCheckpoint {
        public final Vec3 position;
        public final float yRot;
        public final float xRot;
        
        public TunnelCheckpoint(Vec3 position, float yRot, float xRot) {
            this.position = position;
            this.yRot = yRot;
            this.xRot = xRot;
        }
    }
    
    public static void checkForTunnelLoop(ServerPlayer player) {
        if (player == null || player.level() == null) return;
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        int phase = progress.getPhase();
        
        // This check runs before anything else, so going above y 40 ends an active loop and never
        // starts a new one.
        if (player.position().y > 40) {
            if (activeTunnelLoops.containsKey(player.getUUID())) {
                endTunnelLoop(player, "You feel the oppressive weight lift as you reach the surface...");
            }
            return;
        }
        
        // An active loop is advanced before the cooldown check, so the cooldown only limits how
        // often a new loop starts.
        TunnelLoopData loopData = activeTunnelLoops.get(player.getUUID());
        if (loopData != null) {
            updateTunnelLoop(player, loopData);
            return;
        }
        
        long currentTime = player.level().getGameTime();
        long cooldownTicks = Config.getTunnelLoopCooldown(phase);
        if (currentTime - progress.getLastTunnelLoop() < cooldownTicks) {
            return;
        }
        
        if (!isInTunnel(player)) {
            return;
        }
        
        float chance = Config.getTunnelLoopChance(phase);
        if (random.nextFloat() < chance) {
            startTunnelLoop(player);
            progress.setLastTunnelLoop(currentTime);
            progress.incrementAnomaliesExperienced();
        }
    }
    
    // A tunnel is a mostly stone surrounding with a narrow air pocket
    private static boolean isInTunnel(ServerPlayer player) {
        // Scans a 5 by 5 by 5 cube (125 blocks) from one block below the feet to three above. The
        // spot counts as a tunnel with more than 40 stonelike blocks and 11 to 29 air blocks, so
        // open caverns and solid rock both fail.
        BlockPos pos = player.blockPosition();
        ServerLevel level = player.serverLevel();
        
        int stoneCount = 0;
        int airCount = 0;
        
        for (int x = -2; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos checkPos = pos.offset(x, y, z);
                    BlockState state = level.getBlockState(checkPos);
                    
                    if (state.isAir()) {
                        airCount++;
                    } else if (TunnelGenerator.isStonelike(state)) {
                        stoneCount++;
                    }
                }
            }
        }
        
        return stoneCount > 40 && airCount > 10 && airCount < 30;
    }
    
    private static void startTunnelLoop(ServerPlayer player) {
        TunnelLoopData loopData = new TunnelLoopData();
        loopData.startPosition = player.position();
        loopData.startTime = player.level().getGameTime();
        loopData.checkpoints = new ArrayList<>();
        loopData.loopCount = 0;
        // 3 + nextInt(5) allows 3 to 7 teleports before shouldEscapeLoop forces an exit.
        loopData.maxLoops = 3 + random.nextInt(5);
        
        // Seeding the list with the start position means updateTunnelLoop can always read a last
        // element.
        loopData.checkpoints.add(new TunnelCheckpoint(
            player.position(), 
            player.getYRot(), 
            player.getXRot()
        ));
        
        activeTunnelLoops.put(player.getUUID(), loopData);
        
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, false));
        
        if (random.nextFloat() < 0.3f) {
            player.sendSystemMessage(Component.literal("§7Something feels... circular..."));
        }
        
        cyvavia.LOGGER.debug("Started tunnel loop for player {} at {}", 
            player.getName().getString(), player.position());
    }
    
    private static void updateTunnelLoop(ServerPlayer player, TunnelLoopData loopData) {
        Vec3 currentPos = player.position();
        Vec3 lastCheckpoint = loopData.checkpoints.get(loopData.checkpoints.size() - 1).position;
        
        double distance = currentPos.distanceTo(lastCheckpoint);
        // A checkpoint is recorded each time the player gets more than 15 blocks from the previous
        // one. A teleport is only tried on such a step once more than four checkpoints exist, with
        // a 50% chance.
        if (distance > 15) {
            loopData.checkpoints.add(new TunnelCheckpoint(
                currentPos, 
                player.getYRot(), 
                player.getXRot()
            ));
            
            if (loopData.checkpoints.size() > 4 && random.nextFloat() < 0.5f) {
                performTunnelLoop(player, loopData);
            }
        }
        
        // Escape is tested on every call, including right after a teleport.
        if (shouldEscapeLoop(player, loopData)) {
            endTunnelLoop(player, "§7The tunnel finally leads somewhere new...");
        }
    }
    
    private static void performTunnelLoop(ServerPlayer player, TunnelLoopData loopData) {
        loopData.loopCount++;
        
        // Because there are at least five checkpoints here, this picks index 0, 1 or 2, one of the
        // three oldest points.
        int targetIndex = random.nextInt(Math.min(3, loopData.checkpoints.size()));
        TunnelCheckpoint targetCheckpoint = loopData.checkpoints.get(targetIndex);
        
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 1, false, false));
        
        player.teleportTo(
            player.serverLevel(),
            targetCheckpoint.position.x,
            targetCheckpoint.position.y,
            targetCheckpoint.position.z,
            targetCheckpoint.yRot,
            targetCheckpoint.xRot
        );
        
        // Checkpoints after the target are dropped, so the target becomes the last checkpoint and
        // later distances are measured from it. Copying detaches the list from the subList view.
        loopData.checkpoints = new ArrayList<>(
            loopData.checkpoints.subList(0, targetIndex + 1)
        );
        
        // Block changes happen around the destination, because the teleport has already happened.
        applyLoopChanges(player, loopData.loopCount);
        
        if (random.nextFloat() < 0.4f) {
            String message = getLoopMessage(loopData.loopCount);
            if (message != null) {
                player.sendSystemMessage(Component.literal(message));
            }
        }
        
        if (loopData.loopCount > 2 && random.nextFloat() < 0.3f) {
            HallucinationManager.checkAndPlayHallucination(player);
        }
    }
    
    private static void applyLoopChanges(ServerPlayer player, int loopCount) {
        BlockPos pos = player.blockPosition();
        ServerLevel level = player.serverLevel();
        
        int changeRadius = 10;
        // Loop 3 tries 6 positions, with X and Z offsets from -10 to 9 and Y from -3 to 2. Only
        // stone, torches, and air after the third loop can change, each with its own chance. Flag
        // 3 updates neighbours and notifies clients.
        int changes = loopCount * 2;
        
        for (int i = 0; i < changes; i++) {
            int x = pos.getX() + random.nextInt(changeRadius * 2) - changeRadius;
            int y = pos.getY() + random.nextInt(6) - 3;
            int z = pos.getZ() + random.nextInt(changeRadius * 2) - changeRadius;
            
            BlockPos changePos = new BlockPos(x, y, z);
            BlockState currentState = level.getBlockState(changePos);
            
            if (currentState.is(Blocks.STONE)) {
                if (random.nextFloat() < 0.3f) {
                    level.setBlock(changePos, Blocks.COBBLESTONE.defaultBlockState(), 3);
                }
            } else if (currentState.is(Blocks.TORCH) || currentState.is(Blocks.WALL_TORCH)) {
                if (random.nextFloat() < 0.2f) {
                    level.setBlock(changePos, Blocks.AIR.defaultBlockState(), 3);
                }
            } else if (currentState.isAir() && loopCount > 3 && random.nextFloat() < 0.1f) {
                level.setBlock(changePos, Blocks.COBWEB.defaultBlockState(), 3);
            }
        }
    }
    
    private static boolean shouldEscapeLoop(ServerPlayer player, TunnelLoopData loopData) {
        if (loopData.loopCount >= loopData.maxLoops) {
            return true;
        }
        
        // Swinging while holding any item breaks the loop at once.
        if (player.swinging && !player.getMainHandItem().isEmpty()) {
            return true;
        }
        
        // Moving while looking backwards long enough breaks the loop
        Vec3 lookVec = player.getLookAngle();
        Vec3 moveVec = player.getDeltaMovement();
        // A dot product below -0.7 means the player is moving more than about 134 degrees away
        // from where they look. More than 100 such calls in a row break the loop, and any other
        // call resets the count.
        if (moveVec.length() > 0.01 && lookVec.dot(moveVec.normalize()) < -0.7) {
            loopData.backwardsLookTime++;
            if (loopData.backwardsLookTime > 100) {
                return true;
            }
        } else {
            loopData.backwardsLookTime = 0;
        }
        
        return false;
    }
    
    private static void endTunnelLoop(ServerPlayer player, String message) {
        // The map entry is removed even when the message is null, and Darkness is cleared whatever
        // applied it.
        activeTunnelLoops.remove(player.getUUID());
        
        if (message != null) {
            player.sendSystemMessage(Component.literal(message));
        }
        
        player.removeEffect(MobEffects.DARKNESS);
    }
    
    private static String getLoopMessage(int loopCount) {
        // Only called after loopCount has been incremented, so case 1 is the first teleport, and
        // counts above 6 share the default line.
        switch (loopCount) {
            case 1: return "§7Haven't you been here before?";
            case 2: return "§7This tunnel seems familiar...";
            case 3: return "§7The walls are closing in...";
            case 4: return "§7You're going in circles...";
            case 5: return "§7There is no escape...";
            case 6: return "§7The darkness is eternal...";
            default: return "§7Round and round and round...";
        }
    }
    
    public static void cleanupDisconnectedPlayers() {
        activeTunnelLoops.entrySet().removeIf(entry -> {
            return true;
        });
    }
}
