package com.cyvavia;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {
    public static final Pair<Config, ModConfigSpec> SPEC_PAIR = new ModConfigSpec.Builder()
            .configure(Config::new);

    public static final Config CONFIG = SPEC_PAIR.getLeft();
    public static final ModConfigSpec SPEC = SPEC_PAIR.getRight();

    private static final long MAX_TICKS = 72_000_000L; // 1000 hours

    // General
    public final ModConfigSpec.BooleanValue enableHorror, debugMode;

    // Progression
    public final ModConfigSpec.LongValue phase1Time, phase2Time, foundMeTime;

    // Watcher
    public final ModConfigSpec.ConfigValue<List<? extends Number>> watcherCooldown;
    public final ModConfigSpec.DoubleValue watcherMinSpawnDistance, watcherMaxSpawnDistance, watcherDespawnDistance;
    public final ModConfigSpec.IntValue watcherMaxStareTime;

    // Entities
    public final ModConfigSpec.BooleanValue enableFakePlayers, enableDoppelgangers, enableNPCMimics, enableFlatOnes,
            enableGhostMobs, enableRedEyes, enableJournalPages;
    public final ModConfigSpec.ConfigValue<List<? extends Number>> fakePlayerCooldown, fakePlayerChance,
            doppelgangerCooldown, doppelgangerChance, npcMimicCooldown, npcMimicChance,
            ghostEntityCooldown, ghostEntityChance, journalPageCooldown, journalPageChance;
    public final ModConfigSpec.IntValue fakePlayerSpawnDistance;

    // Sounds
    public final ModConfigSpec.BooleanValue enableHallucinations, enableWhispers, enableBreathing, enableKnocking, enableStatic;
    public final ModConfigSpec.ConfigValue<List<? extends Number>> hallucinationCooldown, hallucinationChance, staticCooldown;
    public final ModConfigSpec.DoubleValue hallucinationVolume;

    // World anomalies
    public final ModConfigSpec.BooleanValue enableTorchAnomalies, enableDoorAnomalies, enableChestTheft, enableStructureAlteration,
            enableLightingGlitches, enableHorrorStructures, enableBiomeDecay, enableTunnelGeneration;
    public final ModConfigSpec.ConfigValue<List<? extends Number>> anomalyCooldown, anomalyChance,
            lightingGlitchCooldown, lightingGlitchChance, biomeDecayCooldown, biomeDecayChance, biomeDecayRadius,
            tunnelLoopCooldown, tunnelLoopChance;

    // Reality and perception distortions
    public final ModConfigSpec.BooleanValue enableRealityDistortions, enablePerspectiveShift, enableGeometryDistortion,
            enableGravityAnomaly, enableDimensionalTear;
    public final ModConfigSpec.BooleanValue enablePerceptionDistortions, enableFalseMovement, enablePhantomInteractions,
            enableMemoryGaps, enableSpatialDisorientation, enableWorldLoop, enableReverseWalking, enableFrozenEntities;
    public final ModConfigSpec.ConfigValue<List<? extends Number>> realityDistortionCooldown, realityDistortionChance,
            perceptionDistortionCooldown, perceptionDistortionChance;

    // Time
    public final ModConfigSpec.BooleanValue enableTimeFreeze, enableNightExtension, enableSkyCorruption, enableTimeDilation,
            enableTimeLoop, enableTemporalEcho, enableChronometerCorruption;

    // Meta-horror
    public final ModConfigSpec.BooleanValue enableFakeDeaths, enableBrokenDeath, enableClipboardHijack, enableCassetteTapes,
            enableWorldDeletion, enableLogManipulation, enableDreams, enableTextCorruption, enableUsernameHorror;
    public final ModConfigSpec.ConfigValue<List<? extends Number>> fakeDeathCooldown, fakeDeathChance,
            brokenDeathCooldown, brokenDeathChance, clipboardHijackCooldown, cassetteCooldown, cassetteChance,
            logManipulationCooldown, logManipulationChance, dreamChance;
    public final ModConfigSpec.DoubleValue textCorruptionChance;

    // Client
    public final ModConfigSpec.BooleanValue enableCameraDistortion, enableFakeCrashes, enableFakeTitleScreen,
            enableCorruptionMeter, enableWorldCorruption, enableFakeMultiplayer, enableLoadingMessages;
    public final ModConfigSpec.DoubleValue cameraPullbackSpeed;

    public Config(ModConfigSpec.Builder builder) {
        builder.comment("Something Feels Off - common settings",
                "Times and cooldowns are in ticks (20 ticks = 1 second).",
                "Per-phase settings hold one value for each horror phase: 0, 1, 2, 3.")
               .push("general");
        enableHorror = builder.comment("Master switch: when false, no horror happens at all").define("enableHorror", true);
        debugMode = builder.comment("Enable debug messages").define("debugMode", false);
        builder.pop();

        builder.comment("Total playtime needed to reach each phase").push("progression");
        phase1Time = builder.comment("Playtime before phase 1 begins").defineInRange("phase1Time", 144000L, 0L, MAX_TICKS);
        phase2Time = builder.comment("Playtime before phase 2 begins").defineInRange("phase2Time", 360000L, 0L, MAX_TICKS);
        foundMeTime = builder.comment("Playtime before it finds you (phase 3)").defineInRange("foundMeTime", 432000L, 0L, MAX_TICKS);
        builder.pop();

        builder.push("watcher");
        watcherCooldown = cooldown(builder, "watcherCooldown", "Watcher spawns", 6000, 4800, 3600, 2400);
        watcherMinSpawnDistance = builder.comment("Closest distance a Watcher appears at").defineInRange("watcherMinSpawnDistance", 15.0, 1.0, 128.0);
        watcherMaxSpawnDistance = builder.comment("Farthest distance a Watcher appears at").defineInRange("watcherMaxSpawnDistance", 30.0, 1.0, 128.0);
        watcherDespawnDistance = builder.comment("A Watcher vanishes when a player comes this close").defineInRange("watcherDespawnDistance", 10.0, 1.0, 128.0);
        watcherMaxStareTime = builder.comment("Ticks a Watcher can be stared at before it vanishes").defineInRange("watcherMaxStareTime", 60, 1, 1200);
        builder.pop();

        builder.push("entities");
        enableFakePlayers = feature(builder, "enableFakePlayers", "Fake players peeking from corners");
        fakePlayerCooldown = cooldown(builder, "fakePlayerCooldown", "fake player appearances", 12000, 9000, 6000, 3600);
        fakePlayerChance = chance(builder, "fakePlayerChance", "a fake player appears, at each spawn check", 0.01, 0.02, 0.04, 0.06);
        fakePlayerSpawnDistance = builder.comment("Distance around the player searched for corners to peek from").defineInRange("fakePlayerSpawnDistance", 20, 5, 64);
        enableDoppelgangers = feature(builder, "enableDoppelgangers", "Doppelgangers copying the player");
        doppelgangerCooldown = cooldown(builder, "doppelgangerCooldown", "doppelganger appearances", 24000, 18000, 12000, 6000);
        doppelgangerChance = chance(builder, "doppelgangerChance", "a doppelganger appears, at each spawn check", 0.005, 0.01, 0.02, 0.04);
        enableNPCMimics = feature(builder, "enableNPCMimics", "NPC mimics copying the player");
        npcMimicCooldown = cooldown(builder, "npcMimicCooldown", "NPC mimic appearances", 12000, 9000, 6000, 4800);
        npcMimicChance = chance(builder, "npcMimicChance", "an NPC mimic appears, at each spawn check", 0.01, 0.02, 0.03, 0.05);
        enableFlatOnes = feature(builder, "enableFlatOnes", "Flat Ones stalking at night (phase 2 and later)");
        enableGhostMobs = feature(builder, "enableGhostMobs", "Ghost mobs at the edge of sight");
        enableRedEyes = feature(builder, "enableRedEyes", "Red eyes in dark places");
        ghostEntityCooldown = cooldown(builder, "ghostEntityCooldown", "ghost mob and red eyes appearances", 6000, 3600, 2400, 1200);
        ghostEntityChance = chance(builder, "ghostEntityChance", "a ghost mob appears, at each spawn check", 0.02, 0.05, 0.10, 0.20);
        enableJournalPages = feature(builder, "enableJournalPages", "Journal pages left for the player");
        journalPageCooldown = cooldown(builder, "journalPageCooldown", "journal pages", 12000, 9000, 6000, 3600);
        journalPageChance = chance(builder, "journalPageChance", "a journal page appears, at each spawn check", 0.02, 0.03, 0.05, 0.08);
        builder.pop();

        builder.push("sounds");
        enableHallucinations = feature(builder, "enableHallucinations", "Sound hallucinations");
        hallucinationCooldown = cooldown(builder, "hallucinationCooldown", "sound hallucinations", 36000, 24000, 12000, 6000);
        hallucinationChance = chance(builder, "hallucinationChance", "a sound hallucination plays, at each check", 0.05, 0.10, 0.15, 0.25);
        hallucinationVolume = builder.comment("Volume multiplier for hallucinations and static").defineInRange("hallucinationVolume", 1.0, 0.0, 2.0);
        enableWhispers = feature(builder, "enableWhispers", "Whispers");
        enableBreathing = feature(builder, "enableBreathing", "Breathing behind the player");
        enableKnocking = feature(builder, "enableKnocking", "Knocking");
        enableStatic = feature(builder, "enableStatic", "Static noise");
        staticCooldown = cooldown(builder, "staticCooldown", "static noises", 6000, 3600, 2400, 1200);
        builder.pop();

        builder.push("world");
        anomalyCooldown = cooldown(builder, "anomalyCooldown", "world anomalies", 12000, 6000, 3600, 2400);
        anomalyChance = chance(builder, "anomalyChance", "a world anomaly happens, at each check", 0.05, 0.10, 0.15, 0.20);
        enableTorchAnomalies = feature(builder, "enableTorchAnomalies", "Torches going out or moving");
        enableDoorAnomalies = feature(builder, "enableDoorAnomalies", "Doors opening and closing by themselves");
        enableChestTheft = feature(builder, "enableChestTheft", "Items going missing from chests (phase 1 and later)");
        enableStructureAlteration = feature(builder, "enableStructureAlteration", "Blocks of the player's builds changing (phase 2 and later)");
        enableLightingGlitches = feature(builder, "enableLightingGlitches", "Lighting glitches");
        lightingGlitchCooldown = cooldown(builder, "lightingGlitchCooldown", "lighting glitches", 6000, 3600, 2400, 1200);
        lightingGlitchChance = chance(builder, "lightingGlitchChance", "a lighting glitch happens, at each check", 0.05, 0.10, 0.15, 0.25);
        enableHorrorStructures = feature(builder, "enableHorrorStructures", "Horror structures built near the player");
        enableBiomeDecay = feature(builder, "enableBiomeDecay", "Biome decay around the player");
        biomeDecayCooldown = cooldown(builder, "biomeDecayCooldown", "biome decay", 24000, 12000, 6000, 3600);
        biomeDecayChance = chance(builder, "biomeDecayChance", "the biome decays, at each check", 0.02, 0.05, 0.10, 0.15);
        biomeDecayRadius = perPhase(builder, "biomeDecayRadius", "Distance (1-128 blocks) from the player where decay may start", 1, 128, 16, 24, 32, 40);
        enableTunnelGeneration = feature(builder, "enableTunnelGeneration", "Tunnels carved in stone");
        tunnelLoopCooldown = cooldown(builder, "tunnelLoopCooldown", "tunnel loops", 12000, 6000, 3600, 2400);
        tunnelLoopChance = chance(builder, "tunnelLoopChance", "a tunnel loops back on itself, at each check underground", 0.02, 0.05, 0.10, 0.20);
        builder.pop();

        builder.push("distortions");
        enableRealityDistortions = feature(builder, "enableRealityDistortions", "Reality distortions");
        realityDistortionCooldown = cooldown(builder, "realityDistortionCooldown", "reality distortions", 12000, 6000, 3600, 2400);
        realityDistortionChance = chance(builder, "realityDistortionChance", "reality distorts, at each check", 0.02, 0.05, 0.10, 0.15);
        enablePerspectiveShift = feature(builder, "enablePerspectiveShift", "Perspective shifts");
        enableGeometryDistortion = feature(builder, "enableGeometryDistortion", "Geometry distortions (phase 1 and later)");
        enableGravityAnomaly = feature(builder, "enableGravityAnomaly", "Gravity anomalies (phase 2 and later)");
        enableDimensionalTear = feature(builder, "enableDimensionalTear", "Dimensional tears (phase 3)");
        enablePerceptionDistortions = feature(builder, "enablePerceptionDistortions", "Perception distortions");
        perceptionDistortionCooldown = cooldown(builder, "perceptionDistortionCooldown", "perception distortions", 12000, 6000, 3600, 2400);
        perceptionDistortionChance = chance(builder, "perceptionDistortionChance", "perception distorts, at each check", 0.02, 0.05, 0.10, 0.15);
        enableFalseMovement = feature(builder, "enableFalseMovement", "False movement");
        enablePhantomInteractions = feature(builder, "enablePhantomInteractions", "Phantom interactions (phase 1 and later)");
        enableMemoryGaps = feature(builder, "enableMemoryGaps", "Memory gaps (phase 1 and later)");
        enableSpatialDisorientation = feature(builder, "enableSpatialDisorientation", "Spatial disorientation (phase 2 and later)");
        enableWorldLoop = feature(builder, "enableWorldLoop", "World loops (phase 2 and later)");
        enableReverseWalking = feature(builder, "enableReverseWalking", "Reverse walking (phase 2 and later)");
        enableFrozenEntities = feature(builder, "enableFrozenEntities", "Frozen entities (phase 1 and later)");
        builder.pop();

        builder.push("time");
        enableTimeFreeze = feature(builder, "enableTimeFreeze", "Time freezing near 3 AM");
        enableNightExtension = feature(builder, "enableNightExtension", "Nights lasting longer");
        enableSkyCorruption = feature(builder, "enableSkyCorruption", "Sky corruption");
        enableTimeDilation = feature(builder, "enableTimeDilation", "Time dilation");
        enableTimeLoop = feature(builder, "enableTimeLoop", "Time loops (phase 1 and later)");
        enableTemporalEcho = feature(builder, "enableTemporalEcho", "Temporal echoes (phase 2 and later)");
        enableChronometerCorruption = feature(builder, "enableChronometerCorruption", "Clock corruption");
        builder.pop();

        builder.push("meta_horror");
        enableFakeDeaths = feature(builder, "enableFakeDeaths", "Fake death screens");
        fakeDeathCooldown = cooldown(builder, "fakeDeathCooldown", "fake deaths", 72000, 48000, 36000, 24000);
        fakeDeathChance = chance(builder, "fakeDeathChance", "a fake death happens, at each check", 0.002, 0.005, 0.01, 0.02);
        enableBrokenDeath = feature(builder, "enableBrokenDeath", "Broken death: dying sends the player to limbo instead");
        brokenDeathCooldown = cooldown(builder, "brokenDeathCooldown", "broken deaths", 24000, 12000, 6000, 6000);
        brokenDeathChance = chance(builder, "brokenDeathChance", "a death is broken", 0.05, 0.15, 0.30, 0.50);
        enableClipboardHijack = feature(builder, "enableClipboardHijack", "Clipboard hijacking");
        clipboardHijackCooldown = cooldown(builder, "clipboardHijackCooldown", "clipboard hijacks", 72000, 36000, 24000, 12000);
        enableCassetteTapes = feature(builder, "enableCassetteTapes", "Cassette tapes");
        cassetteCooldown = cooldown(builder, "cassetteCooldown", "cassette tapes", 36000, 24000, 12000, 6000);
        cassetteChance = chance(builder, "cassetteChance", "a cassette tape is handed out, at each check", 0.05, 0.10, 0.15, 0.20);
        enableWorldDeletion = feature(builder, "enableWorldDeletion", "World deletion ritual");
        enableLogManipulation = feature(builder, "enableLogManipulation", "Fake lines in the game log");
        logManipulationCooldown = cooldown(builder, "logManipulationCooldown", "log manipulations (playtime ticks)", 6000, 3600, 2400, 1200);
        logManipulationChance = chance(builder, "logManipulationChance", "a log line is manipulated", 0.01, 0.05, 0.10, 0.20);
        enableDreams = feature(builder, "enableDreams", "Dreams when sleeping");
        dreamChance = chance(builder, "dreamChance", "sleeping in a bed starts a dream", 0.10, 0.30, 0.50, 0.70);
        enableTextCorruption = feature(builder, "enableTextCorruption", "Chat and tooltip text corruption");
        textCorruptionChance = builder.comment("Base chance that a text is corrupted (scaled by phase)").defineInRange("textCorruptionChance", 0.05, 0.0, 1.0);
        enableUsernameHorror = feature(builder, "enableUsernameHorror", "Messages using the player's name");
        builder.pop();

        builder.push("client");
        enableCameraDistortion = feature(builder, "enableCameraDistortion", "Camera pulling back from the player");
        cameraPullbackSpeed = builder.comment("How fast the camera pulls back").defineInRange("cameraPullbackSpeed", 0.1, 0.01, 1.0);
        enableFakeCrashes = feature(builder, "enableFakeCrashes", "Fake crash screens");
        enableFakeTitleScreen = feature(builder, "enableFakeTitleScreen", "Corrupted title screen");
        enableCorruptionMeter = feature(builder, "enableCorruptionMeter", "Corruption meter on the HUD");
        enableWorldCorruption = feature(builder, "enableWorldCorruption", "Corrupted world list");
        enableFakeMultiplayer = feature(builder, "enableFakeMultiplayer", "Fake players joining the game");
        enableLoadingMessages = feature(builder, "enableLoadingMessages", "Strange loading messages");
        builder.pop();
    }

    private static ModConfigSpec.BooleanValue feature(ModConfigSpec.Builder builder, String name, String comment) {
        return builder.comment("Enable: " + comment).define(name, true);
    }

    private static ModConfigSpec.ConfigValue<List<? extends Number>> cooldown(ModConfigSpec.Builder builder, String name, String what, Number... defaults) {
        return perPhase(builder, name, "Minimum ticks between " + what, 0, MAX_TICKS, defaults);
    }

    private static ModConfigSpec.ConfigValue<List<? extends Number>> chance(ModConfigSpec.Builder builder, String name, String what, Number... defaults) {
        return perPhase(builder, name, "Chance (0-1) that " + what, 0, 1, defaults);
    }

    private static ModConfigSpec.ConfigValue<List<? extends Number>> perPhase(ModConfigSpec.Builder builder, String name, String comment,
                                                                         double min, double max, Number... defaults) {
        return builder.comment(comment, "One value per phase: 0, 1, 2, 3")
                .defineList(name, List.of(defaults), o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
    }

    // Each getter answers the setting's default until the config file is loaded
    private static <T> T value(ModConfigSpec.ConfigValue<T> value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    private static Number forPhase(ModConfigSpec.ConfigValue<List<? extends Number>> value, int phase) {
        List<? extends Number> values = value(value);
        return values.get(Math.max(0, Math.min(phase, values.size() - 1)));
    }

    // General
    public static boolean isHorrorEnabled() { return value(CONFIG.enableHorror); }
    public static boolean isDebugMode() { return value(CONFIG.debugMode); }

    // Progression
    public static long getPhase1Time() { return value(CONFIG.phase1Time); }
    public static long getPhase2Time() { return value(CONFIG.phase2Time); }
    public static long getFoundMeTime() { return value(CONFIG.foundMeTime); }

    // Watcher
    public static long getWatcherCooldown(int phase) { return forPhase(CONFIG.watcherCooldown, phase).longValue(); }
    public static double getWatcherMinSpawnDistance() { return value(CONFIG.watcherMinSpawnDistance); }
    public static double getWatcherMaxSpawnDistance() { return value(CONFIG.watcherMaxSpawnDistance); }
    public static double getWatcherDespawnDistance() { return value(CONFIG.watcherDespawnDistance); }
    public static int getWatcherMaxStareTime() { return value(CONFIG.watcherMaxStareTime); }

    // Entities
    public static boolean areFakePlayersEnabled() { return value(CONFIG.enableFakePlayers); }
    public static long getFakePlayerCooldown(int phase) { return forPhase(CONFIG.fakePlayerCooldown, phase).longValue(); }
    public static double getFakePlayerChance(int phase) { return forPhase(CONFIG.fakePlayerChance, phase).doubleValue(); }
    public static int getFakePlayerSpawnDistance() { return value(CONFIG.fakePlayerSpawnDistance); }
    public static boolean areDoppelgangersEnabled() { return value(CONFIG.enableDoppelgangers); }
    public static long getDoppelgangerCooldown(int phase) { return forPhase(CONFIG.doppelgangerCooldown, phase).longValue(); }
    public static double getDoppelgangerChance(int phase) { return forPhase(CONFIG.doppelgangerChance, phase).doubleValue(); }
    public static boolean areNPCMimicsEnabled() { return value(CONFIG.enableNPCMimics); }
    public static long getNPCMimicCooldown(int phase) { return forPhase(CONFIG.npcMimicCooldown, phase).longValue(); }
    public static double getNPCMimicChance(int phase) { return forPhase(CONFIG.npcMimicChance, phase).doubleValue(); }
    public static boolean areFlatOneEntitiesEnabled() { return value(CONFIG.enableFlatOnes); }
    public static boolean areGhostMobsEnabled() { return value(CONFIG.enableGhostMobs); }
    public static boolean areRedEyesEnabled() { return value(CONFIG.enableRedEyes); }
    public static long getGhostEntityCooldown(int phase) { return forPhase(CONFIG.ghostEntityCooldown, phase).longValue(); }
    public static double getGhostEntityChance(int phase) { return forPhase(CONFIG.ghostEntityChance, phase).doubleValue(); }
    public static boolean areJournalPagesEnabled() { return value(CONFIG.enableJournalPages); }
    public static long getJournalPageCooldown(int phase) { return forPhase(CONFIG.journalPageCooldown, phase).longValue(); }
    public static double getJournalPageChance(int phase) { return forPhase(CONFIG.journalPageChance, phase).doubleValue(); }

    // Sounds
    public static boolean areHallucinationsEnabled() { return value(CONFIG.enableHallucinations); }
    public static long getHallucinationCooldown(int phase) { return forPhase(CONFIG.hallucinationCooldown, phase).longValue(); }
    public static double getHallucinationChance(int phase) { return forPhase(CONFIG.hallucinationChance, phase).doubleValue(); }
    public static double getHallucinationVolume() { return value(CONFIG.hallucinationVolume); }
    public static boolean areWhispersEnabled() { return value(CONFIG.enableWhispers); }
    public static boolean isBreathingEnabled() { return value(CONFIG.enableBreathing); }
    public static boolean isKnockingEnabled() { return value(CONFIG.enableKnocking); }
    public static boolean isStaticEnabled() { return value(CONFIG.enableStatic); }
    public static long getStaticCooldown(int phase) { return forPhase(CONFIG.staticCooldown, phase).longValue(); }

    // World anomalies
    public static long getAnomalyCooldown(int phase) { return forPhase(CONFIG.anomalyCooldown, phase).longValue(); }
    public static double getAnomalyChance(int phase) { return forPhase(CONFIG.anomalyChance, phase).doubleValue(); }
    public static boolean areTorchAnomaliesEnabled() { return value(CONFIG.enableTorchAnomalies); }
    public static boolean areDoorAnomaliesEnabled() { return value(CONFIG.enableDoorAnomalies); }
    public static boolean isChestTheftEnabled() { return value(CONFIG.enableChestTheft); }
    public static boolean isStructureAlterationEnabled() { return value(CONFIG.enableStructureAlteration); }
    public static boolean areLightingGlitchesEnabled() { return value(CONFIG.enableLightingGlitches); }
    public static long getLightingGlitchCooldown(int phase) { return forPhase(CONFIG.lightingGlitchCooldown, phase).longValue(); }
    public static double getLightingGlitchChance(int phase) { return forPhase(CONFIG.lightingGlitchChance, phase).doubleValue(); }
    public static boolean areHorrorStructuresEnabled() { return value(CONFIG.enableHorrorStructures); }
    public static boolean isBiomeDecayEnabled() { return value(CONFIG.enableBiomeDecay); }
    public static long getBiomeDecayCooldown(int phase) { return forPhase(CONFIG.biomeDecayCooldown, phase).longValue(); }
    public static double getBiomeDecayChance(int phase) { return forPhase(CONFIG.biomeDecayChance, phase).doubleValue(); }
    public static int getBiomeDecayRadius(int phase) { return forPhase(CONFIG.biomeDecayRadius, phase).intValue(); }
    public static boolean isTunnelGenerationEnabled() { return value(CONFIG.enableTunnelGeneration); }
    public static long getTunnelLoopCooldown(int phase) { return forPhase(CONFIG.tunnelLoopCooldown, phase).longValue(); }
    public static float getTunnelLoopChance(int phase) { return forPhase(CONFIG.tunnelLoopChance, phase).floatValue(); }

    // Reality and perception distortions
    public static boolean areRealityDistortionsEnabled() { return value(CONFIG.enableRealityDistortions); }
    public static long getRealityDistortionCooldown(int phase) { return forPhase(CONFIG.realityDistortionCooldown, phase).longValue(); }
    public static double getRealityDistortionChance(int phase) { return forPhase(CONFIG.realityDistortionChance, phase).doubleValue(); }
    public static boolean isPerspectiveShiftEnabled() { return value(CONFIG.enablePerspectiveShift); }
    public static boolean isGeometryDistortionEnabled() { return value(CONFIG.enableGeometryDistortion); }
    public static boolean isGravityAnomalyEnabled() { return value(CONFIG.enableGravityAnomaly); }
    public static boolean isDimensionalTearEnabled() { return value(CONFIG.enableDimensionalTear); }
    public static boolean arePerceptionDistortionsEnabled() { return value(CONFIG.enablePerceptionDistortions); }
    public static long getPerceptionDistortionCooldown(int phase) { return forPhase(CONFIG.perceptionDistortionCooldown, phase).longValue(); }
    public static double getPerceptionDistortionChance(int phase) { return forPhase(CONFIG.perceptionDistortionChance, phase).doubleValue(); }
    public static boolean isFalseMovementEnabled() { return value(CONFIG.enableFalseMovement); }
    public static boolean isPhantomInteractionsEnabled() { return value(CONFIG.enablePhantomInteractions); }
    public static boolean isMemoryGapsEnabled() { return value(CONFIG.enableMemoryGaps); }
    public static boolean isSpatialDisorientationEnabled() { return value(CONFIG.enableSpatialDisorientation); }
    public static boolean isWorldLoopEnabled() { return value(CONFIG.enableWorldLoop); }
    public static boolean isReverseWalkingEnabled() { return value(CONFIG.enableReverseWalking); }
    public static boolean areFrozenEntitiesEnabled() { return value(CONFIG.enableFrozenEntities); }

    // Time
    public static boolean isTimeFreezeEnabled() { return value(CONFIG.enableTimeFreeze); }
    public static boolean isNightExtensionEnabled() { return value(CONFIG.enableNightExtension); }
    public static boolean isSkyCorruptionEnabled() { return value(CONFIG.enableSkyCorruption); }
    public static boolean isTimeDilationEnabled() { return value(CONFIG.enableTimeDilation); }
    public static boolean isTimeLoopEnabled() { return value(CONFIG.enableTimeLoop); }
    public static boolean isTemporalEchoEnabled() { return value(CONFIG.enableTemporalEcho); }
    public static boolean isChronometerCorruptionEnabled() { return value(CONFIG.enableChronometerCorruption); }

    // Meta-horror
    public static boolean areFakeDeathsEnabled() { return value(CONFIG.enableFakeDeaths); }
    public static long getFakeDeathCooldown(int phase) { return forPhase(CONFIG.fakeDeathCooldown, phase).longValue(); }
    public static double getFakeDeathChance(int phase) { return forPhase(CONFIG.fakeDeathChance, phase).doubleValue(); }
    public static boolean isBrokenDeathEnabled() { return value(CONFIG.enableBrokenDeath); }
    public static long getBrokenDeathCooldown(int phase) { return forPhase(CONFIG.brokenDeathCooldown, phase).longValue(); }
    public static double getBrokenDeathChance(int phase) { return forPhase(CONFIG.brokenDeathChance, phase).doubleValue(); }
    public static boolean isClipboardHijackEnabled() { return value(CONFIG.enableClipboardHijack); }
    public static long getClipboardHijackCooldown(int phase) { return forPhase(CONFIG.clipboardHijackCooldown, phase).longValue(); }
    public static boolean areCassetteTapesEnabled() { return value(CONFIG.enableCassetteTapes); }
    public static long getCassetteCooldown(int phase) { return forPhase(CONFIG.cassetteCooldown, phase).longValue(); }
    public static double getCassetteChance(int phase) { return forPhase(CONFIG.cassetteChance, phase).doubleValue(); }
    public static boolean isWorldDeletionEnabled() { return value(CONFIG.enableWorldDeletion); }
    public static boolean isLogManipulationEnabled() { return value(CONFIG.enableLogManipulation); }
    public static long getLogManipulationCooldown(int phase) { return forPhase(CONFIG.logManipulationCooldown, phase).longValue(); }
    public static double getLogManipulationChance(int phase) { return forPhase(CONFIG.logManipulationChance, phase).doubleValue(); }
    public static boolean areDreamsEnabled() { return value(CONFIG.enableDreams); }
    public static double getDreamChance(int phase) { return forPhase(CONFIG.dreamChance, phase).doubleValue(); }
    public static boolean isTextCorruptionEnabled() { return value(CONFIG.enableTextCorruption); }
    public static double getTextCorruptionChance() { return value(CONFIG.textCorruptionChance); }
    public static boolean isUsernameHorrorEnabled() { return value(CONFIG.enableUsernameHorror); }

    // Client
    public static boolean isCameraDistortionEnabled() { return value(CONFIG.enableCameraDistortion); }
    public static double getCameraPullbackSpeed() { return value(CONFIG.cameraPullbackSpeed); }
    public static boolean areFakeCrashesEnabled() { return value(CONFIG.enableFakeCrashes); }
    public static boolean isFakeTitleScreenEnabled() { return value(CONFIG.enableFakeTitleScreen); }
    public static boolean isCorruptionMeterEnabled() { return value(CONFIG.enableCorruptionMeter); }
    public static boolean isWorldCorruptionEnabled() { return value(CONFIG.enableWorldCorruption); }
    public static boolean isFakeMultiplayerEnabled() { return value(CONFIG.enableFakeMultiplayer); }
    public static boolean areLoadingMessagesEnabled() { return value(CONFIG.enableLoadingMessages); }
}
