// Stand-in for Minecraft's AbstractClientPlayer: a player as the client knows it, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /**
     * Always the UUID's default skin here.
     */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(getUUID());
    }
}
