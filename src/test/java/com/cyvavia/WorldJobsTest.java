package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 11 to 16: the server-side horror that HorrorEventScheduler runs through EnvironmentalEffectHandler:
 * sound hallucinations and static (11), lighting glitches, reality distortions, biome decay and anomalies (12),
 * time manipulation (13), tunnels, the tunnel loop and perception distortions (14), horror structures (15),
 * and the multiplayer coordinator pacing the events (16).
 * Each test turns the other horror systems off (QUIET) so that it sees only the one it drives.
 */
class WorldJobsTest {
    /** Settings that keep every other horror system still. */
    private static final String[] QUIET = {
        "watcher.watcherCooldown=" + GameRun.eachPhase(72000000),
        "entities.enableFakePlayers=false", "entities.enableDoppelgangers=false", "entities.enableNPCMimics=false",
        "entities.enableFlatOnes=false", "entities.enableGhostMobs=false", "entities.enableRedEyes=false",
        "entities.enableJournalPages=false",
        "sounds.enableHallucinations=false",
        "world.anomalyChance=" + GameRun.eachPhase(0.0), "world.enableLightingGlitches=false", "world.enableHorrorStructures=false",
        "world.enableBiomeDecay=false", "world.enableTunnelGeneration=false", "world.tunnelLoopChance=" + GameRun.eachPhase(0.0),
        "distortions.enableRealityDistortions=false", "distortions.enablePerceptionDistortions=false",
        "time.enableTimeFreeze=false", "time.enableNightExtension=false", "time.enableSkyCorruption=false",
        "time.enableTimeDilation=false", "time.enableTimeLoop=false", "time.enableTemporalEcho=false",
        "time.enableChronometerCorruption=false",
        "meta_horror.enableFakeDeaths=false", "meta_horror.enableBrokenDeath=false", "meta_horror.enableClipboardHijack=false",
        "meta_horror.enableCassetteTapes=false", "meta_horror.enableWorldDeletion=false",
        "meta_horror.enableLogManipulation=false", "meta_horror.enableDreams=false",
    };
    /**
     * Written into the progression table by config, it gives the tests that need phase 3 that
     * phase from the start.
     */
    private static final String PHASE_3 = "progression.foundMeTime=0";

    /** What the client plays for each hallucination it is told of (ClientHorrorEventHandler), phase 0 and 1. */
    private static final Set<String> CLIENT_HALLUCINATION_SOUNDS = Set.of(
        "cyvavia:whispers 0.70 1.00", "cyvavia:breathing 0.60 1.00", "cyvavia:knocking 0.80 1.00",
        "cyvavia:static 0.50 1.00", "minecraft:block.stone.step 0.50 0.80", "minecraft:block.wooden_door.open 0.70 1.00",
        "minecraft:ambient.cave 0.80 1.00", "minecraft:block.stone.break 0.60 1.00");

    @BeforeEach
    void freshGame() throws Exception {
        GameRun.freshGameFolder();
    }

    // Job 11

    @Test
    void hallucinationReachesTheClientAsASound() throws Exception {
        // A cooldown of 0 and a chance of 1 in every phase: the first environmental check plays a
        // hallucination.
        config("sounds.enableHallucinations=true", "sounds.hallucinationCooldown=" + GameRun.eachPhase(0), "sounds.hallucinationChance=" + GameRun.eachPhase(1.0));
        String out = GameRun.play("play", "tick 400", "status");

        List<String> lines = out.lines().toList();
        // indexOf needs an exact line, and the sound is looked for only from the packet on,
        // because the client plays it once told.
        int packet = lines.indexOf("[packet] cyvavia:horror_event");
        assertTrue(packet >= 0, out);
        assertTrue(lines.subList(packet, lines.size()).stream()
                .anyMatch(line -> CLIENT_HALLUCINATION_SOUNDS.stream().anyMatch(sound -> line.startsWith("[sound] " + sound))), out);
        String progress = progress(out);
        // The first check comes at tick 400, and one hallucination lifts the corruption from 0 to
        // 0.005.
        assertTrue(progress.contains("LastHallucinationTime:400L"), progress);
        assertTrue(progress.contains("CorruptionLevel:0.005f"), progress);
    }

    @Test
    void hallucinationWaitsForItsCooldownAndItsChance() throws Exception {
        config("sounds.enableHallucinations=true", "sounds.hallucinationChance=" + GameRun.eachPhase(1.0));
        // 400 ticks lie far inside the default cooldown, so nothing is sent even with chance 1.
        assertFalse(GameRun.play("play", "tick 400").contains("[packet] cyvavia:horror_event"), "default cooldown of 36000 ticks");

        // A new folder, so the second play does not start from the progress the first one saved.
        GameRun.freshGameFolder();
        config("sounds.enableHallucinations=true", "sounds.hallucinationCooldown=" + GameRun.eachPhase(0), "sounds.hallucinationChance=" + GameRun.eachPhase(0.0));
        assertFalse(GameRun.play("play", "tick 400").contains("[packet] cyvavia:horror_event"), "chance 0");
    }

