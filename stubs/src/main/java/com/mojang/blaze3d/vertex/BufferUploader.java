// Stand-in for Minecraft's BufferUploader: draws a finished batch with the current shader, into the frame record.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) {
            throw new IllegalStateException("No shader set for the draw");
        }
        Minecraft.getInstance().gameRenderer.recordDraw(shader.getName(), null, mesh);
    }
}
