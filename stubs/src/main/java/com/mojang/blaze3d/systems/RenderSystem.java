// Stand-in for Minecraft's RenderSystem: the render state; only the shader matters without a GPU.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    private static Supplier<ShaderInstance> shader = () -> null;

    public static void setShader(Supplier<ShaderInstance> shaderSupplier) {
        shader = shaderSupplier;
    }

    public static ShaderInstance getShader() {
        return shader.get();
    }

    // No GPU: depth and blend state change nothing that is recorded.
    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(int sourceFactor, int destFactor) {
    }
}
