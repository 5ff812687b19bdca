package com.cyvavia.mixin;

import com.cyvavia.Config;

import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public class ServerPlayerGameModeMixin {

    /**
     * Force game mode check to always return Survival
     */
    @Inject(
        method = "getGameModeForPlayer",
        at = @At("RETURN"),
        cancellable = true
    )
    private void forceGameModeSurvival(CallbackInfoReturnable<GameType> cir) {
        // Every read of the player's mode reports Survival, whatever mode the field actually
        // holds.
        if (Config.isHorrorEnabled() && cir.getReturnValue() != GameType.SURVIVAL) {
            cir.setReturnValue(GameType.SURVIVAL);
        }
    }

    /**
     * Prevent any game mode changes - lock to Survival only
     */
    @Inject(
        method = "changeGameModeForPlayer",
        at = @At("HEAD"),
        cancellable = true
    )
    private void preventGameModeChange(GameType newGameMode, CallbackInfoReturnable<Boolean> cir) {
        // Requests for any other mode are refused before vanilla runs. Returning false reports
        // that nothing changed.
        if (Config.isHorrorEnabled() && newGameMode != GameType.SURVIVAL) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Prevent game mode from being set to anything other than Survival
     */
    @Inject(
        method = "setGameModeForPlayer",
        at = @At("HEAD"),
        cancellable = true
    )
    private void forceSetGameModeSurvival(GameType gameMode, GameType previousGameMode, CallbackInfo ci) {
        // Cancelling at HEAD leaves the current mode fields unchanged rather than rewriting them
        // to Survival.
        if (Config.isHorrorEnabled() && gameMode != GameType.SURVIVAL) {
            // Cancel the mode change - Survival is the only option
            ci.cancel();
        }
    }
}
