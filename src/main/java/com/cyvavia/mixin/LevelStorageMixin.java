/*
 * When the horror setting is on, rewrites the game mode and difficulty values passed to calls
 * inside the level storage source. Every non-null game mode becomes Survival and every non-null
 * difficulty becomes Hard.
 */
package com.cyvavia.mixin;

import com.cyvavia.Config;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(LevelStorageSource.class)
public class LevelStorageMixin {

    /**
     * Force Survival mode on game type arguments passed in level storage
     */
    @ModifyArg(
        method = "*",
        at = @At(value = "INVOKE", target = "desc=/^\\(Lnet\\/minecraft\\/world\\/level\\/GameType;/"),
        index = 0
    )
    private GameType forceGameType(GameType gameType) {
        // method "*" and the descriptor regex match every call in this class whose first parameter
        // is a GameType, and index 0 selects that argument. Null is passed through unchanged.
        if (Config.isHorrorEnabled() && gameType != null && gameType != GameType.SURVIVAL) {
            return GameType.SURVIVAL;
        }
        return gameType;
    }

    /**
     * Force Hard difficulty on difficulty arguments passed in level storage
     */
    @ModifyArg(
        method = "*",
        at = @At(value = "INVOKE", target = "desc=/^\\(Lnet\\/minecraft\\/world\\/Difficulty;/"),
        index = 0
    )
    private Difficulty forceDifficulty(Difficulty difficulty) {
        // Matches calls the same way as above, here for calls whose first parameter is a
        // Difficulty.
        if (Config.isHorrorEnabled() && difficulty != null && difficulty != Difficulty.HARD) {
            return Difficulty.HARD;
        }
        return difficulty;
    }
}
