// Stand-in for Minecraft's RenderType: a named way of drawing (with its texture); drawing records into the frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.MeshData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();

    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + " " + texture, key -> new RenderType(name, texture));
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return of("entity_cutout", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return of("entity_translucent", texture);
    }

    public static RenderType entityShadow(ResourceLocation texture) {
        return of("entity_shadow", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return of("eyes", texture);
    }

    /**
     * Records the mesh for the frame report; Minecraft uploads and draws it instead.
     */
    public void draw(MeshData mesh) {
        Minecraft.getInstance().gameRenderer.recordDraw(name, texture, mesh);
    }
}
