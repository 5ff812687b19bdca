// Stand-in for Minecraft's CreativeModeTab: the type the mod's (empty) tab register is made for.
package net.minecraft.world.item;

public class CreativeModeTab {
}
