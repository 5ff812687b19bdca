package com.cyvavia.mixin;

import com.cyvavia.Config;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.PrimaryLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PrimaryLevelData.class)
public class PrimaryLevelDataMixin {

    /**
     * Force Survival mode for ALL existing and new worlds
     * This ensures the mode never changes even if the save file is modified
     */
    @Inject(
        method = "getGameType",
        at = @At("RETURN"),
        cancellable = true
    )
    private void forceGameTypeSurvival(CallbackInfoReturnable<GameType> cir) {
        // Only the returned value is replaced. The stored save data keeps its original mode, which
        // comes back once horror is disabled.
        if (Config.isHorrorEnabled() && cir.getReturnValue() != GameType.SURVIVAL) {
            cir.setReturnValue(GameType.SURVIVAL);
        }
    }

    /**
     * Force Hard difficulty for ALL existing and new worlds
     * This ensures the difficulty never changes even if the save file is modified
     */
    @Inject(
        method = "getDifficulty",
        at = @At("RETURN"),
        cancellable = true
    )
    private void forceDifficultyHard(CallbackInfoReturnable<Difficulty> cir) {
        // This works the same way as game type: stored difficulty is left alone and only reads are
        // forced to Hard.
        if (Config.isHorrorEnabled() && cir.getReturnValue() != Difficulty.HARD) {
            cir.setReturnValue(Difficulty.HARD);
        }
    }
}
