// Stand-in for Minecraft's MeshData: a finished batch of vertices ready to draw.
package com.mojang.blaze3d.vertex;

public record MeshData(int vertexCount) {
}
