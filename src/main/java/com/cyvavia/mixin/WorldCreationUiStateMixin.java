/*
 * While the horror setting is on, the world creation screen's state reports Survival as its game
 * mode and Hard as its difficulty, whatever the player has selected.
 */
package com.cyvavia.mixin;

import com.cyvavia.Config;

import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldCreationUiState.class)
public class WorldCreationUiStateMixin {

    /**
     * Force Survival mode in world creation UI
     */
    @Inject(
        method = "getGameType",
        at = @At("RETURN"),
        cancellable = true
    )
    private void forceGameTypeSurvival(CallbackInfoReturnable<GameType> cir) {
        // The return value is replaced whenever the setting is on, without first comparing it to
        // the selected value. With the setting off, the selection is returned untouched.
        if (Config.isHorrorEnabled()) {
            cir.setReturnValue(GameType.SURVIVAL);
        }
    }

    /**
     * Force Hard difficulty in world creation UI
     */
    @Inject(
        method = "getDifficulty",
        at = @At("RETURN"),
        cancellable = true
    )
    private void forceDifficultyHard(CallbackInfoReturnable<Difficulty> cir) {
        // Applies the same unconditional override to difficulty.
        if (Config.isHorrorEnabled()) {
            cir.setReturnValue(Difficulty.HARD);
        }
    }
}
