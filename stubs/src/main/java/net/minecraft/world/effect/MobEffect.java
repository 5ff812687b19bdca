// Stand-in for Minecraft's MobEffect: a named status effect.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    MobEffect(String name) {
        this.name = name;
    }

    public String getDescriptionId() {
        return "effect.minecraft." + name;
    }
}
