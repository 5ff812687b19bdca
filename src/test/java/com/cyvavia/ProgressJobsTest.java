package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4, 17, 18, 20, 21, 22 and 24: horror progress, the scheduled meta-horror, the world deletion ritual,
 * broken death, chat and tooltip corruption, the survival and Hard locks and the dream layer; issue 3's config test and
 * issue 7's tests of the server-side mixins (game mode lock, sleeping and waking).
 */
class ProgressJobsTest {
    private static final String TEXT = "the quick brown fox jumps over the lazy dog";

    @BeforeEach
    void freshGame() throws Exception {
        GameRun.freshGameFolder();
    }

    /** Starts the player "Player" at spawn with this horror progress, as a save written on quit holds it. */

    private static List<String> progress(String out) {
        return GameRun.lines(out, "[status] cyvavia:horror_progress ");
    }

    private static List<String> players(String out) {
        return GameRun.lines(out, "[status] Player at ");
    }

    private static float corruption(String progress) {
        // Also accepts an exponent, e.g. 1.0E-4f.
        Matcher matcher = Pattern.compile("CorruptionLevel:([0-9.E-]+)f").matcher(progress);
        assertTrue(matcher.find(), progress);
        return Float.parseFloat(matcher.group(1));
    }

    private static int count(String out, String text) {
        // Counts lines containing the text, not occurrences within a line.
        return (int) out.lines().filter(line -> line.contains(text)).count();
    }

    // Job 4

