// Stand-in for Minecraft's MobEffectInstance: an effect with its remaining duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public boolean tick() {
        // Endless is Integer.MAX_VALUE here; Minecraft marks endless effects with duration -1.
        if (duration != Integer.MAX_VALUE) {
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.value().getDescriptionId() + " x" + (amplifier + 1) + " " + duration + "t" + (visible ? "" : " hidden") + (ambient ? " ambient" : "");
    }
}
