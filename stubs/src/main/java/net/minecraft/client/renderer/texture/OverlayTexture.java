// Stand-in for Minecraft's OverlayTexture: packed coordinates into the hurt/white flash overlay.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    // u = 0 (no white flash), v = 10 (no red hurt tint), packed as u | v << 16
    public static final int NO_OVERLAY = 10 << 16;
}