    @Test
    void staticHallucinationCracklesThroughTheStaticManager() throws Exception {
        // Phase 1: five kinds of hallucination are left (footsteps, cave, break, door, static); one world a try
        config("progression.phase1Time=0", "sounds.enableHallucinations=true", "sounds.hallucinationCooldown=" + GameRun.eachPhase(0),
                "sounds.hallucinationChance=" + GameRun.eachPhase(1.0), "sounds.enableWhispers=false", "sounds.enableBreathing=false",
                "sounds.enableKnocking=false", "sounds.staticCooldown=" + GameRun.eachPhase(0), "sounds.hallucinationVolume=2.0");
        // Group 1 is the volume. The pitch must read 1.20 to 1.89.
        Pattern crackle = Pattern.compile("\\[sound\\] cyvavia:static (\\d+\\.\\d+) (1\\.[2-8]\\d) at");
        List<String> tries = new ArrayList<>(List.of("play"));
        // Ten rounds of 300 ticks, each quitting and playing again, so each new world is one more
        // try at the static kind.
        for (int i = 0; i < 10; i++) {
            tries.addAll(List.of("tick 300", "quit", "play"));
        }
        // Up to five whole runs, stopping at the first output with a crackle.
        String out = playUntil(5, o -> crackle.matcher(o).find(), tries.toArray(String[]::new));

        Matcher found = crackle.matcher(out);
        assertTrue(found.find(), out);
        double volume = Double.parseDouble(found.group(1));
        // 0.4 to 0.8 times 2.0 gives 0.8 to 1.6.
        assertTrue(volume >= 0.8 && volume <= 1.6, "0.4 to 0.8 times hallucinationVolume 2.0: " + found.group());
    }

    // Job 12

    @Test
    void lightingGlitchFlickersATorchOutAndBackOn() throws Exception {
        config(PHASE_3, "world.enableLightingGlitches=true", "world.lightingGlitchCooldown=" + GameRun.eachPhase(0),
                "world.lightingGlitchChance=" + GameRun.eachPhase(1.0));
        // Ten blocks away: out of reach of the light reduction (8 blocks), within the flickers' (20 and 30)
        List<String> commands = new ArrayList<>(List.of("play", "setblock 10 64 0 minecraft:torch"));
        // 80 checks 160 ticks apart: 12800 ticks in all.
        for (int check = 0; check < 80; check++) {
            commands.addAll(List.of("tick 160", "block 10 64 0"));
        }
        String states = String.join(",", blockIds(GameRun.play(commands.toArray(String[]::new))));

        // Torch first, then air for one or more checks, then torch again. Anything may follow the
        // first return.
        assertTrue(states.matches("(torch,)+(air,)+torch(,.*)?"), states);
    }

