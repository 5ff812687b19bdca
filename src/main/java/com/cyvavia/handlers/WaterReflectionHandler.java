package com.cyvavia.handlers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvavia.client.ClientHorrorProgressData;
import com.cyvavia.entity.FlatOneEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Handles water reflection rendering for Flat Ones.
 * Their reflections show in nearby water sources, and in later phases phantom reflections appear.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class WaterReflectionHandler {

    private static final int REFLECTION_RANGE = 10; // Horizontal range to search for water
    private static final float BASE_REFLECTION_ALPHA = 0.3f;
    private static final float WAVE_AMPLITUDE = 0.02f;
    private static final float WAVE_FREQUENCY = 2.0f;
    private static final float REFLECTION_DELAY = 0.5f;
    
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // This event fires once per stage each frame. Drawing only in the after-translucent stage
        // puts the quads after water has been drawn and emits them once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        
        int currentPhase = ClientHorrorProgressData.getPhase();
        if (currentPhase < 1) return; // No water reflections in phase 0
        
        // Get entities within render distance
        Vec3 playerPos = mc.player.position();
        // The render distance option is in chunks, so times 16 gives blocks. At 12 chunks the box
        // reaches 192 blocks from the player on every axis, vertical included.
        double renderDistance = mc.options.renderDistance().get() * 16;
        List<FlatOneEntity> flatOnes = mc.level.getEntitiesOfClass(FlatOneEntity.class,
            new net.minecraft.world.phys.AABB(
                playerPos.subtract(renderDistance, renderDistance, renderDistance),
                playerPos.add(renderDistance, renderDistance, renderDistance)
            ));
        
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        
        // If no Flat Ones nearby but we're in phase 2+, randomly render phantom reflections
        if (flatOnes.isEmpty()) {
            // Phantoms are only tried when the box holds no Flat One, so real reflections and
            // phantoms never share a frame.
            if (currentPhase >= 2) {
                // Phase 2: Phantom reflections - see things that aren't there
                if (Math.random() < 0.05 && isPlayerLookingAtWater(mc)) { // 5% chance per frame
                    renderPhantomReflection(poseStack, bufferSource, partialTick);
                }
                // Draws the queued quads now, while still inside this stage.
                bufferSource.endBatch();
            }
            return;
        }
        
        // Check each Flat One for water reflections
        for (FlatOneEntity flatOne : flatOnes) {
            BlockPos entityPos = flatOne.blockPosition();
            
            // Check if there's water nearby
            BlockPos waterPos = findNearbyWaterSurface(mc.level, entityPos);
            
            // A Flat One with no exposed water source in range gets no reflection.
            if (waterPos != null) {
                // Render reflection
                renderReflection(flatOne, waterPos, poseStack, bufferSource, partialTick);
            }
        }
        
        bufferSource.endBatch();
    }
    
    /**
     * Find water surface nearby that could reflect
     */
    private static BlockPos findNearbyWaterSurface(Level level, BlockPos entityPos) {
        // Check area around entity for water
        for (int x = -REFLECTION_RANGE; x <= REFLECTION_RANGE; x++) {
            // This scans up to 21 x 21 x 11 = 4851 blocks per Flat One per frame. It returns the
            // first hit in x, z, y order, which need not be the nearest one.
            for (int z = -REFLECTION_RANGE; z <= REFLECTION_RANGE; z++) {
                for (int y = -5; y <= 5; y++) { // Check from 5 blocks down to 5 blocks up
                    BlockPos checkPos = entityPos.offset(x, y, z);
                    BlockState state = level.getBlockState(checkPos);
                    FluidState fluid = state.getFluidState();
                    
                    // Only source blocks count; flowing water is passed over.
                    if (fluid.is(FluidTags.WATER) && fluid.isSource()) {
                        // Check if there's air above the water
                        BlockPos above = checkPos.above();
                        // Requiring air above keeps only the top block of a water column; a source
                        // under a block or under more water is skipped.
                        if (level.getBlockState(above).isAir()) {
                            return checkPos;
                        }
                    }
                }
            }
        }
        // The caller draws nothing for this Flat One when no exposed source lies in range.
        return null;
    }
    
    /**
     * Render the Flat One's reflection on the water surface
     */
    private static void renderReflection(FlatOneEntity entity, BlockPos waterPos, PoseStack poseStack,
                                       MultiBufferSource bufferSource, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.world.phys.Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        // The surface is the top face of the water block.
        double waterSurfaceY = waterPos.getY() + 1.0;
        
        // Calculate reflection position - mirrored below water surface
        double entityY = entity.getY();
        // Feet at 66 over a surface at 65 give 64. A Flat One below the surface, or less than 0.1
        // above it, fails the check below and is not drawn.
        double reflectionY = waterSurfaceY - (entityY - waterSurfaceY); // Mirror below water
        
        // Only render if reflection is below water surface
        if (reflectionY > waterSurfaceY - 0.1) return;
        
        // Interpolated position
        double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        // Only X and Z are interpolated between ticks; the mirrored Y uses the current tick
        // position.
        double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        
        // Water ripple effect on reflection position
        double rippleX = Math.sin(System.currentTimeMillis() * 0.0001) * 0.5;
        // Moves the reflection around a circle of radius 0.5 blocks centred on the Flat One. One
        // lap takes about 63 seconds (2π / 0.0001 per ms).
        double rippleZ = Math.cos(System.currentTimeMillis() * 0.0001) * 0.5;
        
        // Positions are made relative to the camera.
        double renderX = x + rippleX - cameraPos.x;
        double renderY = reflectionY - cameraPos.y;
        double renderZ = z + rippleZ - cameraPos.z;
        
        // Calculate wave distortion
        float waveTime = (System.currentTimeMillis() % 10000) / 1000.0f;
        // The modulo keeps waveTime between 0 and 10 so float precision holds. Adding x * 0.5
        // shifts the phase with position, and the offset never exceeds 0.02 blocks.
        float waveOffsetX = Mth.sin(waveTime * WAVE_FREQUENCY + (float)x * 0.5f) * WAVE_AMPLITUDE;
        float waveOffsetZ = Mth.cos(waveTime * WAVE_FREQUENCY + (float)z * 0.5f) * WAVE_AMPLITUDE;
        
        renderX += waveOffsetX;
        renderZ += waveOffsetZ;
        
        // The popPose below must match this push so the shared stack is left as the event handed
        // it over.
        poseStack.pushPose();
        // With the flip that follows, local y from -2 to 0 maps to reflectionY + 2 down to
        // reflectionY. The quad stands on the mirrored point with the texture's top row (v = 0) at
        // the bottom.
        poseStack.translate(renderX, renderY, renderZ);
        
        // Flip vertically for reflection
        poseStack.scale(1.0f, -1.0f, 1.0f);
        
        // Rotate based on the direction from the camera
        float angle = (float) Mth.atan2(renderZ, renderX);
        // The angle is the heading from camera to reflection in the XZ plane. Rotating by π/2
        // minus it turns the quad's +Z normal onto that heading, so the quad stays square to the
        // horizontal line of sight.
        poseStack.mulPose(Axis.YP.rotation(-angle + (float)(Math.PI / 2)));
        
        // Render reflection with blue-ish tint
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
            "cyvavia", "textures/entity/flat_one.png");
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityTranslucent(texture));
        Matrix4f matrix = poseStack.last().pose();
        
        // Calculate reflection alpha based on horizontal distance to the camera
        float distanceToCamera = (float) Math.sqrt(renderX * renderX + renderZ * renderZ);
        // This fade uses horizontal distance only: full at the camera, half at 10 blocks, gone
        // from 20 blocks out.
        float distanceFade = 1.0f - Mth.clamp(distanceToCamera / 20.0f, 0.0f, 1.0f);
        
        // Phase affects reflection intensity
        int currentPhase = ClientHorrorProgressData.getPhase();
        // Phase 3 gives 1.6, so at 10 blocks alpha is 0.3 × 0.5 × 1.6 = 0.24.
        float phaseMultiplier = 1.0f + (currentPhase * 0.2f);
        float reflectionAlpha = BASE_REFLECTION_ALPHA * distanceFade * phaseMultiplier;
        // The 0.7 cap only bites close to the camera in high phases; phase 7 at distance 0 would
        // give 0.72.
        reflectionAlpha = Mth.clamp(reflectionAlpha, 0.0f, 0.7f);
        
        // Bluish tint for water effect
        float red = 0.7f;
        float green = 0.8f;
        float blue = 1.0f;
        
        // Render the reflection
        float halfWidth = 1.0f;
        float height = 2.0f;
        
        // There are four vertices per quad, counter-clockwise from bottom-left in local space.
        // Light 0xF000F0 is full block and sky light, so world lighting does not dim the
        // reflection.
        buffer.addVertex(matrix, -halfWidth, -height, 0.0f)
            .setColor(red, green, blue, reflectionAlpha)
            .setUv(0.0f, 1.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0f, 0.0f, 1.0f);
            
        buffer.addVertex(matrix, halfWidth, -height, 0.0f)
            .setColor(red, green, blue, reflectionAlpha)
            .setUv(1.0f, 1.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0f, 0.0f, 1.0f);
            
        buffer.addVertex(matrix, halfWidth, 0.0f, 0.0f)
            .setColor(red, green, blue, reflectionAlpha)
            .setUv(1.0f, 0.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0f, 0.0f, 1.0f);
            
        buffer.addVertex(matrix, -halfWidth, 0.0f, 0.0f)
            .setColor(red, green, blue, reflectionAlpha)
            .setUv(0.0f, 0.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0f, 0.0f, 1.0f);
        
        poseStack.popPose();
    }
    
    /**
     * Check if player is looking at water
     */
    private static boolean isPlayerLookingAtWater(Minecraft mc) {
        if (mc.player == null || mc.level == null) return false;
        
        // Step along the look direction from the player's eye position
        Vec3 eyePos = mc.player.getEyePosition();
        Vec3 lookVec = mc.player.getLookAngle();
        
        // Check up to 20 blocks away
        for (int i = 1; i <= 20; i++) {
            // This samples one point per block along the look vector for 20 blocks. Any water
            // counts, flowing included, unlike the source-only search used for real reflections.
            Vec3 checkPos = eyePos.add(lookVec.scale(i));
            BlockPos blockPos = BlockPos.containing(checkPos);
            BlockState state = mc.level.getBlockState(blockPos);
            
            if (state.getFluidState().is(FluidTags.WATER)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Render phantom reflection - something that isn't there
     */
    private static void renderPhantomReflection(PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        
        // Find water in player's view
        Vec3 eyePos = mc.player.getEyePosition();
        Vec3 lookVec = mc.player.getLookAngle();
        BlockPos waterPos = null;
        
        // Find water surface
        for (int i = 1; i <= 20; i++) {
            // This is the same 20-step scan as isPlayerLookingAtWater, so it finds the water that
            // check just saw and keeps the first hit.
            Vec3 checkPos = eyePos.add(lookVec.scale(i));
            BlockPos blockPos = BlockPos.containing(checkPos);
            BlockState state = mc.level.getBlockState(blockPos);
            
            if (state.getFluidState().is(FluidTags.WATER)) {
                waterPos = blockPos;
                break;
            }
        }
        
        if (waterPos == null) return;
        
        // Render a phantom Flat One in the reflection at a random spot near the water
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        double waterSurfaceY = waterPos.getY() + 1.0;
        
        // Phantom position is independent of any real entity
        double phantomX = waterPos.getX() + (Math.random() - 0.5) * 10;
        // A fresh point within ±5 blocks of the water block's corner on X and Z is picked every
        // frame, so a phantom rarely shows twice in one place.
        double phantomZ = waterPos.getZ() + (Math.random() - 0.5) * 10;
        double reflectionY = waterSurfaceY - 2.0; // Always below water
        
        double renderX = phantomX - cameraPos.x;
        double renderY = reflectionY - cameraPos.y;
        double renderZ = phantomZ - cameraPos.z;
        
        poseStack.pushPose();
        // After the flip the quad spans from two blocks below the surface top up to the surface.
        poseStack.translate(renderX, renderY, renderZ);
        poseStack.scale(1.0f, -1.0f, 1.0f);
        
        // Rotate based on the direction from the camera
        float angle = (float) Mth.atan2(renderZ, renderX);
        poseStack.mulPose(Axis.YP.rotation(-angle + (float)(Math.PI / 2)));
        
        // Render with very faint alpha
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
            "cyvavia", "textures/entity/flat_one.png");
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityTranslucent(texture));
        Matrix4f matrix = poseStack.last().pose();
        
        // Very faint phantom
        float phantomAlpha = 0.15f;
        // Unlike real reflections, the phantom has a fixed alpha with no distance or phase
        // scaling, and a darker tint.
        float red = 0.5f;
        float green = 0.6f;
        float blue = 0.8f;
        
        float halfWidth = 1.0f;
        float height = 2.0f;
        
        // This uses the same vertex layout and full-bright lighting as renderReflection.
        buffer.addVertex(matrix, -halfWidth, -height, 0.0f)
            .setColor(red, green, blue, phantomAlpha)
            .setUv(0.0f, 1.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0f, 0.0f, 1.0f);
            
        buffer.addVertex(matrix, halfWidth, -height, 0.0f)
            .setColor(red, green, blue, phantomAlpha)
            .setUv(1.0f, 1.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0f, 0.0f, 1.0f);
            
        buffer.addVertex(matrix, halfWidth, 0.0f, 0.0f)
            .setColor(red, green, blue, phantomAlpha)
            .setUv(1.0f, 0.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0f, 0.0f, 1.0f);
            
        buffer.addVertex(matrix, -halfWidth, 0.0f, 0.0f)
            .setColor(red, green, blue, phantomAlpha)
            .setUv(0.0f, 0.0f)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0xF000F0)
            .setNormal(0.0f, 0.0f, 1.0f);
        
        poseStack.popPose();
    }
}
