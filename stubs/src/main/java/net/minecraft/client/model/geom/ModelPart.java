// Stand-in for Minecraft's ModelPart: a posed, rotatable group of boxes (and child parts) drawn as real textured quads.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, List<Cube> cubes, Map<String, ModelPart> children) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        // No per-part scale is applied here; Minecraft's ModelPart also scales by xScale, yScale
        // and zScale after rotating.
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        for (Cube cube : cubes) {
            cube.compile(poseStack.last(), buffer, packedLight, packedOverlay, color);
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    // A box in model pixels, textured from the standard box layout at (texU, texV) of the skin.
    public static final class Cube {
        private final float[][] positions = new float[24][];
        private final float[][] uvs = new float[24][];
        private final float[][] normals = new float[6][];

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth, float inflate,
                    boolean mirror, float texWidth, float texHeight) {
            float x0 = x - inflate;
            float y0 = y - inflate;
            float z0 = z - inflate;
            float x1 = x + width + inflate;
            float y1 = y + height + inflate;
            float z1 = z + depth + inflate;
            if (mirror) {
                float swap = x0;
                x0 = x1;
                x1 = swap;
            }
            float[] v0 = {x0, y0, z0};
            float[] v1 = {x1, y0, z0};
            float[] v2 = {x1, y1, z0};
            float[] v3 = {x0, y1, z0};
            float[] v4 = {x0, y0, z1};
            float[] v5 = {x1, y0, z1};
            float[] v6 = {x1, y1, z1};
            float[] v7 = {x0, y1, z1};
            float u0 = texU;
            float u1 = texU + depth;
            float u2 = texU + depth + width;
            float u3 = texU + depth + width + width;
            float u4 = texU + depth + width + depth;
            float u5 = texU + depth + width + depth + width;
            float t0 = texV;
            float t1 = texV + depth;
            float t2 = texV + depth + height;
            float flip = mirror ? -1.0F : 1.0F;
            face(0, new float[][] {v5, v4, v0, v1}, u1, t0, u2, t1, texWidth, texHeight, 0.0F, -1.0F, 0.0F);
            face(1, new float[][] {v2, v3, v7, v6}, u2, t1, u3, t0, texWidth, texHeight, 0.0F, 1.0F, 0.0F);
            face(2, new float[][] {v0, v4, v7, v3}, u0, t1, u1, t2, texWidth, texHeight, -flip, 0.0F, 0.0F);
            face(3, new float[][] {v1, v0, v3, v2}, u1, t1, u2, t2, texWidth, texHeight, 0.0F, 0.0F, -1.0F);
            face(4, new float[][] {v5, v1, v2, v6}, u2, t1, u4, t2, texWidth, texHeight, flip, 0.0F, 0.0F);
            face(5, new float[][] {v4, v5, v6, v7}, u4, t1, u5, t2, texWidth, texHeight, 0.0F, 0.0F, 1.0F);
        }

        private void face(int index, float[][] corners, float uA, float vA, float uB, float vB, float texWidth, float texHeight,
                          float nx, float ny, float nz) {
            float[][] faceUvs = {{uB, vA}, {uA, vA}, {uA, vB}, {uB, vB}};
            for (int i = 0; i < 4; i++) {
                positions[index * 4 + i] = corners[i];
                uvs[index * 4 + i] = new float[] {faceUvs[i][0] / texWidth, faceUvs[i][1] / texHeight};
            }
            normals[index] = new float[] {nx, ny, nz};
        }

        void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            float alpha = (color >>> 24 & 255) / 255.0F;
            float red = (color >> 16 & 255) / 255.0F;
            float green = (color >> 8 & 255) / 255.0F;
            float blue = (color & 255) / 255.0F;
            for (int i = 0; i < 24; i++) {
                float[] n = normals[i / 4];
                Vector3f normal = normalMatrix.transform(new Vector3f(n[0], n[1], n[2]));
                float[] p = positions[i];
                buffer.addVertex(matrix, p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F)
                        .setColor(red, green, blue, alpha)
                        .setUv(uvs[i][0], uvs[i][1])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(normal.x(), normal.y(), normal.z());
            }
        }
    }
}
