/*
 * Hooks the server player's entry into and exit from a bed, so the dream layer manager is told
 * when a player starts and stops sleeping.
 */
package com.cyvavia.mixin;

import com.mojang.datafixers.util.Either;
import com.cyvavia.system.DreamLayerManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Detect when players sleep to trigger Dream Layer events
 */
@Mixin(ServerPlayer.class)
public abstract class PlayerSleepMixin {

    /**
     * Called when player starts sleeping in bed
     */
    @Inject(method = "startSleepInBed", at = @At("HEAD"))
    private void onPlayerStartSleep(BlockPos pos, CallbackInfoReturnable<Either<Player.BedSleepingProblem, Unit>> cir) {
        // The double cast is needed because the compiler sees this mixin class, not ServerPlayer,
        // while at runtime the code runs inside a ServerPlayer.
        ServerPlayer player = (ServerPlayer) (Object) this;

        // Runs at HEAD, before vanilla checks whether sleeping is allowed, so the manager is
        // notified even for attempts that then fail. Creative players are skipped.
        if (!player.level().isClientSide() && !player.isCreative()) {
            DreamLayerManager.getInstance().onPlayerSleep(player, pos);
        }
    }

    /**
     * Called when player stops sleeping in bed
     */
    @Inject(method = "stopSleepInBed", at = @At("HEAD"))
    private void onPlayerWakeUp(boolean wakeImmediately, boolean updateSleepingPlayers, CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;

        // Unlike the sleep hook, this one does not filter out creative players, so the manager is
        // told of a creative player's wake-up even though their sleep was not reported.
        if (!player.level().isClientSide()) {
            DreamLayerManager.getInstance().onPlayerWakeUp(player);
        }
    }
}
