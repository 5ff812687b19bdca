// Stand-in for Minecraft's InteractionResult: how using something went.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS
}
