// Stand-in for Minecraft's GameRenderer: the level part of each frame (camera, entities, stage events) and the record of what the frame drew.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance("position_color");

    private final Minecraft minecraft;
    private final RenderBuffers renderBuffers;
    private final Camera mainCamera = new Camera();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final List<String> frameLines = new ArrayList<>();
    private final Map<String, List<MeshData>> frameMeshes = new LinkedHashMap<>();

    public GameRenderer(Minecraft minecraft, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.renderBuffers = renderBuffers;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void renderLevel(float partialTick) {
        frameLines.clear();
        frameMeshes.clear();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        mainCamera.setup(minecraft.level, minecraft.player, false, false, partialTick);
        Vec3 cameraPos = mainCamera.getPosition();
        recordLine(String.format(Locale.ROOT, "[camera] %.2f %.2f %.2f", cameraPos.x, cameraPos.y, cameraPos.z));

        entityRenderDispatcher.prepare(mainCamera);
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource bufferSource = renderBuffers.bufferSource();
        // Entities come from a cube reaching render distance times 16 blocks each way from the
        // camera (12 gives 192); Minecraft asks each renderer's shouldRender against the view
        // frustum instead.
        double range = minecraft.options.renderDistance().get() * 16;
        AABB area = new AABB(cameraPos.subtract(range, range, range), cameraPos.add(range, range, range));
        for (Entity entity : minecraft.level.getEntitiesOfClass(Entity.class, area)) {
            if (entity == mainCamera.getEntity()) {
                continue;
            }
            EntityRenderer<?> renderer = entityRenderDispatcher.getRenderer(entity);
            if (renderer == null) {
                continue;
            }
            entityRenderDispatcher.render(entity, entity.getX() - cameraPos.x, entity.getY() - cameraPos.y,
                    entity.getZ() - cameraPos.z, partialTick, poseStack, bufferSource);
            recordLine("[entity] " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " " + renderer.getClass().getSimpleName());
        }
        bufferSource.endBatch();

        // Only this one stage event is posted here; Minecraft's level rendering posts one for each
        // stage.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack,
                runsNormally -> partialTick));
        bufferSource.endBatch();
    }

    public void recordLine(String line) {
        frameLines.add(line);
    }

    public void recordDraw(String renderType, ResourceLocation texture, MeshData mesh) {
        frameMeshes.computeIfAbsent(renderType + " " + (texture == null ? "-" : texture.toString()), key -> new ArrayList<>()).add(mesh);
    }

    public List<String> lastFrameLines() {
        List<String> lines = new ArrayList<>(frameLines);
        for (Map.Entry<String, List<MeshData>> entry : frameMeshes.entrySet()) {
            String[] typeAndTexture = entry.getKey().split(" ", 2);
            int count = 0;
            float low = Float.MAX_VALUE;
            float high = -Float.MAX_VALUE;
            Set<String> lights = new TreeSet<>();
            for (MeshData mesh : entry.getValue()) {
                count += mesh.vertexCount();
                for (float[] position : mesh.positions()) {
                    low = Math.min(low, position[1]);
                    high = Math.max(high, position[1]);
                }
                // The light element holds two shorts, block light and sky light, each counted in sixteenths
                for (int light : mesh.lights()) {
                    lights.add((light & 0xFFFF) / 16 + "/" + (light >>> 16) / 16);
                }
            }
            lines.add("[vertices] " + typeAndTexture[0] + " " + count + " " + typeAndTexture[1]);
            // How high the vertices reach (from the camera in the level, on the screen in the GUI), and their block/sky light
            lines.add(String.format(Locale.ROOT, "[mesh] %s y %.2f %.2f", entry.getKey(), low, high)
                    + (lights.isEmpty() ? "" : " light " + String.join(" ", lights)));
        }
        return lines;
    }
}
