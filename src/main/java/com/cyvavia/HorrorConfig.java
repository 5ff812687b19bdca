/*
 * Declares the mod's config entries and exposes them through static helpers that turn them into
 * chance and speed multipliers. Building SPEC_PAIR runs the constructor once, which defines each
 * entry inside a named section pushed and popped on the builder, and yields both the single CONFIG
 * instance and the SPEC that ConfigHandler matches events against. A static loaded flag, set from
 * ConfigHandler on the first loading event, gates every helper: before it is set they return fixed
 * fallbacks instead of calling get on the values. Once loaded, the chance helpers divide a 1-100
 * frequency by 10 and multiply it by the chosen intensity's factor.
 */
package com.cyvavia;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class HorrorConfig {
    /**
     * configure passes a fresh builder to the constructor, then builds the spec from everything
     * defined there and pairs it with the constructed instance; CONFIG and SPEC below read from
     * this, so it must be declared first.
     */
    public static final Pair<HorrorConfig, ModConfigSpec> SPEC_PAIR = new ModConfigSpec.Builder()
            .configure(HorrorConfig::new);

    public static final HorrorConfig CONFIG = SPEC_PAIR.getLeft();
    /**
     * ConfigHandler matches against this by reference to pick out this mod's horror config from
     * other config events.
     */
    public static final ModConfigSpec SPEC = SPEC_PAIR.getRight();

    // Track if config is loaded
    private static boolean configLoaded = false;

    // Meta-horror settings
    public final ModConfigSpec.BooleanValue enablePopups;
    /**
     * Each IntValue is range-checked by its spec entry, with the bounds set by defineInRange
     * below: 1 to 100, except maxEntitiesPerPlayer at 1 to 20.
     */
    public final ModConfigSpec.IntValue popupFrequency;
    public final ModConfigSpec.BooleanValue enableFakeCrashes;
    public final ModConfigSpec.IntValue fakeCrashFrequency;
    public final ModConfigSpec.BooleanValue enableWarningDialogs;
    public final ModConfigSpec.IntValue warningDialogFrequency;

    // Configuration protection
    public final ModConfigSpec.BooleanValue enableConfigProtection;
    /**
     * Read together with enableConfigProtection in shouldAllowConfigChanges, where either one
     * alone can allow changes.
     */
    public final ModConfigSpec.BooleanValue allowConfigChanges;

    // Horror intensity
    public final ModConfigSpec.EnumValue<HorrorIntensity> horrorIntensity;

    // Performance mode
    public final ModConfigSpec.IntValue tickRateMultiplier;
    public final ModConfigSpec.BooleanValue enableHighFrequencyEvents;
    public final ModConfigSpec.IntValue maxEntitiesPerPlayer;

    // Mob replacement system
    public final ModConfigSpec.BooleanValue enableMobReplacement;
    public final ModConfigSpec.IntValue mobReplacementFrequency;
    public final ModConfigSpec.BooleanValue enableProgressiveReveal;
    public final ModConfigSpec.IntValue progressiveRevealSpeed;

    /**
     * Called from ConfigHandler when this spec finishes loading; nothing here ever sets the flag
     * back to false.
     */
    public static void markConfigLoaded() {
        configLoaded = true;
    }

    public static boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * Every entry has to be defined between a push and its matching pop so it lands in that
     * section; the values are only usable after the spec is loaded, which is why the static
     * helpers check the loaded flag.
     */
    public HorrorConfig(ModConfigSpec.Builder builder) {
        builder.comment("Something Feels Off Configuration",
            "WARNING: Some settings may not behave as expected...",
            "That's part of the experience.")
               .push("meta_horror");

        enablePopups = builder
                .comment("Enable system popup dialogs (BSODs, virus warnings, etc.)",
                        "Setting this to false will disable most meta-horror popups")
                .define("enablePopups", true);

        // The default of 10 is the neutral point: the chance helpers divide by 10, so it yields a
        // base of 1.0.
        popupFrequency = builder
                .comment("Frequency multiplier for popups (1-100)",
                        "1 = Rare, 10 = Default, 100 = Constant terror",
                        "Only applies if enablePopups is true")
                .defineInRange("popupFrequency", 10, 1, 100);

        enableFakeCrashes = builder
                .comment("Enable fake game crashes and error screens")
                .define("enableFakeCrashes", true);

        fakeCrashFrequency = builder
                .comment("Frequency multiplier for fake crashes (1-100)",
                        "1 = Very rare, 10 = Default, 100 = Frequent")
                .defineInRange("fakeCrashFrequency", 10, 1, 100);

        enableWarningDialogs = builder
                .comment("Enable realistic system warning dialogs")
                .define("enableWarningDialogs", true);

        warningDialogFrequency = builder
                .comment("Frequency multiplier for warning dialogs (1-100)")
                .defineInRange("warningDialogFrequency", 10, 1, 100);

        builder.pop();

        builder.push("config_protection");

        enableConfigProtection = builder
                .comment("Enable config file protection",
                        "When true, the mod will reset config changes as part of the horror",
                        "When false, your config changes will persist")
                .define("enableConfigProtection", true);

        allowConfigChanges = builder
                .comment("Allow permanent config changes",
                        "When true, disables all config protection mechanics",
                        "Your settings will be respected and won't reset")
                .define("allowConfigChanges", false);

        builder.pop();

        builder.push("intensity");

        // Stored by enum name; the constant's multiplier scales all four chance helpers but not
        // reveal speed or config protection.
        horrorIntensity = builder
                .comment("Overall horror intensity level",
                        "SUBTLE: Atmospheric horror, minimal jumpscares",
                        "MODERATE: Balanced horror experience (default)",
                        "INTENSE: Full psychological horror, all effects enabled",
                        "NIGHTMARE: Maximum terror, not for the faint of heart")
                .defineEnum("horrorIntensity", HorrorIntensity.MODERATE);

        builder.pop();

        builder.push("performance");

        tickRateMultiplier = builder
                .comment("Multiplier for tick-based events (1-100)",
                        "Lower values reduce performance impact but may make horror less responsive",
                        "1 = Events check every tick, 10 = Every 10 ticks, etc.")
                .defineInRange("tickRateMultiplier", 1, 1, 100);

        enableHighFrequencyEvents = builder
                .comment("Enable high-frequency events (tick handlers)",
                        "Disabling this will improve performance but reduce horror immersion",
                        "This setting is automatically managed based on horror intensity")
                .define("enableHighFrequencyEvents", true);

        // Capped at 20, rather than the 100 used by the other integer entries.
        maxEntitiesPerPlayer = builder
                .comment("Maximum horror entities that can exist per player",
                        "Lower values improve performance in multiplayer",
                        "This affects Watchers, Doppelgangers, and other horror entities")
                .defineInRange("maxEntitiesPerPlayer", 5, 1, 20);

        builder.pop();

        builder.push("mob_replacement");

        enableMobReplacement = builder
                .comment("Enable dynamic mob replacement system",
                        "When true, hostile mobs may be replaced with horror entities",
                        "Replacements are based on player behavior and fear levels")
                .define("enableMobReplacement", true);

        mobReplacementFrequency = builder
                .comment("Frequency multiplier for mob replacements (1-100)",
                        "1 = Very rare replacements, 10 = Default, 100 = Most mobs replaced",
                        "This is further modified by horror phase and player stress")
                .defineInRange("mobReplacementFrequency", 10, 1, 100);

        enableProgressiveReveal = builder
                .comment("Enable progressive reveal for replaced entities",
                        "When true, replaced mobs gradually become more obviously wrong",
                        "When false, replacements are immediately revealed")
                .define("enableProgressiveReveal", true);

        progressiveRevealSpeed = builder
                .comment("Speed of progressive reveal (1-100)",
                        "1 = Very slow reveal (minutes), 10 = Default, 100 = Fast reveal (seconds)")
                .defineInRange("progressiveRevealSpeed", 10, 1, 100);

        builder.pop();
    }

    /**
     * Each level carries a fixed factor, from 0.25 for SUBTLE up to 4.0 for NIGHTMARE, which the
     * chance helpers read through getMultiplier.
     */
    public enum HorrorIntensity {
        SUBTLE(0.25f),
        MODERATE(1.0f),
        INTENSE(2.0f),
        NIGHTMARE(4.0f);

        private final float multiplier;

        HorrorIntensity(float multiplier) {
            this.multiplier = multiplier;
        }

        public float getMultiplier() {
            return multiplier;
        }
    }

    // Chance multipliers: frequency / 10, scaled by the horror intensity
    public static float getPopupChanceMultiplier() {
        // Before loading, a neutral 1.0 is returned rather than reading the unloaded value.
        if (!isConfigLoaded()) {
            return 1.0f; // Default value during config load
        }
        // A disabled feature yields 0 regardless of frequency or intensity.
        if (!CONFIG.enablePopups.get()) {
            return 0.0f;
        }
        float base = CONFIG.popupFrequency.get() / 10.0f;
        // Example: frequency 10 at MODERATE gives 1.0 * 1.0 = 1.0; frequency 100 at NIGHTMARE
        // gives 10.0 * 4.0 = 40.0; frequency 1 at SUBTLE gives 0.1 * 0.25 = 0.025, so the result
        // spans 0.025 to 40 when enabled.
        return base * CONFIG.horrorIntensity.get().getMultiplier();
    }

    public static float getFakeCrashChanceMultiplier() {
        if (!isConfigLoaded()) {
            return 1.0f; // Default value during config load
        }
        if (!CONFIG.enableFakeCrashes.get()) {
            return 0.0f;
        }
        float base = CONFIG.fakeCrashFrequency.get() / 10.0f;
        // Same formula as for popups: frequency 20 at INTENSE gives 2.0 * 2.0 = 4.0.
        return base * CONFIG.horrorIntensity.get().getMultiplier();
    }

    public static float getWarningDialogChanceMultiplier() {
        if (!isConfigLoaded()) {
            return 1.0f; // Default value during config load
        }
        if (!CONFIG.enableWarningDialogs.get()) {
            return 0.0f;
        }
        float base = CONFIG.warningDialogFrequency.get() / 10.0f;
        // Same formula again: frequency 5 at SUBTLE gives 0.5 * 0.25 = 0.125.
        return base * CONFIG.horrorIntensity.get().getMultiplier();
    }

    public static float getMobReplacementChanceMultiplier() {
        if (!isConfigLoaded()) {
            return 1.0f; // Default value during config load
        }
        if (!CONFIG.enableMobReplacement.get()) {
            return 0.0f;
        }
        float base = CONFIG.mobReplacementFrequency.get() / 10.0f;
        // Frequency 10 at NIGHTMARE gives 1.0 * 4.0 = 4.0.
        return base * CONFIG.horrorIntensity.get().getMultiplier();
    }

    public static boolean isProgressiveRevealEnabled() {
        if (!isConfigLoaded()) {
            return true; // Default value during config load
        }
        // Unlike the chance helpers, this does not consult horrorIntensity.
        return CONFIG.enableProgressiveReveal.get();
    }

    public static float getProgressiveRevealSpeedMultiplier() {
        if (!isConfigLoaded()) {
            return 1.0f; // Default value during config load
        }
        // Not scaled by intensity and with no enable check: 1 gives 0.1, the default 10 gives 1.0,
        // and 100 gives 10.0.
        return CONFIG.progressiveRevealSpeed.get() / 10.0f;
    }

    public static boolean shouldAllowConfigChanges() {
        if (!isConfigLoaded()) {
            return false; // Conservative default during config load
        }
        // Changes are allowed when they are explicitly permitted or protection is off; with the
        // defaults, false and true, this returns false, the same as the pre-load fallback.
        return CONFIG.allowConfigChanges.get() || !CONFIG.enableConfigProtection.get();
    }
}
