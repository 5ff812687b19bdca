/*
 * Produces an occasional client-side horror effect: a camera pull-back amount that swells and
 * fades, plus a faint figure placed behind the player. tick runs its steps in a fixed order each
 * call: it may start an episode, then advances the distortion curve, then repositions the figure,
 * all through static state shared by every method. While the horror or camera distortion setting
 * is off, tick only shrinks the distortion. Other code reads the result through
 * getCurrentDistortion, isCurrentlyDistorting and getShadowFollowerData, and reset clears the
 * episode state.
 */
package com.cyvavia.client;

import com.cyvavia.Config;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CameraDistortionHandler {

    private static final Random random = new Random();

    private static float currentDistortion = 0.0f;
    private static float targetDistortion = 0.0f;
    /**
     * Game time of the last triggered episode, measured against a 6000-tick cooldown; reset sets
     * it to 0, so the cooldown then counts from world time 0.
     */
    private static long lastDistortionChange = 0;
    private static boolean isDistorting = false;
    private static int distortionDuration = 0;
    private static int distortionTimer = 0;

    private static boolean shadowFollowerVisible = false;
    private static Vec3 shadowFollowerPosition = Vec3.ZERO;
    private static float shadowFollowerAlpha = 0.0f;

    public static void tick() {
        if (!Config.isCameraDistortionEnabled() || !Config.isHorrorEnabled()) {
            if (currentDistortion > 0) {
                // Linear fade of 0.02 per tick clamped at 0, so a distortion of 3.0 is gone 150
                // ticks after the settings are turned off.
                currentDistortion = Math.max(0, currentDistortion - 0.02f);
            }
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;

        long gameTime = player.level().getGameTime();

        checkForDistortionTrigger(player, gameTime);
        updateCameraDistortion();
        updateShadowFollower(player);
    }

    private static void checkForDistortionTrigger(LocalPlayer player, long gameTime) {
        long timeSinceLastDistortion = gameTime - lastDistortionChange;
        long cooldown = 6000;

        if (timeSinceLastDistortion < cooldown) return;

        float chance = 0.002f;

        // After the cooldown, each call has a 0.2% chance, so roughly one in 500 eligible ticks
        // starts an episode; the cooldown clock only restarts when one actually starts.
        if (random.nextFloat() < chance && !isDistorting) {
            triggerCameraDistortion();
            lastDistortionChange = gameTime;
        }
    }

    private static void triggerCameraDistortion() {
        isDistorting = true;
        distortionDuration = 100 + random.nextInt(200);
        distortionTimer = 0;

        // Target pull-back is between 2.0 and just under 5.0; the figure appears in 60% of
        // episodes, starting fully transparent.
        targetDistortion = 2.0f + random.nextFloat() * 3.0f;

        if (random.nextFloat() < 0.6f) {
            shadowFollowerVisible = true;
            shadowFollowerAlpha = 0.0f;
        }
    }

    private static void updateCameraDistortion() {
        if (isDistorting) {
            distortionTimer++;

            float lerpSpeed = (float) Config.getCameraPullbackSpeed();

            // Three phases by fraction of duration: with 200 ticks, ticks 1 to 59 approach the
            // target at full speed, 60 to 140 drift on at a tenth of that while the figure gains
            // 0.01 alpha per tick up to 0.8, and after 140 the distortion eases out at half speed
            // while the figure loses 0.02 alpha per tick.
            if (distortionTimer < distortionDuration * 0.3f) {
                currentDistortion = lerp(currentDistortion, targetDistortion, lerpSpeed);

            } else if (distortionTimer > distortionDuration * 0.7f) {
                currentDistortion = lerp(currentDistortion, 0.0f, lerpSpeed * 0.5f);

                if (shadowFollowerVisible) {
                    shadowFollowerAlpha = Math.max(0.0f, shadowFollowerAlpha - 0.02f);
                    if (shadowFollowerAlpha <= 0.0f) {
                        shadowFollowerVisible = false;
                    }
                }

            } else {
                currentDistortion = lerp(currentDistortion, targetDistortion, lerpSpeed * 0.1f);

                if (shadowFollowerVisible) {
                    shadowFollowerAlpha = Math.min(0.8f, shadowFollowerAlpha + 0.01f);
                }
            }

            // On the final tick the episode ends and the figure is hidden, but currentDistortion
            // is not zeroed; the else branch below then shrinks it by 2% per tick.
            if (distortionTimer >= distortionDuration) {
                isDistorting = false;
                targetDistortion = 0.0f;
                shadowFollowerVisible = false;
                shadowFollowerAlpha = 0.0f;
            }
        } else {
            currentDistortion = lerp(currentDistortion, 0.0f, 0.02f);
        }
    }

    private static void updateShadowFollower(LocalPlayer player) {
        if (shadowFollowerVisible && shadowFollowerAlpha > 0) {

            Vec3 playerPos = player.position();
            Vec3 lookDirection = player.getLookAngle();

            Vec3 behindDirection = lookDirection.scale(-1).normalize();
            Vec3 sideDirection = behindDirection.cross(new Vec3(0, 1, 0)).normalize();

            // The figure sits 3 to 5 blocks opposite the look direction and up to 1 block to
            // either side, re-rolled every tick, so it shifts position each tick while visible.
            float distance = 3.0f + random.nextFloat() * 2.0f;
            float sideOffset = (random.nextFloat() - 0.5f) * 2.0f;

            shadowFollowerPosition = playerPos
                    .add(behindDirection.scale(distance))
                    .add(sideDirection.scale(sideOffset))
                    .add(0, 0.1, 0);
        }
    }

    public static void applyCameraDistortion(Camera camera, Entity entity, float partialTicks) {
        if (currentDistortion <= 0) return;

        if (entity instanceof LocalPlayer player) {

            Vec3 originalPos = camera.getPosition();

            Vec3 lookDirection = player.getLookAngle();

            Vec3 pullBackDirection = lookDirection.scale(-1).normalize();

            Vec3 distortedPos = originalPos.add(pullBackDirection.scale(currentDistortion));

            if (random.nextFloat() < 0.1f) {
                float jitterAmount = 0.05f;
                distortedPos = distortedPos.add(
                        (random.nextFloat() - 0.5f) * jitterAmount,
                        (random.nextFloat() - 0.5f) * jitterAmount,
                        (random.nextFloat() - 0.5f) * jitterAmount
                );
            }
        }
    }

    public static ShadowFollowerData getShadowFollowerData() {
        if (shadowFollowerVisible && shadowFollowerAlpha > 0) {
            return new ShadowFollowerData(shadowFollowerPosition, shadowFollowerAlpha);
        }
        // Null whenever the figure is hidden or fully transparent, so callers must check before
        // use.
        return null;
    }

    private static float lerp(float start, float end, float t) {
        // Moves t of the way from start to end: lerp(1.0, 4.0, 0.1) gives 1.3.
        return start + t * (end - start);
    }

    public static void reset() {
        currentDistortion = 0.0f;
        targetDistortion = 0.0f;
        isDistorting = false;
        shadowFollowerVisible = false;
        shadowFollowerAlpha = 0.0f;
        distortionTimer = 0;
        lastDistortionChange = 0;
    }

    public static class ShadowFollowerData {
        public final Vec3 position;
        public final float alpha;

        public ShadowFollowerData(Vec3 position, float alpha) {
            this.position = position;
            this.alpha = alpha;
        }
    }

    public static boolean isCurrentlyDistorting() {
        return isDistorting;
    }

    public static float getCurrentDistortion() {
        return currentDistortion;
    }
}
