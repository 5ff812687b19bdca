// Stand-in for Minecraft's PlayerInfo: a player's entry in the tab list (profile, skin).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public PlayerSkin getSkin() {
        // Offline players wear the default skin their id picks
        return DefaultPlayerSkin.get(profile.getId());
    }
}
