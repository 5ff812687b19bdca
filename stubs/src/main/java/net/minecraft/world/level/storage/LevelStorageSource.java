// Stand-in for Minecraft's LevelStorageSource, kept only as the target LevelStorageMixin names; the server saves worlds itself.
package net.minecraft.world.level.storage;

public class LevelStorageSource {
}