    @Test
    void lightingGlitchPutsItsLightsBackWhenThePlayerIsCleanedUp() throws Exception {
        config(PHASE_3, "world.enableLightingGlitches=true", "world.lightingGlitchCooldown=" + GameRun.eachPhase(0),
                "world.lightingGlitchChance=" + GameRun.eachPhase(1.0));
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("setblock 3 64 0 minecraft:torch");
            String block = game.type("block 3 64 0");
            // Stops as soon as the torch is out, so cleanup runs while the glitch still holds it.
            for (int check = 0; check < 80 && !block.contains("{minecraft:air}"); check++) {
                game.type("tick 160");
                block = game.type("block 3 64 0");
            }
            assertTrue(block.contains("{minecraft:air}"), game.printed());
            // Passing the UUID makes call pick the UUID overload of cleanupPlayer.
            call(game, "LightingGlitchHandler", "cleanupPlayer", uuid(game.player()));

            block = game.type("block 3 64 0");
            assertTrue(block.contains("{minecraft:torch}"), block);
        }
    }

    @Test
    void realityDistortionTurnsTheOnlyOpenBlockStrange() throws Exception {
        config(PHASE_3, "distortions.enableRealityDistortions=true", "distortions.realityDistortionCooldown=" + GameRun.eachPhase(0),
                "distortions.realityDistortionChance=" + GameRun.eachPhase(1.0));
        // Deep in stone, one air block is the only block a geometry distortion may change
        String out = GameRun.play("play", "tp 0 30 0", "setblock 5 30 0 minecraft:air", "tick 6400", "block 5 30 0");

        // The cue sounds at the centre of the one open block, 5.5 30.5 0.5.
        assertTrue(out.contains("[sound] minecraft:block.stone_pressure_plate.click_on 0.30 0.50 at 5.5 30.5 0.5"), out);
        String block = GameRun.lines(out, "[block] 5 30 0 ").get(0);
        assertTrue(Stream.of("obsidian", "crying_obsidian", "blackstone", "soul_sand", "soul_soil", "deepslate")
                .anyMatch(id -> block.endsWith("{minecraft:" + id + "}")), block);
    }

    @Test
    void realityDistortionPutsTheBlockBackOnTimeAndOnCleanup() throws Exception {
        // A cooldown of 1000 and three kinds off, so the countdown below runs within the cooldown.
        config(PHASE_3, "distortions.enableRealityDistortions=true", "distortions.realityDistortionCooldown=" + GameRun.eachPhase(1000),
                "distortions.realityDistortionChance=" + GameRun.eachPhase(1.0), "distortions.enablePerspectiveShift=false",
                "distortions.enableGravityAnomaly=false", "distortions.enableDimensionalTear=false");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("tp 0 30 0");
            game.type("setblock 5 30 0 minecraft:air");
            Object player = game.player();

            untilStrange(game);
            // Cleanup must put the air back at once, not on the next countdown.
            call(game, "RealityDistortionHandler", "cleanupPlayer", uuid(player));
            assertTrue(game.type("block 5 30 0").contains("{minecraft:air}"), "put back on cleanup");

            // Within the cooldown each check still counts down the change (600 to 1199 checks)
            untilStrange(game);
            // 1200 checks outlast the longest countdown of 1199.
            for (int check = 0; check < 1200; check++) {
                call(game, "RealityDistortionHandler", "checkAndPerformRealityDistortion", player);
            }
            assertTrue(game.type("block 5 30 0").contains("{minecraft:air}"), "put back once over");
        }
    }

    private static void untilStrange(GameRun.Session game) throws Exception {
        // Each try at the cooldown is a geometry distortion one time in four
        for (int check = 0; check < 400 && game.type("block 5 30 0").contains("{minecraft:air}"); check++) {
            game.type("tick 160");
        }
        assertFalse(game.type("block 5 30 0").contains("{minecraft:air}"), game.printed());
    }

    @Test
    void biomeDecayRotsTheGroundByPhase() throws Exception {
        // Decay radius 1: the decay centre is one of the four ground blocks at x, z in -1..0, always decayed itself
        String[] commands = {"play", "tick 800", "block -1 63 -1", "block -1 63 0", "block 0 63 -1", "block 0 63 0"};
        // Phase 0: ground decays only to coarse dirt.
        config("world.enableBiomeDecay=true", "world.biomeDecayCooldown=" + GameRun.eachPhase(0), "world.biomeDecayChance=" + GameRun.eachPhase(1.0),
                "world.biomeDecayRadius=" + GameRun.eachPhase(1));
        String out = GameRun.play(commands);
        assertTrue(out.contains("[packet] cyvavia:biome_decay_event"), out);
        assertTrue(blockIds(out).contains("coarse_dirt"), out);
        assertTrue(blockIds(out).stream().allMatch(id -> id.equals("coarse_dirt") || id.equals("grass_block")), out);

        // A new folder, so the second run starts from the phase 3 config and not from the first
        // run's saved progress.
        GameRun.freshGameFolder();
        config(PHASE_3, "world.enableBiomeDecay=true", "world.biomeDecayCooldown=" + GameRun.eachPhase(0), "world.biomeDecayChance=" + GameRun.eachPhase(1.0),
                "world.biomeDecayRadius=" + GameRun.eachPhase(1));
        out = GameRun.play(commands);
        // At phase 3 the ground decays to netherrack or soul sand instead; undecayed blocks stay
        // grass.
        assertTrue(blockIds(out).stream().anyMatch(id -> id.equals("netherrack") || id.equals("soul_sand")), out);
        assertTrue(blockIds(out).stream().allMatch(id -> id.equals("netherrack") || id.equals("soul_sand") || id.equals("grass_block")), out);
    }

    @Test
    void anomalyTakesOrLeavesATorch() throws Exception {
        // Door anomalies off, so an anomaly can only take the torch or leave one in the air block.
        config("world.anomalyChance=" + GameRun.eachPhase(1.0), "world.anomalyCooldown=" + GameRun.eachPhase(0), "world.enableDoorAnomalies=false");
        // Deep in stone: one torch to take, one air block on stone to put a torch in
        String out = GameRun.play("play", "tp 0 30 0", "setblock 3 30 0 minecraft:torch", "setblock -3 30 0 minecraft:air",
                "tick 400", "block 3 30 0", "block -3 30 0");

        boolean taken = out.contains("[block] 3 30 0 Block{minecraft:air}");
        boolean left = out.contains("[block] -3 30 0 Block{minecraft:torch}");
        // Exactly one of the two happens: never both, never neither.
        assertTrue(taken != left, out);
    }

    // Issue 18: one player's anomaly does not hold back another's
    @Test
    void anomalyCooldownIsEachPlayersOwn() throws Exception {
        // A cooldown of 100, and "tick 100" below lets the first player's anomaly run before the
        // calls.
        config("world.anomalyChance=" + GameRun.eachPhase(1.0), "world.anomalyCooldown=" + GameRun.eachPhase(100), "world.enableDoorAnomalies=false");
        try (GameRun.Session game = new GameRun.Session()) {
            // Deep in stone, two players 100 blocks apart, each with one torch to take and one air block to put one in
            for (String command : new String[] {"play", "tp 0 30 0", "setblock 3 30 0 minecraft:torch", "setblock -3 30 0 minecraft:air",
                    "setblock 103 30 0 minecraft:torch", "setblock 97 30 0 minecraft:air", "tick 100"}) {
                game.type(command);
            }
            Object[] players = twoPlayers(game, 100.0, 30.0, 0.0);
            Method anomaly = game.loader().loadClass("com.cyvavia.system.AnomalyController").getMethod("checkAndPerformAnomaly", players[0].getClass());
            // The first player's anomaly runs first. The second call must still act, though the
            // first player's cooldown was just set.
            anomaly.invoke(null, players[0]);
            anomaly.invoke(null, players[1]);

            String out = game.type("block 103 30 0") + game.type("block 97 30 0");
            // Exactly one change at the second player's site, which lies 100 blocks from the
            // first.
            assertTrue(out.contains("[block] 103 30 0 Block{minecraft:air}") != out.contains("[block] 97 30 0 Block{minecraft:torch}"), out);
        }
    }

    // Job 13

    @Test
    void timeManipulationChangesTheDayTime() throws Exception {
        config(PHASE_3, "time.enableTimeFreeze=true", "time.enableNightExtension=true", "time.enableSkyCorruption=true",
                "time.enableTimeDilation=true", "time.enableTimeLoop=true", "time.enableTemporalEcho=true",
                "time.enableChronometerCorruption=true");
        // Each check meets the clock at 3 AM (21051): 12% a check to freeze it at 21000, 1.5% for another manipulation
        List<String> commands = new ArrayList<>(List.of("play", "tick 1440"));
        for (int check = 0; check < 20; check++) {
            commands.addAll(List.of("tick 159", "time set 21050", "tick 1", "status"));
        }
        // Any status line off 21051 means a manipulation took hold.
        Predicate<String> changed = out -> GameRun.lines(out, "[status] time ").stream().anyMatch(line -> !line.contains(" day 21051 "));
        // Up to four plays of the twenty rounds.
        String out = playUntil(4, changed, commands.toArray(String[]::new));

        assertTrue(changed.test(out), out);
    }

    @Test
    void timeManipulationRunsTheClockSlowerOrBackward() throws Exception {
        config(PHASE_3, "time.enableNightExtension=true");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            Object player = game.player();
            // Kind, clock at its start; 100 ticks later the clock stays below start + 100 (below start when reversed).
            // The check runs each tick, within the cooldown that the manipulation started
            for (String[] kind : new String[][] {{"EXTEND_NIGHT", "14000", "100"}, {"SLOW_TIME", "6000", "100"}, {"REVERSE_TIME", "6000", "0"}}) {
                // Starts the kind with the clock at its start, then sets the clock again, because
                // startManipulation ticks 1500 before each try.
                startManipulation(game, player, kind[1], kind[0]);
                game.type("time set " + kind[1]);
                for (int tick = 0; tick < 100; tick++) {
                    game.type("tick 1");
                    call(game, "TimeManipulationHandler", "checkAndPerformTimeManipulation", player);
                }
                long day = day(game.type("status"));
                // EXTEND_NIGHT: below 14100. SLOW_TIME: below 6100. REVERSE_TIME: below 6000.
                assertTrue(day < Long.parseLong(kind[1]) + Long.parseLong(kind[2]), kind[0] + ": day " + day);
            }
        }
    }

    @Test
    void skyCorruptionIsUndoneWhenAnotherManipulationTakesOver() throws Exception {
        config(PHASE_3, "time.enableSkyCorruption=true", "time.enableNightExtension=true");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            Object player = game.player();
            String next = "SKY_CORRUPTION";
            // Up to 20 tries, stopping once the manipulation after the sky corruption is another
            // kind.
            for (int tries = 0; tries < 20 && next.equals("SKY_CORRUPTION"); tries++) {
                // The sky turns from noon to night; the next manipulation (at night a longer night, or the sky again)
                startManipulation(game, player, "6000", "SKY_CORRUPTION");
                next = startManipulation(game, player, null);
            }
            long day = day(game.type("status"));
            // A clock in the first half of the day means the night the sky corruption set was
            // undone.
            assertTrue(day % 24000 < 12000, next + ": day " + day);
        }
    }

    // Job 14

    @Test
    void tunnelIsCarvedIntoStoneFromAnAirPocket() throws Exception {
        config(PHASE_3, "world.enableTunnelGeneration=true");
        // The only places a tunnel may start are the stone blocks beside this two-block pocket
        List<String> commands = new ArrayList<>(List.of("play", "tp 0 30 0", "setblock 0 30 0 minecraft:air",
                "setblock 0 31 0 minecraft:air", "tick 40000"));
        // Four sides at both pocket heights: the eight stone blocks a tunnel may start from.
        for (int y = 30; y <= 31; y++) {
            commands.addAll(List.of("block 1 " + y + " 0", "block -1 " + y + " 0", "block 0 " + y + " 1", "block 0 " + y + " -1"));
        }
        Predicate<String> carved = out -> GameRun.lines(out, "[block] ").stream().anyMatch(line -> line.endsWith("{minecraft:air}"));
        // Up to ten plays of 40000 ticks each.
        String out = playUntil(10, carved, commands.toArray(String[]::new));

        assertTrue(carved.test(out), out);
    }

    @Test
    void tunnelRunsOnFromAnOpenCave() throws Exception {
        config(PHASE_3);
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("tp 0 30 0");
            // A cave of 75 blocks; a tunnel starts from a stone block of its walls
            for (int x = -2; x <= 2; x++) {
                for (int y = 30; y <= 32; y++) {
                    for (int z = -2; z <= 2; z++) {
                        game.type("setblock " + x + " " + y + " " + z + " minecraft:air");
                    }
                }
            }
            generateTunnel(game);

            Object player = game.player();
            Object level = player.getClass().getMethod("level").invoke(player);
            Class<?> blockPos = game.loader().loadClass("net.minecraft.core.BlockPos");
            Method blockState = level.getClass().getMethod("getBlockState", blockPos);
            Method isAir = game.loader().loadClass("net.minecraft.world.level.block.state.BlockState").getMethod("isAir");
            Constructor<?> at = blockPos.getConstructor(int.class, int.class, int.class);
            // Starts at -75 so the cave's own air (5 by 3 by 5) is not counted; only newly carved
            // air adds.
            int carved = -75;
            for (int x = -40; x <= 40; x++) {
                // Up to y 59 only, so open air above the ground is not counted.
                for (int y = 0; y <= 59; y++) {
                    for (int z = -40; z <= 40; z++) {
                        carved += (boolean) isAir.invoke(blockState.invoke(level, at.newInstance(x, y, z))) ? 1 : 0;
                    }
                }
            }
            // One section carves at most 6 blocks; four or more carve at least 14
            assertTrue(carved > 10, "carved " + carved);
        }
    }

    @Test
    void tunnelLeavesBuiltBlocksStanding() throws Exception {
        config(PHASE_3);
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("tp 0 30 0");
            game.type("setblock 0 30 0 minecraft:air");
            game.type("setblock 0 31 0 minecraft:air");
            // A pocket walled with built blocks: no stone borders it
            String[] built = {"stone_bricks", "glowstone", "redstone_block", "stone_bricks"};
            int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int side = 0; side < 4; side++) {
                for (int y = 30; y <= 31; y++) {
                    game.type("setblock " + sides[side][0] + " " + y + " " + sides[side][1] + " minecraft:" + built[side]);
                }
            }
            generateTunnel(game);

            for (int side = 0; side < 4; side++) {
                for (int y = 30; y <= 31; y++) {
                    String block = game.type("block " + sides[side][0] + " " + y + " " + sides[side][1]);
                    assertTrue(block.contains("{minecraft:" + built[side] + "}"), block);
                }
            }
        }
    }

    /** Calls TunnelGenerator's check (0.4% a call at phase 3) until a tunnel is made; its cooldown then stops others. */
    private static void generateTunnel(GameRun.Session game) throws Exception {
        game.type("tick 1"); // the phase is read from the playtime once it counts up
        Object player = game.player();
        // 5000 calls at 0.4% make about 20 expected successes. Only the first counts, since its
        // cooldown stops the rest.
        for (int check = 0; check < 5000; check++) {
            call(game, "TunnelGenerator", "checkAndGenerateTunnel", player);
        }
    }

    @Test
    void tunnelLoopSendsThePlayerBack() throws Exception {
        config(PHASE_3, "world.tunnelLoopChance=" + GameRun.eachPhase(1.0), "world.tunnelLoopCooldown=" + GameRun.eachPhase(0));
        // A tunnel two blocks high and wide around the player, deep in stone
        List<String> commands = new ArrayList<>(List.of("play", "tp 0 30 0"));
        for (int x = -2; x <= 2; x++) {
            commands.addAll(List.of("setblock " + x + " 30 0 minecraft:air", "setblock " + x + " 31 0 minecraft:air",
                    "setblock " + x + " 30 1 minecraft:air", "setblock " + x + " 31 1 minecraft:air"));
        }
        // Ticks once before the walk starts.
        commands.add("tick 160");
        // Walk on 20 blocks a check: from the fifth checkpoint on, each has an even chance to loop back
        for (int step = 1; step <= 20; step++) {
            // Teleports 20, 40 and on up to 400 blocks along x, with a check between moves.
            commands.addAll(List.of("tp " + 20 * step + " 30 0", "tick 160", "status"));
        }
        String out = GameRun.play(commands.toArray(String[]::new));

        List<String> positions = GameRun.lines(out, "[status] Player at ");
        boolean sentBack = false;
        for (int step = 1; step <= positions.size(); step++) {
            // Field 3 of "[status] Player at x ..." is x. Sent back means behind the place
            // teleported to, with darkness on the player.
            double x = Double.parseDouble(positions.get(step - 1).split(" ")[3]);
            sentBack |= x < 20 * step && positions.get(step - 1).contains("effect.minecraft.darkness");
        }
        assertTrue(sentBack, out);
    }

    @Test
    void perceptionDistortionPlaysItsCues() throws Exception {
        // Phase 3, the kinds with a sound on: phantom interactions, memory gaps, world loop, reverse walking
        config(PHASE_3, "distortions.enablePerceptionDistortions=true", "distortions.perceptionDistortionCooldown=" + GameRun.eachPhase(0),
                "distortions.perceptionDistortionChance=" + GameRun.eachPhase(1.0), "distortions.enableFalseMovement=false",
                "distortions.enableSpatialDisorientation=false", "distortions.enableFrozenEntities=false");
        String out = GameRun.play("play", "tick 2400");

        // Each cue is matched by its sound, volume and pitch.
        assertTrue(Stream.of("minecraft:block.stone.break 0.20 0.80", "minecraft:item.bundle.drop_contents 0.30 0.70",
                "minecraft:block.portal.trigger 0.20 0.50", "minecraft:item.elytra.flying 0.40 0.30")
                .anyMatch(sound -> out.contains("[sound] " + sound)), out);
    }

    @Test
    void frozenEntityIsHeldWhereItFroze() throws Exception {
        config(PHASE_3, "distortions.enablePerceptionDistortions=true", "distortions.perceptionDistortionCooldown=" + GameRun.eachPhase(200),
                "distortions.perceptionDistortionChance=" + GameRun.eachPhase(1.0), "distortions.enableFalseMovement=false",
                "distortions.enablePhantomInteractions=false", "distortions.enableMemoryGaps=false", "distortions.enableSpatialDisorientation=false",
                "distortions.enableWorldLoop=false", "distortions.enableReverseWalking=false");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("summon minecraft:cow 3.5 64 0.5");
            // One kind in seven freezes entities; a distortion each other check
            assertTrue(game.typeUntil("tick 160", "[sound] minecraft:entity.enderman.stare", 200).contains("enderman.stare"), game.printed());
            Object player = game.player();
            Object level = player.getClass().getMethod("level").invoke(player);
            // The cow walks off (the stand-in moves no mob by itself), then the next check runs within the cooldown
            for (Object entity : (List<?>) level.getClass().getMethod("getAllEntities").invoke(level)) {
                if (entity != player) {
                    entity.getClass().getMethod("setPos", double.class, double.class, double.class).invoke(entity, 9.5, 64.0, 0.5);
                }
            }
            // Runs within the 200-tick cooldown, so only the hold on the frozen entity can act.
            call(game, "PerceptionHandler", "checkAndPerformPerceptionDistortion", player);

            String cow = game.type("entities");
            assertTrue(cow.contains(" at 3.5 64.0 0.5 "), cow);
        }
    }

    // Job 15

    @Test
    void horrorStructureRisesNearThePlayer() throws Exception {
        // HorrorStructureGenerator: 1.5% a check at phase 3 (not in the config), at most one in 1500 ticks
        config(PHASE_3, "world.enableHorrorStructures=true");
        // Structures rise 30 to 80 blocks from the player. The ground layer and the one above, every other block 24 to 86
        // blocks around: this grid meets each structure built on the ground (blood altar, cursed circle, cabin, campfire,
        // mirrored village), about two in three of those built at phase 3 (the others hang in the air or lie under it)
        List<String> commands = new ArrayList<>(List.of("play", "tick 24000"));
        for (int y = 63; y <= 64; y++) {
            for (int x = -86; x <= 86; x += 2) {
                for (int z = -86; z <= 86; z += 2) {
                    // Keeps grid points whose squared distance from the origin lies from 24² to
                    // 86² (576 to 7396).
                    if (x * x + z * z >= 24 * 24 && x * x + z * z <= 86 * 86) {
                        commands.add("block " + x + " " + y + " " + z);
                    }
                }
            }
        }
        Predicate<String> built = out -> GameRun.lines(out, "[block] ").stream()
                .anyMatch(line -> !line.endsWith("{minecraft:grass_block}") && !line.endsWith("{minecraft:air}"));
        // Up to eight plays of 24000 ticks each.
        String out = playUntil(8, built, commands.toArray(String[]::new));

        assertTrue(built.test(out), "no structure on the ground after 8 tries");
    }

    @Test
    void buriedHallwayIsOpenToWalkIn() throws Exception {
        config(PHASE_3, "world.enableHorrorStructures=true");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("tick 1500");
            ClassLoader loader = game.loader();
            Object player = game.player();
            Object id = player.getClass().getMethod("getUUID").invoke(player);
            Object level = player.getClass().getMethod("serverLevel").invoke(player);
            Method blockAt = level.getClass().getMethod("getBlockState", loader.loadClass("net.minecraft.core.BlockPos"));
            Class<?> generator = loader.loadClass("com.cyvavia.system.HorrorStructureGenerator");
            Method check = generator.getMethod("checkAndGenerateHorrorStructure", player.getClass());
            Method structures = generator.getMethod("getPlayerStructures", UUID.class);
            Method forget = generator.getMethod("cleanupPlayer", UUID.class);
            // A structure in about 70 checks, one in about 27 the hallway, the only one floored with polished deepslate;
            // forgetting each structure ends its cooldown
            List<Object> floor = new ArrayList<>();
            // Up to 100000 checks, stopping once a floor of polished deepslate is found.
            for (int i = 0; i < 100000 && floor.isEmpty(); i++) {
                check.invoke(null, player);
                for (Object pos : (Set<?>) structures.invoke(null, id)) {
                    if (blockAt.invoke(level, pos).toString().contains("minecraft:polished_deepslate}")) {
                        floor.add(pos);
                    }
                }
                forget.invoke(null, id);
            }
            assertFalse(floor.isEmpty(), "no hallway");
            // The floor lies one below the entrance, from one to ten blocks behind it, three wide
            int x = Integer.MAX_VALUE;
            int z = Integer.MAX_VALUE;
            int y = 0;
            for (Object pos : floor) {
                // The smallest x plus one is the middle of the three-wide floor.
                x = Math.min(x, (int) pos.getClass().getMethod("getX").invoke(pos) + 1);
                // The smallest z minus one is the entrance line, one in front of the floor's
                // nearest row.
                z = Math.min(z, (int) pos.getClass().getMethod("getZ").invoke(pos) - 1);
                // All floor blocks share one y. One above it is the entrance's lower block.
                y = (int) pos.getClass().getMethod("getY").invoke(pos) + 1;
            }
            // Looks at the two blocks in front of the entrance and one block of the corridor five
            // past it, at head height.
            String out = game.type("block " + x + " " + y + " " + (z - 1)) + game.type("block " + x + " " + (y + 1) + " " + (z - 1))
                    + game.type("block " + x + " " + (y + 1) + " " + (z + 5));
            // The way in through the entrance and the corridor behind it are open
            List<String> blocks = GameRun.lines(out, "[block] ");
            // Exactly three block lines, all air.
            assertTrue(blocks.size() == 3 && blocks.stream().allMatch(line -> line.endsWith("{minecraft:air}")), out);
        }
    }

    // Job 16

    @Test
    void coordinatorLetsOneAudioHallucinationThroughALevel() throws Exception {
        config("sounds.enableHallucinations=true", "sounds.hallucinationCooldown=" + GameRun.eachPhase(0), "sounds.hallucinationChance=" + GameRun.eachPhase(1.0));
        // The handler would play one at each environmental check (every 400 ticks at phase 0); the coordinator lets
        // the first through, then none until 18000 ticks have passed (the anomaly check took its own turn in between)
        String out = GameRun.play("play", "tick 2000", "status", "tick 16000", "status", "tick 400", "status");

        List<String> progress = GameRun.lines(out, "[status] cyvavia:horror_progress ");
        assertTrue(progress.get(0).contains("LastHallucinationTime:400L"), progress.get(0));
        assertTrue(progress.get(1).contains("LastHallucinationTime:400L"), progress.get(1));
        assertTrue(progress.get(2).contains("LastHallucinationTime:18400L"), progress.get(2));
    }

    // Issue 18: an audio hallucination does not take the turn of an anomaly
    @Test
    void coordinatorLetsAnAnomalyThroughBesideAnAudioHallucination() throws Exception {
        config("sounds.enableHallucinations=true", "sounds.hallucinationCooldown=" + GameRun.eachPhase(0), "sounds.hallucinationChance=" + GameRun.eachPhase(1.0),
                "world.anomalyChance=" + GameRun.eachPhase(1.0), "world.anomalyCooldown=" + GameRun.eachPhase(0), "world.enableDoorAnomalies=false");
        // The same torch setup as the anomaly test. Hallucination and anomaly must both act within
        // the first 400 ticks.
        String out = GameRun.play("play", "tp 0 30 0", "setblock 3 30 0 minecraft:torch", "setblock -3 30 0 minecraft:air",
                "tick 400", "block 3 30 0", "block -3 30 0");

        assertTrue(out.contains("[packet] cyvavia:horror_event"), out);
        assertTrue(out.contains("[block] 3 30 0 Block{minecraft:air}") != out.contains("[block] -3 30 0 Block{minecraft:torch}"), out);
    }

    // Issue 18: a watcher refused because another player's watcher is about takes no turn from the next one
    @Test
    void watcherRefusedBesideAnotherPlayersWatcherTakesNoTurn() throws Exception {
        config();
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("summon cyvavia:watcher 30.5 64 0.5");
            Object[] players = twoPlayers(game, 0.5, 64.0, 0.5);
            Method coordinate = game.loader().loadClass("com.cyvavia.system.MultiplayerHorrorCoordinator")
                    .getMethod("coordinateWatcherSpawn", players[0].getClass());
            // Refused for the first player because the watcher stands about 30 blocks from the
            // second, at 0.5 64 0.5.
            assertEquals(false, coordinate.invoke(null, players[0]), "the other player's watcher is about");

            // Brings the game's player within about 5.5 blocks of the watcher, close enough that
            // it vanishes.
            game.type("tp 25 64 0.5");
            assertTrue(game.type("tick 1").contains("[entity-] cyvavia:watcher"), "approached, it vanishes");
            // Once the watcher is gone the same call succeeds, so the refusal left no cooldown
            // behind.
            assertEquals(true, coordinate.invoke(null, players[0]));
        }
    }

    private static UUID uuid(Object player) throws Exception {
        return (UUID) player.getClass().getMethod("getUUID").invoke(player);
    }

    /** Calls a static method of one of the mod's system handlers, taking the player or the player's UUID. */
    private static Object call(GameRun.Session game, String handler, String method, Object argument) throws Exception {
        // The overload is picked by the argument's type. ServerPlayer comes from the game's class
        // loader, so it is the class the running game uses.
        Class<?> type = argument instanceof UUID ? UUID.class : game.loader().loadClass("net.minecraft.server.level.ServerPlayer");
        return game.loader().loadClass("com.cyvavia.system." + handler).getMethod(method, type).invoke(null, argument);
    }

    /**
     * Calls the time manipulation check until it starts one of these kinds (any kind when none is given), the clock set
     * to time first where one is given, letting its cooldown pass between tries; returns the kind ("none": the last one ended).
     */
    private static String startManipulation(GameRun.Session game, Object player, String time, String... kinds) throws Exception {
        // Up to 100 rounds, each ticking 1500 first so the last manipulation's cooldown can pass.
        for (int round = 0; round < 100; round++) {
            game.type("tick 1500");
            if (time != null) {
                game.type("time set " + time);
            }
            Object before = call(game, "TimeManipulationHandler", "getActiveManipulation", uuid(player));
            Object active = before;
            // Up to 2000 checks until the active manipulation is another object, compared by
            // identity.
            for (int check = 0; check < 2000 && active == before; check++) {
                call(game, "TimeManipulationHandler", "checkAndPerformTimeManipulation", player);
                active = call(game, "TimeManipulationHandler", "getActiveManipulation", uuid(player));
            }
            String kind = active == null ? "none" : active.getClass().getMethod("getType").invoke(active).toString();
            // A change to an unwanted kind, or an end, only starts another round.
            if (active != before && (kinds.length == 0 || List.of(kinds).contains(kind))) {
                return kind;
            }
        }
        throw new AssertionError("no manipulation of " + List.of(kinds));
    }

    /** The day time a status shows. */
    private static long day(String status) {
        Matcher day = Pattern.compile("\\[status\\] time \\d+ day (\\d+) ").matcher(status);
        assertTrue(day.find(), status);
        return Long.parseLong(day.group(1));
    }

    /** Writes the common config: QUIET, then these settings ("table.key=value") over it. */
    static void config(String... settings) throws IOException {
        // Keeps tables and keys in first-seen order. A setting given after QUIET replaces QUIET's
        // value in its first position.
        Map<String, Map<String, String>> tables = new LinkedHashMap<>();
        Stream.concat(Arrays.stream(QUIET), Arrays.stream(settings)).forEach(setting -> {
            // Table is before the first dot and key up to the first '=', so values may hold dots
            // such as 0.0. A setting without a dot before its '=' throws.
            int dot = setting.indexOf('.');
            int equals = setting.indexOf('=');
            tables.computeIfAbsent(setting.substring(0, dot), table -> new LinkedHashMap<>())
                    .put(setting.substring(dot + 1, equals), setting.substring(equals + 1));
        });
        StringBuilder toml = new StringBuilder();
        tables.forEach((table, values) -> {
            toml.append('[').append(table).append("]\n");
            values.forEach((key, value) -> toml.append(key).append(" = ").append(value).append('\n'));
        });
        GameRun.write("config/cyvavia-common.toml", toml.toString());
    }

    /** One value for each of the four phases. */

    /** Plays the commands again (the world saved between plays) until done accepts the output or maxPlays are over. */
    private static String playUntil(int maxPlays, Predicate<String> done, String... commands) throws Exception {
        // Always at least one play, even when maxPlays is below 1.
        String out = GameRun.play(commands);
        for (int play = 1; play < maxPlays && !done.test(out); play++) {
            out = GameRun.play(commands);
        }
        return out;
    }

    private static String progress(String out) {
        List<String> lines = GameRun.lines(out, "[status] cyvavia:horror_progress ");
        // The last progress line, so the state after the final status.
        return lines.get(lines.size() - 1);
    }

    /** The block ids the [block] lines show. */
    private static List<String> blockIds(String out) {
        // Skips the 10 characters of "minecraft:"; the id ends at the first '}'.
        return GameRun.lines(out, "[block] ").stream().map(line -> line.substring(line.indexOf("minecraft:") + 10, line.indexOf('}'))).toList();
    }

    /** The game's player, and a second player who joins the server and stands at x y z. */
    private static Object[] twoPlayers(GameRun.Session game, double x, double y, double z) throws Exception {
        Object server = game.server();
        Object player = game.player();
        // The second player joins through the server's login method and comes back as an object.
        Object other = server.getClass().getMethod("login", String.class).invoke(server, "Other");
        // Places the second player at x y z, facing yaw 0, pitch 0.
        other.getClass().getMethod("moveTo", double.class, double.class, double.class, float.class, float.class).invoke(other, x, y, z, 0.0F, 0.0F);
        return new Object[] {player, other};
    }
}
