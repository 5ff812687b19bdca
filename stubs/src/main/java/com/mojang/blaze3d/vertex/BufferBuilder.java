// Stand-in for Minecraft's BufferBuilder: collects the vertices of one draw; a vertex must fill every element of the format.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat format;
    private final List<float[]> positions = new ArrayList<>();
    private final List<Integer> lights = new ArrayList<>();
    private final Set<VertexFormat.Element> filled = EnumSet.noneOf(VertexFormat.Element.class);

    /**
     * The mode is ignored and only positions and light are kept, unlike Minecraft, which stores
     * every element of each vertex.
     */
    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        endLastVertex();
        positions.add(new float[] {x, y, z});
        return fill(VertexFormat.Element.POSITION);
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return fill(VertexFormat.Element.COLOR);
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return fill(VertexFormat.Element.UV);
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return fill(VertexFormat.Element.OVERLAY);
    }

    @Override
    public VertexConsumer setLight(int light) {
        lights.add(light);
        return fill(VertexFormat.Element.LIGHT);
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return fill(VertexFormat.Element.NORMAL);
    }

    private VertexConsumer fill(VertexFormat.Element element) {
        filled.add(element);
        return this;
    }

    private void endLastVertex() {
        if (!positions.isEmpty() && !filled.containsAll(format.elements)) {
            Set<VertexFormat.Element> missing = EnumSet.copyOf(format.elements);
            missing.removeAll(filled);
            throw new IllegalStateException("Missing elements in vertex: " + missing);
        }
        filled.clear();
    }

    public MeshData build() {
        endLastVertex();
        return positions.isEmpty() ? null : new MeshData(positions, lights);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
