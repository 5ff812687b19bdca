// Stand-in for Minecraft's ModelManager: the baked block and item models (handed to renderers; the stand-in bakes none).
package net.minecraft.client.resources.model;

public class ModelManager {
}
