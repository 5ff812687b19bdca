// Stand-in for Minecraft's VillagerType.
package net.minecraft.world.entity.npc;

public record VillagerType(String name) {
    public static final VillagerType PLAINS = new VillagerType("plains");
}