    @Test
    void playtimeRaisesPhaseUntilItFindsYouAndProgressIsSavedWithThePlayer() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[progression]\nphase1Time = 100\nphase2Time = 200\nfoundMeTime = 300\n");
        // 150 ticks is phase 1, 250 is phase 2 and 650 is phase 3 with "found me". After the quit,
        // 650 is read back, and 600 more ticks give 1250.
        String out = GameRun.play("play", "tick 150", "status", "tick 100", "status", "tick 400", "status", "quit",
                "play", "status", "tick 600", "status");
        List<String> progress = progress(out);
        assertTrue(progress.get(0).contains("Phase:1,") && progress.get(0).contains("TotalPlaytime:150L"), out);
        assertTrue(progress.get(1).contains("Phase:2,"), out);
        assertTrue(progress.get(2).contains("Phase:3,") && progress.get(2).contains("FoundMeTriggered:1b"), out);
        // "Found me" raises corruption to at least 0.2.
        assertTrue(corruption(progress.get(2)) >= 0.2f, out);
        // read back on the next play, and "found me" happens once
        assertTrue(progress.get(3).contains("TotalPlaytime:650L") && progress.get(3).contains("Phase:3,"), out);
        // Equal to the last digit, so loading the save leaves corruption as it was.
        assertEquals(corruption(progress.get(2)), corruption(progress.get(3)), out);
        assertTrue(progress.get(4).contains("TotalPlaytime:1250L"), out);
        // Counted over both plays, so "found me" does not repeat after the reload.
        assertEquals(1, count(out, "[chat] I think it found me IRL"), out);
    }

    // Issue 3

    @Test
    void loweredPhaseTimeMovesThePhaseAtThatTick() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[progression]\nphase1Time = 50\n");
        // The 49th tick is still phase 0; the 50th reaches phase 1.
        String out = GameRun.play("play", "tick 49", "status", "tick 1", "status");
        assertTrue(progress(out).get(0).contains("Phase:0,"), out);
        assertTrue(progress(out).get(1).contains("Phase:1,"), out);
    }

    @Test
    void configGetterAnswersItsDefaultUntilTheFileIsLoaded() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[general]\nenableHorror = false\n");
        String out = GameRun.play("play", "gamemode creative", "tick 100", "status");
        // the client config loads first: EventManager asks isHorrorEnabled() and gets the default, true
        int registered = out.indexOf("Registering high-frequency event handlers");
        int setup = out.indexOf("Initializing EventManager");
        int unregistered = out.indexOf("Unregistering high-frequency event handlers");
        assertTrue(registered >= 0 && registered < setup && setup < unregistered, out);
        // once the common file is read its false holds: no playtime counted, no game mode lock
        assertTrue(progress(out).get(0).contains("TotalPlaytime:0L"), out);
        // With horror off, creative is kept; no game mode lock applies.
        assertTrue(players(out).get(0).contains("mode creative"), out);
    }

    // Job 17

    @Test
    void schedulerHandsOutCassetteAndFakeDeath() throws Exception {
        // A cooldown of 0 and a chance of 1 make both events fire at the first check.
        GameRun.write("config/cyvavia-common.toml", "[meta_horror]\n"
                + "cassetteCooldown = [0, 0, 0, 0]\ncassetteChance = [1.0, 1.0, 1.0, 1.0]\n"
                + "fakeDeathCooldown = [0, 0, 0, 0]\nfakeDeathChance = [1.0, 1.0, 1.0, 1.0]\n");
        // Five anomalies is enough for a cassette (four is not, see the next test); the cassette
        // adds the sixth.
        GameRun.savePlayer("TotalAnomaliesExperienced:5");
        // phase 0 checks the meta-horror every 600 ticks
        String out = GameRun.play("play", "tick 599", "status", "tick 1", "status");
        int handedOut = out.indexOf("[chat] You found something that shouldn't exist here...");
        // Handed out only after the first status, i.e. at the 600th tick, not before it.
        assertTrue(handedOut > out.indexOf(players(out).get(0)), out);
        assertTrue(out.contains("[entity+] minecraft:item at "), out);
        assertTrue(progress(out).get(1).contains("TotalAnomaliesExperienced:6,"), out);
        String player = players(out).get(1);
        assertTrue(player.contains("effect.minecraft.blindness") && player.contains("effect.minecraft.nausea"), player);
        // The fake death is stamped with the tick of that check.
        assertTrue(progress(out).get(1).contains("LastFakeDeathTime:600L"), out);
    }

    @Test
    void noCassetteBeforeFiveAnomalies() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[meta_horror]\n"
                + "cassetteCooldown = [0, 0, 0, 0]\ncassetteChance = [1.0, 1.0, 1.0, 1.0]\n");
        GameRun.savePlayer("TotalAnomaliesExperienced:4");
        // 1200 ticks cover two phase-0 checks.
        String out = GameRun.play("play", "tick 1200", "status");
        assertFalse(out.contains("You found something"), out);
        // Still 4, so no other anomaly was counted either.
        assertTrue(progress(out).get(0).contains("TotalAnomaliesExperienced:4,"), out);
    }

    @Test
    void logManipulationAddsFakeLinesToTheLog() throws Exception {
        // Phase times of 0 put the player in phase 2 from the start.
        GameRun.write("config/cyvavia-common.toml", "[progression]\nphase1Time = 0\nphase2Time = 0\n[meta_horror]\n"
                + "logManipulationCooldown = [0, 0, 0, 0]\nlogManipulationChance = [1.0, 1.0, 1.0, 1.0]\n");
        List<String> phantoms = List.of("The Watcher has joined the game", "The Watcher has left the game",
                "Unknown entity spawned at [COORDINATES_CORRUPTED]", "Reality anchor disconnected", "Dimensional integrity compromised");
        // A phantom line counts only as the whole message of an INFO log line.
        Predicate<String> phantomLogged = out -> out.lines().anyMatch(line -> phantoms.stream().anyMatch(p -> line.endsWith("/INFO] []: " + p)));
        // each log line while the player is on may bring a phantom line (phase 2); leaving logs a few such lines, so a
        // round of quit and play misses about 5 times in 6: 100 rounds miss less than once in a million
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("tick 1");
            // (5/6)^100 ≈ 1.2e-8, the chance that all hundred rounds miss.
            for (int round = 0; round < 100 && !phantomLogged.test(game.printed()); round++) {
                game.type("quit");
                game.type("play");
            }
            assertTrue(phantomLogged.test(game.printed()), game.printed());
        }
    }

    // Job 18

    private static final String READY_FOR_DELETION = "Phase:3,FoundMeTriggered:1b,CorruptionLevel:0.96f,TotalPlaytime:500000L,";

    @Test
    void deletionRitualCountsDownAndKicksAndIsNotAskedAgain() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[client]\nenableFakeCrashes = false\n");
        GameRun.savePlayer(READY_FOR_DELETION + "TotalAnomaliesExperienced:50");
        // phase 3 checks the meta-horror every 240 ticks; the countdown runs 30 s by the clock, the kick 5 s later
        String out;
        try (GameRun.Session game = new GameRun.Session()) {
            // Each tick 250 passes one 240-tick check.
            for (String command : new String[] {"play", "tick 250", "say DELETE", "say CONFIRM", "tick 250", "say FINAL CONFIRM"}) {
                game.type(command);
            }
            // The countdown runs by the clock, so ticks are typed until the kick, at most 1000
            // rounds of 500 ticks.
            game.typeUntil("tick 500", "World terminated.", 1000);
            out = game.printed();
        }
        int warning = out.indexOf("[chat] CRITICAL CORRUPTION DETECTED");
        int first = out.indexOf("[chat] ► First confirmation received.");
        int last = out.indexOf("[chat] FINAL WARNING");
        int countdown = out.indexOf("[chat] DELETION SEQUENCE INITIATED");
        int ending = out.indexOf("[chat] THE GAME IS ENDING...");
        int kick = out.indexOf("[disconnect] Corruption levels too high. World terminated.");
        assertTrue(0 <= warning && warning < first && first < last && last < countdown && countdown < ending && ending < kick, out);

        // A second play in the same folder: WorldDeletionTriggered, saved with the player, keeps
        // the ritual from asking again.
        String again = GameRun.play("play", "tick 500", "status");
        assertFalse(again.contains("CRITICAL CORRUPTION DETECTED"), again);
        assertTrue(progress(again).get(0).contains("WorldDeletionTriggered:1b"), again);
    }

    @Test
    void finalDeletionKeepsTheServerTickingAndSetsTheWorldAsideOnceClosed() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[client]\nenableFakeCrashes = false\n");
        GameRun.savePlayer(READY_FOR_DELETION + "TotalAnomaliesExperienced:50");
        Path saves = GameRun.GAME_DIR.resolve("saves");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            ClassLoader loader = game.loader();
            Object player = game.player();
            Object level = player.getClass().getMethod("serverLevel").invoke(player);
            Object progress = loader.loadClass("com.cyvavia.capability.HorrorProgress")
                    .getMethod("getProgress", loader.loadClass("net.minecraft.world.entity.player.Player")).invoke(null, player);
            // Calls the handler directly with the player, its level and its progress, skipping the
            // chat confirmations.
            loader.loadClass("com.cyvavia.system.WorldDeletionHandler")
                    .getMethod("checkAndTriggerWorldDeletion", player.getClass(), level.getClass(), progress.getClass()).invoke(null, player, level, progress);
            // 19 lines 1.5 s apart, the last three, and three seconds on the kick: the server ticks on all the while
            String out = "";
            long slowest = 0;
            // At least 100 ms a round for up to 600 rounds, about a minute, to let the
            // clock-driven sequence reach the kick.
            for (int i = 0; i < 600 && !out.contains("[disconnect] The world has been consumed by corruption."); i++) {
                Thread.sleep(100);
                long start = System.nanoTime();
                out += game.type("tick 1");
                slowest = Math.max(slowest, System.nanoTime() - start);
            }
            int complete = out.indexOf("[chat] WORLD DELETION COMPLETE");
            assertTrue(0 <= complete && complete < out.indexOf("[disconnect] The world has been consumed by corruption."), out);
            // Under 3 s, so the sequence's waits never held up the server thread for that long.
            assertTrue(slowest < 3_000_000_000L, "a tick took " + slowest / 1_000_000 + " ms");
            // the world is set aside five seconds on at the earliest, and only once the server has saved and closed it
            Thread.sleep(6000);
            game.type("tick 1");
            // Polls up to 5 s more for the world to be moved away.
            for (int i = 0; i < 50 && Files.exists(saves.resolve("world")); i++) {
                Thread.sleep(100);
            }
        }
        assertFalse(Files.exists(saves.resolve("world")));
        try (Stream<Path> worlds = Files.list(saves)) {
            // The set-aside world keeps its level.txt.
            assertTrue(worlds.anyMatch(world -> world.getFileName().toString().startsWith("world_CORRUPTED_")
                    && Files.exists(world.resolve("level.txt"))));
        }
    }

    @Test
    void abortEndsTheRitual() throws Exception {
        GameRun.savePlayer(READY_FOR_DELETION + "TotalAnomaliesExperienced:50");
        // A CONFIRM after ABORT must not carry the ritual on.
        String out = GameRun.play("play", "tick 250", "say DELETE", "say ABORT", "say CONFIRM", "tick 1", "status");
        assertTrue(out.contains("[chat] ► Deletion aborted by player request"), out);
        assertTrue(out.contains("[chat] ► The world remains... for now"), out);
        assertFalse(out.contains("FINAL WARNING"), out);
        // Still 0b, so the ritual can be asked again later.
        assertTrue(progress(out).get(0).contains("WorldDeletionTriggered:0b"), out);
    }

    @Test
    void ritualWaitsForFiftyAnomalies() throws Exception {
        // Under the 144000 ticks that gaslighting needs: it would add the fiftieth anomaly one run in 200
        GameRun.savePlayer("Phase:3,FoundMeTriggered:1b,CorruptionLevel:0.96f,TotalPlaytime:100000L,TotalAnomaliesExperienced:49");
        // 500 ticks cover two phase-3 checks.
        String out = GameRun.play("play", "tick 500", "say DELETE");
        assertFalse(out.contains("CRITICAL CORRUPTION DETECTED"), out);
        assertFalse(out.contains("First confirmation received"), out);
    }

    // Job 20

    private static final String BROKEN_DEATH = "[meta_horror]\nbrokenDeathChance = [1.0, 1.0, 1.0, 1.0]\nbrokenDeathCooldown = ";

    @Test
    void lethalHitSendsThePlayerToLimboAndBack() throws Exception {
        GameRun.write("config/cyvavia-common.toml", BROKEN_DEATH + "[0, 0, 0, 0]\n");
        String out = GameRun.play("play", "die", "status", "tick 600", "status");
        // No [death] line: the lethal hit never killed the player.
        assertFalse(out.contains("[death]"), out);
        assertTrue(out.contains("[chat] §8You feel disconnected from reality..."), out);
        String limbo = players(out).get(0);
        // "[status] Player at X Y Z ...": field 3 is X and field 5 is Z; both at 9000 or more
        // means far from spawn.
        String[] at = limbo.split(" ");
        assertTrue(Double.parseDouble(at[3]) >= 9000 && Double.parseDouble(at[5]) >= 9000, limbo);
        assertTrue(limbo.contains("health 1.0/20.0") && limbo.contains("effect.minecraft.slowness")
                && limbo.contains("effect.minecraft.weakness"), limbo);
        // the meta-horror check lets the player out of limbo, back where they died
        assertTrue(out.contains("[chat] §7You feel a strange sense of deja vu..."), out);
        assertTrue(players(out).get(1).startsWith("[status] Player at 0.5 65.0 0.5 "), out);
    }

    // Issue 21: a player who leaves in limbo is let out first, and comes back where they died
    @Test
    void playerWhoLeavesInLimboComesBackWhereTheyDied() throws Exception {
        GameRun.write("config/cyvavia-common.toml", BROKEN_DEATH + "[0, 0, 0, 0]\n");
        String out = GameRun.play("play", "die", "quit", "play", "tick 600", "status");
        // The first status after coming back.
        assertTrue(players(out).get(0).startsWith("[status] Player at 0.5 65.0 0.5 "), out);
    }

    @Test
    void nextDeathWithinTheCooldownIsARealDeath() throws Exception {
        GameRun.write("config/cyvavia-common.toml", BROKEN_DEATH + "[100, 100, 100, 100]\n");
        // The first die falls after the 100-tick cooldown; the second comes right after it, inside
        // the cooldown.
        String out = GameRun.play("play", "tick 150", "die", "die");
        assertEquals(1, count(out, "You feel disconnected from reality..."), out);
        assertTrue(out.indexOf("[death] Player died") > out.indexOf("You feel disconnected from reality..."), out);
    }

    // Job 21

    private static final List<String> JOURNAL_TOOLTIP = List.of("[tooltip] Journal Page", "[tooltip] \u00a78Right-click to read");

    @Test
    void chatAndTooltipsAreCorruptedOnlyAfterThreeHoursOfPlay() throws Exception {
        // Phases at 0 give phase 2 at once, but playtime stays short.
        GameRun.write("config/cyvavia-common.toml", "[progression]\nphase1Time = 0\nphase2Time = 0\n"
                + "[meta_horror]\ntextCorruptionChance = 1.0\n");
        String early = GameRun.play(withTooltips("play", "tick 1", "say " + TEXT));
        assertTrue(early.contains("[chat] <Player> " + TEXT), early);
        // Every tooltip line printed is one of the two clean ones.
        assertTrue(JOURNAL_TOOLTIP.containsAll(GameRun.lines(early, "[tooltip] ")), early);

        // Cleared so the first run's save does not carry over.
        GameRun.freshGameFolder();
        GameRun.write("config/cyvavia-common.toml", "[meta_horror]\ntextCorruptionChance = 1.0\n");
        // 400000 ticks is more than three hours, which is 3 × 3600 × 20 = 216000 ticks.
        GameRun.savePlayer("TotalPlaytime:400000L,Phase:2");
        // Ten tooltips of two lines each make twenty lines; at 45%, all stay clean with a chance
        // of 0.55^20 ≈ 6e-6.
        String late = GameRun.play(withTooltips("play", "tick 1", "say " + TEXT));
        List<String> chat = GameRun.lines(late, "[chat] <Player> ");
        assertEquals(1, chat.size(), late);
        assertNotEquals("[chat] <Player> " + TEXT, chat.get(0), late);
        // A tooltip line is corrupted at 45% in phase 2: some of the twenty lines are
        assertFalse(JOURNAL_TOOLTIP.containsAll(GameRun.lines(late, "[tooltip] ")), late);
    }

    // These commands, then a journal page in hand and its tooltip shown ten times
    private static String[] withTooltips(String... commands) {
        List<String> all = new ArrayList<>(List.of(commands));
        all.add("give cyvavia:journal_page");
        all.addAll(Collections.nCopies(10, "tooltip"));
        return all.toArray(String[]::new);
    }

    // Job 22 and issue 7

    @Test
    void survivalAndHardAreLocked() throws Exception {
        // The save starts in creative and peaceful; both the load and the commands must end in
        // survival and hard.
        GameRun.write("saves/world/level.txt", "{GameType:\"creative\",Difficulty:\"peaceful\",GameTime:0L,DayTime:0L}");
        String out = GameRun.play("play", "status", "gamemode creative", "difficulty easy", "tick 1", "status");
        List<String> players = players(out);
        List<String> times = GameRun.lines(out, "[status] time ");
        // The first status comes before the player's commands, the second after them.
        assertTrue(players.get(0).contains("mode survival") && times.get(0).endsWith("difficulty hard"), out);
        assertTrue(players.get(1).contains("mode survival") && times.get(1).endsWith("difficulty hard"), out);
    }

    // Job 24 and issue 7

    private static final String DREAMS = "[progression]\nphase1Time = 500000\nphase2Time = 600000\nfoundMeTime = 700000\n"
            + "[meta_horror]\ndreamChance = [1.0, 1.0, 1.0, 1.0]\n";

    @Test
    void sleepingStartsTheDreamAndWakingEndsIt() throws Exception {
        GameRun.write("config/cyvavia-common.toml", DREAMS);
        // 360000 ticks is exactly five hours: 5 × 3600 × 20.
        GameRun.savePlayer("TotalPlaytime:360000L");
        // Time 13000 is night, when the bed lets the player sleep.
        String out = GameRun.play("play", "setblock 2 64 2 minecraft:red_bed", "time set 13000", "sleep 2 64 2",
                "tick 1", "status", "frame", "wake", "tick 1", "status", "frame");
        int sleep = out.indexOf("[sleep] sleeping");
        int wake = out.indexOf("[actionbar] Something jolts you awake!");
        assertTrue(0 <= sleep && sleep < wake, out);
        String asleep = out.substring(0, wake);
        String awake = out.substring(wake);
        // the dream payload goes out on sleeping and on waking; the client draws the overlay in between
        assertEquals(2, count(out, "[packet] cyvavia:dream_state"), out);
        assertTrue(asleep.contains("[actionbar] You drift into uneasy sleep..."), out);
        assertTrue(players(asleep).get(0).contains("effect.minecraft.darkness"), out);
        // The overlay's position_color vertices appear only while asleep.
        assertTrue(asleep.contains("[vertices] position_color"), out);
        assertFalse(awake.contains("[vertices] position_color"), out);
        assertTrue(players(awake).get(0).contains("effect.minecraft.weakness")
                && !players(awake).get(0).contains("effect.minecraft.darkness"), out);
        assertTrue(progress(awake).get(0).contains("TotalDreamsExperienced:1,"), out);
    }

    // Issue 21: the dream leaves the chests and the bed alone, and gives back each block it turned to glass, and only those
    @Test
    void dreamGivesBackTheBlocksItChanged() throws Exception {
        GameRun.write("config/cyvavia-common.toml", DREAMS);
        GameRun.savePlayer("TotalPlaytime:360000L");
        // Chests fill the two layers above the ground around the bed; the dream turns about one block in a hundred
        // within 10 blocks of the bed to glass
        List<String> commands = new ArrayList<>(List.of("play", "setblock 2 64 2 minecraft:red_bed", "setblock 5 66 5 minecraft:black_stained_glass"));
        List<String> checks = new ArrayList<>(List.of("block 5 66 5"));
        // A 21 × 21 square around the bed at 2 2 (±10 blocks), five layers deep: 2205 checks each
        // time.
        for (int x = -8; x <= 12; x++) {
            for (int z = -8; z <= 12; z++) {
                for (int y = 61; y <= 65; y++) {
                    // Chests fill layers 64 and 65, all but the bed's cell; layers 61 to 63 are
                    // only checked.
                    if (y >= 64 && (x != 2 || y != 64 || z != 2)) {
                        commands.add("setblock " + x + " " + y + " " + z + " minecraft:chest");
                    }
                    checks.add("block " + x + " " + y + " " + z);
                }
            }
        }
        commands.addAll(List.of("time set 13000", "sleep 2 64 2", "tick 1"));
        commands.addAll(checks);
        commands.addAll(List.of("wake", "tick 1"));
        commands.addAll(checks);
        String out = GameRun.play(commands.toArray(String[]::new));

        int wake = out.indexOf("[actionbar] Something jolts you awake!");
        List<String> asleep = GameRun.lines(out.substring(0, wake), "[block] ");
        List<String> awake = GameRun.lines(out.substring(wake), "[block] ");
        // While asleep, at least one block other than the player's own glass is glass.
        assertTrue(asleep.stream().anyMatch(line -> line.endsWith("{minecraft:black_stained_glass}") && !line.startsWith("[block] 5 66 5 ")), "the dream turns blocks to glass");
        for (List<String> blocks : List.of(asleep, awake)) {
            // In layers 64 and 65, only the bed is not a chest, both asleep and awake.
            assertEquals(List.of("[block] 2 64 2 Block{minecraft:red_bed}"), blocks.stream()
                    .filter(line -> line.matches("\\[block] \\S+ 6[45] .*") && !line.endsWith("{minecraft:chest}")).toList(), "chests and bed stay");
        }
        // After waking, layers 61 to 63 hold only dirt, grass and water: no glass remains.
        assertEquals(List.of(), awake.stream()
                .filter(line -> line.matches("\\[block] \\S+ 6[123] .*") && !line.matches(".*\\{minecraft:(dirt|grass_block|water)}")).toList());
        assertTrue(awake.contains("[block] 5 66 5 Block{minecraft:black_stained_glass}"), "the player's own glass stays");
    }

    // Issue 21: a dream still going when the player leaves ends then, before the player is saved
    @Test
    void leavingEndsTheDream() throws Exception {
        GameRun.write("config/cyvavia-common.toml", DREAMS);
        GameRun.savePlayer("TotalPlaytime:360000L");
        // By day the bed refuses the player, yet the dream starts (PlayerSleepMixin, as written)
        String out = GameRun.play("play", "setblock 2 64 2 minecraft:red_bed", "sleep 2 64 2", "tick 1", "quit", "play", "status");
        // The wake message comes after the disconnect message, i.e. while the player leaves.
        assertTrue(out.indexOf("[actionbar] Something jolts you awake!") > out.indexOf("[disconnect] Saving world"), out);
        // The dream was counted and saved with the player.
        assertTrue(progress(out).get(0).contains("TotalDreamsExperienced:1,"), out);
    }

    @Test
    void noDreamBeforeFiveHoursOfPlay() throws Exception {
        GameRun.write("config/cyvavia-common.toml", DREAMS);
        // 1000 ticks short of five hours (360000).
        GameRun.savePlayer("TotalPlaytime:359000L");
        String out = GameRun.play("play", "setblock 2 64 2 minecraft:red_bed", "time set 13000", "sleep 2 64 2", "wake");
        assertTrue(out.contains("[sleep] sleeping"), out);
        // The bed works, but no dream payload is sent.
        assertFalse(out.contains("cyvavia:dream_state"), out);
    }
}
