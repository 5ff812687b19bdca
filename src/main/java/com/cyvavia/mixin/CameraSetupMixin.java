/*
 * Shifts the vanilla camera after Camera.setup finishes, pulling it back along the viewed entity's
 * look direction by the handler's current distortion and lifting it by a tenth of that amount.
 */
package com.cyvavia.mixin;

import com.cyvavia.client.CameraDistortionHandler;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraSetupMixin {

    @Shadow
    private Vec3 position;

    @Shadow
    private Entity entity;

    @Shadow
    protected abstract void setPosition(Vec3 pos);

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    @Inject(method = "setup", at = @At("TAIL"))
    private void onCameraSetup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick, CallbackInfo ci) {
        // Nothing changes for a missing entity or a detached camera, so only attached views are
        // moved.
        if (entity == null || detached) return;

        float distortion = CameraDistortionHandler.getCurrentDistortion();
        if (distortion > 0) {

            Vec3 lookVec = entity.getLookAngle();

            // With distortion 3 and a look vector of (0, 0, 1), the total offset after the lift
            // below is (0, 0.3, -3).
            Vec3 pullBackVec = lookVec.scale(-distortion);

            Vec3 newPos = this.position.add(pullBackVec);

            newPos = newPos.add(0, distortion * 0.1, 0);

            this.setPosition(newPos);
        }
    }
}
