// Stand-in for Minecraft's MeshData: a finished batch of vertices ready to draw (positions, and light where the format has it).
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(List<float[]> positions, List<Integer> lights) {
    public int vertexCount() {
        return positions.size();
    }
}
