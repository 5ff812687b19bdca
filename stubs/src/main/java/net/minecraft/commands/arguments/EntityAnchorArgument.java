// Stand-in for Minecraft's EntityAnchorArgument: which part of an entity looks at a point.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET,
        EYES
    }
}
