package com.cyvavia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvavia.entity.DoppelgangerEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Renderer for Doppelganger entities.
 * Uses the target player's skin to create a disturbing mirror effect.
 */
public class DoppelgangerRenderer
        extends HumanoidMobRenderer<DoppelgangerEntity, PlayerModel<DoppelgangerEntity>> {

    /** Cache for player skins to avoid repeated lookups */
    private static final Map<String, ResourceLocation> SKIN_CACHE = new ConcurrentHashMap<>();

    /** Default skin fallback */
    private static final ResourceLocation FALLBACK_SKIN = DefaultPlayerSkin.getDefaultTexture();

    /**
     * The model is built with wide arms (false) whatever skin is used; the 0.5 is the shadow
     * radius.
     */
    public DoppelgangerRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);

        // Add armor layer (doppelgangers can show player's armor)
        this.addLayer(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()
        ));
    }

    @Override
    @Nonnull
    public ResourceLocation getTextureLocation(@Nonnull DoppelgangerEntity entity) {
        // The cache is keyed by this name, so two doppelgangers with the same target share one
        // skin entry.
        String playerName = entity.getTargetPlayerName();

        // An empty target name never reaches the cache or the lookups.
        if (playerName.isEmpty()) {
            return FALLBACK_SKIN;
        }

        // Check cache first
        ResourceLocation cachedSkin = SKIN_CACHE.get(playerName);
        // Only successful lookups are stored, so a cached entry is never the fallback skin.
        if (cachedSkin != null) {
            return cachedSkin;
        }

        // Try to get skin from player info
        PlayerInfo playerInfo = getPlayerInfo(playerName);

        if (playerInfo != null) {
            PlayerSkin playerSkin = playerInfo.getSkin();
            ResourceLocation skinLocation = playerSkin.texture();
            // Entries stay in the static map for every instance until clearSkinCache is called, so
            // a skin that changes later is not picked up before then.
            SKIN_CACHE.put(playerName, skinLocation);
            return skinLocation;
        }

        // Try to get from connected players
        ResourceLocation playerSkin = getConnectedPlayerSkin(playerName);
        // The world's player list is the second source, checked only when the connection has no
        // entry for the name.
        if (playerSkin != null) {
            SKIN_CACHE.put(playerName, playerSkin);
            return playerSkin;
        }

        // The fallback is not cached, so an unresolved name is looked up again on every call until
        // the player appears.
        return FALLBACK_SKIN;
    }

    /**
     * Get PlayerInfo for a player name from the tab list.
     */
    @Nullable
    private PlayerInfo getPlayerInfo(String playerName) {
        // There is no connection while not in a world; null then sends the caller on to the next
        // source.
        if (Minecraft.getInstance().getConnection() != null) {
            return Minecraft.getInstance().getConnection().getPlayerInfo(playerName);
        }
        return null;
    }

    /**
     * Try to get skin from a connected player entity.
     */
    @Nullable
    private ResourceLocation getConnectedPlayerSkin(String playerName) {
        if (Minecraft.getInstance().level != null) {
            for (Player player : Minecraft.getInstance().level.players()) {
                // The name must match exactly, case included, and only client-side player entities
                // carry a skin to read.
                if (player.getName().getString().equals(playerName) && player instanceof AbstractClientPlayer clientPlayer) {
                    return clientPlayer.getSkin().texture();
                }
            }
        }
        return null;
    }

    @Override
    public void render(@Nonnull DoppelgangerEntity entity, float entityYaw, float partialTicks,
                       @Nonnull PoseStack poseStack, @Nonnull MultiBufferSource buffer, int packedLight) {
        // Everything pushed below wraps super.render, including the armor layer; the pop gives the
        // caller its stack back unchanged.
        poseStack.pushPose();

        // Apply some disturbing modifications
        applyDoppelgangerEffects(entity, poseStack, partialTicks);

        // Slightly darker render for the "wrong" feeling
        int darkenedLight = (packedLight & 0xFFFF0000) | Math.max(0, (packedLight & 0xFFFF) - 48);

        // Block light sits in the low 16 bits and is cut by 48, three light levels, clamped at 0:
        // 240 becomes 192. Sky light in the high bits is kept.
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, darkenedLight);

        poseStack.popPose();
    }

    /**
     * Apply visual effects to make the doppelganger feel wrong.
     */
    private void applyDoppelgangerEffects(@Nonnull DoppelgangerEntity entity, @Nonnull PoseStack poseStack,
                                           float partialTicks) {
        // Slight scale variation - some would say "wrong" proportions
        float scale = 0.98f + (float) Math.sin(entity.tickCount * 0.01f) * 0.01f;
        // tickCount * 0.01 gives a slow swing between 0.97 and 0.99, about 628 ticks per cycle,
        // stepping once per tick.
        poseStack.scale(scale, scale, scale);

        // Slight position jitter when close to player
        if (entity.getTargetPlayer() != null) {
            double distance = entity.distanceTo(entity.getTargetPlayer());
            // Inside 20 blocks it shifts up to ±0.005 on X and Z together, so the jitter runs
            // along a diagonal.
            if (distance < 20) {
                float jitter = (float) (Math.sin(entity.tickCount * 0.3f) * 0.005f);
                poseStack.translate(jitter, 0, jitter);
            }
        }
    }

    @Override
    protected void setupRotations(@Nonnull DoppelgangerEntity entity, @Nonnull PoseStack poseStack,
                                  float rotationY, float rotationX, float partialTicks, float scale) {
        super.setupRotations(entity, poseStack, rotationY, rotationX, partialTicks, scale);

        // Slight uncanny "sliding" when crouching
        if (entity.isDoppelgangerCrouching()) {
            // This lift is added after the base rotations, so it moves along the body's rotated up
            // axis.
            poseStack.translate(0, 0.25f, 0);
        }
    }

    @Override
    protected void scale(@Nonnull DoppelgangerEntity entity, @Nonnull PoseStack poseStack, float partialTickTime) {
        super.scale(entity, poseStack, partialTickTime);

        // Shrinks slightly as it gets closer to the target (unnatural perspective)
        if (entity.getTargetPlayer() != null) {
            double distance = entity.distanceTo(entity.getTargetPlayer());
            if (distance < 10) {
                // The shrink is 0.85 at contact, 0.925 at 5 blocks and 1.0 at 10 blocks, so it
                // meets the normal size at the edge of the range.
                float proximityScale = (float) (0.85 + (distance / 10.0) * 0.15);
                poseStack.scale(proximityScale, proximityScale, proximityScale);
            }
        }
    }

    @Override
    protected boolean shouldShowName(@Nonnull DoppelgangerEntity entity) {
        // Show the player's name - the doppelganger has their skin and "identity"
        return true;
    }

    @Override
    protected void renderNameTag(@Nonnull DoppelgangerEntity entity, @Nonnull net.minecraft.network.chat.Component displayName,
                                  @Nonnull PoseStack poseStack, @Nonnull MultiBufferSource buffer, int packedLight,
                                  float partialTicks) {
        // Get the player's name
        String playerName = entity.getTargetPlayerName();
        // shouldShowName is always true, so this check alone hides the tag when there is no target
        // name.
        if (playerName.isEmpty()) {
            return; // No name to show
        }

        // Occasionally corrupt the name for horror effect
        if (entity.getRandom().nextFloat() < 0.1f) {
            // The roll happens on every name-tag draw, so about one frame in ten shows a different
            // corrupted letter.
            playerName = corruptName(playerName, entity.getRandom());
        }

        // The push and pop keep the wobble from reaching whatever is drawn after the tag.
        poseStack.pushPose();

        // Add slight wobble to the nametag
        float wobbleX = (entity.getRandom().nextFloat() - 0.5f) * 0.02f;
        float wobbleY = (entity.getRandom().nextFloat() - 0.5f) * 0.02f;
        // Each axis moves by up to ±0.01, re-rolled on every draw.
        poseStack.translate(wobbleX, wobbleY, 0);

        // Create a component with the player's name
        net.minecraft.network.chat.Component corruptedName = net.minecraft.network.chat.Component.literal(playerName);

        // Render the name tag with the player's name
        super.renderNameTag(entity, corruptedName, poseStack, buffer, packedLight, partialTicks);

        poseStack.popPose();
    }

    /**
     * Corrupt a name for horror effect.
     * Replaces letters with similar-looking unicode characters.
     */
    @Nonnull
    private String corruptName(@Nonnull String originalName, @Nonnull RandomSource random) {
        // Names of zero or one character come back unchanged.
        if (originalName.length() <= 1) {
            return originalName;
        }

        // Corrupt one random character with a similar-looking one
        StringBuilder corrupted = new StringBuilder(originalName);
        int corruptIndex = random.nextInt(originalName.length());

        // Replace with similar-looking characters
        char[] corruptChars = {'\u012f', '\u0268', '\u0269', '\u0142', '\u0167', '\u0253', '\u018c', '\u0256', '\u01e5', '\u0127'};
        // Exactly one position is replaced with one of the ten characters; the name keeps its
        // length.
        corrupted.setCharAt(corruptIndex, corruptChars[random.nextInt(corruptChars.length)]);

        return corrupted.toString();
    }

    @Override
    @Nullable
    protected RenderType getRenderType(@Nonnull DoppelgangerEntity entity, boolean bodyVisible,
                                        boolean translucent, boolean glowing) {
        // Both visible paths draw with the translucent type; null draws no body at all when the
        // entity is neither visible nor translucent.
        ResourceLocation texture = getTextureLocation(entity);

        if (translucent) {
            // Slight transparency for ethereal effect
            return RenderType.entityTranslucent(texture);
        } else if (bodyVisible) {
            return RenderType.entityTranslucent(texture);
        } else {
            return null;
        }
    }

    @Override
    @Nonnull
    public PlayerModel<DoppelgangerEntity> getModel() {
        // This runs on every getModel call, so any part hidden earlier is visible again
        // afterwards.
        PlayerModel<DoppelgangerEntity> model = super.getModel();

        // Always show all parts
        model.setAllVisible(true);

        // Show the hat layer too
        model.hat.visible = true;
        model.jacket.visible = true;
        model.leftPants.visible = true;
        model.rightPants.visible = true;
        model.leftSleeve.visible = true;
        model.rightSleeve.visible = true;

        return model;
    }

    /**
     * Invalidate the skin cache for all players.
     * Useful if skins change.
     */
    public static void clearSkinCache() {
        // This is the only way entries leave the static cache.
        SKIN_CACHE.clear();
    }
}
