// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skins used when a player has none of their own.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final PlayerSkin STEVE = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));
    private static final PlayerSkin ALEX = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"));

    public static ResourceLocation getDefaultTexture() {
        return STEVE.texture();
    }

    public static PlayerSkin get(UUID uuid) {
        return (uuid.hashCode() & 1) == 1 ? ALEX : STEVE;
    }
}
