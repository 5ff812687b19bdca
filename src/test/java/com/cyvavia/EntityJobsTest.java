package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 6, 7, 8, 9, 10, 19 and 23: the Watcher and the peripheral watchers, Red Eyes and ghost mobs, the Fake Player,
 * Doppelganger and NPC Mimic, the Flat One with its jumpscare, the journal page entity, mob replacement with its
 * progressive reveal, and the cleanup of the mod's entities.
 */
class EntityJobsTest {
    /**
     * Captures the id and the x y z of a "[entity+] id at x y z" line: group 1 is the id, groups 2
     * to 4 the position.
     */
    private static final Pattern SPAWNED = Pattern.compile("\\[entity\\+\\] (\\S+) at (\\S+) (\\S+) (\\S+)");

    @BeforeEach
    void freshGame() throws Exception {
        GameRun.freshGameFolder();
    }

    // Job 6: a Watcher stays while it is not looked at, vanishes once stared at, and vanishes when approached.
    @Test
    void watcherVanishesWhenStaredAtOrApproached() throws Exception {
        // With horror off, only the summoned Watcher is in play. The stare limit of 20 ticks is
        // what the 30-tick wait below outlasts.
        GameRun.write("config/cyvavia-common.toml", "[general]\nenableHorror = false\n[watcher]\nwatcherMaxStareTime = 20\n");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            // Yaw 180 faces -z, away from the Watcher summoned at z 20.5; yaw 0 then faces it.
            game.type("look 180 0");
            game.type("summon cyvavia:watcher 0.5 64 20.5");
            game.type("tick 100");
            assertNotNull(entityLine(game.type("entities"), "cyvavia:watcher"), "a Watcher looked away from stays");
            game.type("look 0 0");
            // Thirty ticks of staring outlast the 20-tick limit set above.
            assertTrue(game.type("tick 30").contains("[entity-] cyvavia:watcher"), "stared at, it vanishes");

            game.type("summon cyvavia:watcher 30.5 64 0.5");
            game.type("tick 5");
            assertNotNull(entityLine(game.type("entities"), "cyvavia:watcher"));
            // This puts the player 5.5 blocks from the Watcher at x 30.5, and it must go within
            // the next tick.
            game.type("tp 25 64 0.5");
            assertTrue(game.type("tick 1").contains("[entity-] cyvavia:watcher"), "approached, it vanishes");
        }
    }

    // Job 6: after ten hours of play, watchers appear at the side of the view and vanish when the player turns to them.
    @Test
    void peripheralWatcherVanishesWhenThePlayerTurnsToIt() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[watcher]\nwatcherCooldown = " + GameRun.eachPhase("72000000") + "\n"
                + "watcherDespawnDistance = 1.0\n[entities]\nenableGhostMobs = false\n" + QUIET);
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            // One tick and a quit write the player save that setPlaytime edits before rejoining.
            game.type("tick 1");
            game.type("quit");
            // 720,000 ticks at 20 a second are 36,000 seconds, the ten hours of play the
            // peripheral watchers wait for.
            setPlaytime(720000);
            game.type("play");
            String spawned = game.typeUntil("tick 80", "[entity+] cyvavia:watcher", 150);
            double[] at = spawnedAt(spawned, "cyvavia:watcher");
            assertFalse(game.type("tick 80").contains("[entity-] cyvavia:watcher"), "at the side of the view it stays");

            float yaw = yawTo(0.5, 0.5, at[0], at[2]);
            // Turning to 30 degrees beside it, not straight at it, is enough to make it vanish.
            game.type(String.format(Locale.ROOT, "look %.1f 0", yaw + 30.0F));
            String turned = game.type("tick 80");
            assertTrue(turned.contains("[entity-] cyvavia:watcher"), turned);
            assertTrue(turned.contains("[sound] minecraft:entity.enderman.teleport 0.30 0.50"), turned);
        }
    }

    // Job 7: ghost mobs appear away from the player and cannot be hurt.
    @Test
    void ghostMobAppearsAndCannotBeHurt() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[entities]\nghostEntityChance = " + GameRun.eachPhase("1.0") + "\n"
                + "ghostEntityCooldown = " + GameRun.eachPhase("0") + "\nenableRedEyes = false\n" + QUIET);
        GameRun.write("config/cyvavia-client.toml", "[mob_replacement]\nenableMobReplacement = false\n");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            // With chance 1.0 and no cooldown a ghost is expected within these 200 ticks. The
            // pattern accepts only the vanilla mob ids a ghost may show as.
            String spawned = game.type("tick 200");
            Matcher ghost = Pattern.compile("\\[entity\\+\\] (minecraft:(?:cow|pig|sheep|chicken|zombie|skeleton|creeper|spider|enderman))"
                    + " at (\\S+) (\\S+) (\\S+)").matcher(spawned);
            assertTrue(ghost.find(), spawned);
            double x = Double.parseDouble(ghost.group(2));
            double z = Double.parseDouble(ghost.group(4));
            // The player stands at 0.5 0.5, so this is the ghost's horizontal distance from them.
            assertTrue(Math.hypot(x - 0.5, z - 0.5) >= 13.0, "a ghost keeps its distance: " + ghost.group());

            // This is two blocks on the -x side of the ghost, so yaw -90 then faces +x, toward it.
            game.type(String.format(Locale.ROOT, "tp %.2f 64 %.2f", x - 2.0, z));
            game.type("look -90 30");
            assertTrue(game.type("attack").contains("[attack] " + ghost.group(1) + " unharmed"));

            // issue 13: it follows the player who goes far off, to 15-25 blocks from them
            game.type(String.format(Locale.ROOT, "tp %.2f 64 %.2f", x + 100.0, z));
            game.type("tick 5");
            String follower = entityLine(game.type("entities"), ghost.group(1));
            assertNotNull(follower, "the ghost came after the player");
            double[] at = positionOf(follower);
            double away = Math.hypot(at[0] - (x + 100.0), at[2] - z);
            assertTrue(away >= 14.9 && away <= 25.1, "15 to 25 blocks, printed to 0.1: " + follower);

            // issue 18: each new ghost takes the last one's place; the ghost goes when its player leaves or dies
            game.type("tick 400");
            // Chance 1.0 and no cooldown would bring many ghosts in 400 ticks, so a count of one
            // shows each new one replaces the last.
            assertEquals(1, GameRun.lines(game.type("entities"), "[entity] minecraft:").size(), "one ghost at a time");
            assertTrue(game.type("quit").contains("[entity-] minecraft:"), "the ghost leaves with its player");
            game.type("play");
            game.type("tick 205");
            game.type("die");
            assertTrue(game.type("tick 1").contains("[entity-] minecraft:"), "the ghost of a dead player goes");
        }
    }

    // Job 7: Red Eyes appear in a dark spot away from the player and fade out when the player comes near.
    @Test
    void redEyesAppearInTheDarkAndFadeWhenApproached() throws Exception {
        GameRun.write("config/cyvavia-common.toml", PHASE_3 + "[entities]\nghostEntityChance = " + GameRun.eachPhase("0") + "\n"
                + "ghostEntityCooldown = " + GameRun.eachPhase("0") + "\n" + QUIET);
        GameRun.write("config/cyvavia-client.toml", "[mob_replacement]\nenableMobReplacement = false\n");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            // issue 18: by day the open field lies in the sun; a thousand checks find no dark spot in it
            Object player = game.player();
            // getMethod matches parameter types exactly, so this lookup needs the player's runtime
            // class to be the declared parameter type. The method is static, hence the invoke with
            // null.
            Method check = game.loader().loadClass("com.cyvavia.system.GhostEntityManager").getMethod("checkAndSpawnGhostEntities", player.getClass());
            for (int i = 0; i < 1000; i++) {
                check.invoke(null, player);
            }
            assertFalse(game.printed().contains("[entity+] cyvavia:red_eyes"), "no Red Eyes in daylight");

            String spawned = "";
            // Up to 600 rounds of 80 ticks. The time is set back to night each round because
            // ticking moves it on.
            for (int i = 0; i < 600 && !spawned.contains("[entity+] cyvavia:red_eyes"); i++) {
                game.type("time set 14000");
                spawned += game.type("tick 80");
            }
            double[] at = spawnedAt(spawned, "cyvavia:red_eyes");
            assertTrue(Math.hypot(at[0] - 0.5, at[2] - 0.5) >= 18.0, "away from the player");

            // This stands six blocks from the eyes. After 10 ticks they must still be there, and
            // gone by 25.
            game.type(String.format(Locale.ROOT, "tp %.2f 64 %.2f", at[0] + 6.0, at[2]));
            game.type("tick 10");
            assertNotNull(entityLine(game.type("entities"), "cyvavia:red_eyes"), "it fades out, not at once");
            assertTrue(game.type("tick 15").contains("[entity-] cyvavia:red_eyes"));
        }
    }

    // Job 8: a Fake Player needs a corner to peek from; it faces the player and hides when watched too long.
    @Test
    void fakePlayerPeeksFromACornerAndHidesWhenWatched() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[entities]\nfakePlayerChance = " + GameRun.eachPhase("1.0") + "\n"
                + "fakePlayerCooldown = " + GameRun.eachPhase("0") + "\n" + QUIET);
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            assertFalse(game.type("tick 200").contains("cyvavia:fake_player"), "no corner in an open field");
            // One stone block gives the corner, and the Fake Player is then expected right beside
            // it, at 10.5.
            game.type("setblock 11 64 0 minecraft:stone");
            assertTrue(game.type("tick 200").contains("[entity+] cyvavia:fake_player at 10.5 64.0 0.5"));
            // Yaw 90 faces -x, toward the player at 0.5 0.5.
            assertTrue(entityLine(game.type("entities"), "cyvavia:fake_player").endsWith("facing 90.0 0.0"), "it faces the player");

            // Yaw -90 faces +x, straight at the Fake Player. It must outlast 50 ticks of this and
            // be gone by 70.
            game.type("look -90 0");
            game.type("tick 50");
            assertNotNull(entityLine(game.type("entities"), "cyvavia:fake_player"));
            assertTrue(game.type("tick 20").contains("[entity-] cyvavia:fake_player"));
        }
    }

    // Job 8: a Doppelganger appears only out of the player's sight; it and the NPC Mimic turn as the player turns.
    @Test
    void doppelgangerAndNpcMimicCopyThePlayer() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[entities]\ndoppelgangerChance = " + GameRun.eachPhase("1.0") + "\n"
                + "doppelgangerCooldown = " + GameRun.eachPhase("0") + "\nnpcMimicChance = " + GameRun.eachPhase("1.0") + "\nnpcMimicCooldown = " + GameRun.eachPhase("0") + "\n"
                + "enableFakePlayers = false\n" + QUIET);
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            String open = game.type("tick 200");
            assertTrue(open.contains("[entity+] cyvavia:npc_mimic"), open);
            assertFalse(open.contains("cyvavia:doppelganger"), "no hidden spot in an open field");
            // A block at head height on the line toward +x hides the spot at 40.5 from the player.
            game.type("setblock 20 65 0 minecraft:stone");
            assertTrue(game.type("tick 200").contains("[entity+] cyvavia:doppelganger at 40.5 64.0 0.5"), "behind the block");

            game.type("look 123 40");
            // Twelve ticks give both copies time to take the new yaw.
            game.type("tick 12");
            String entities = game.type("entities");
            assertTrue(entityLine(entities, "cyvavia:doppelganger").contains("facing 123.0"), entities);
            assertTrue(entityLine(entities, "cyvavia:npc_mimic").contains("facing 123.0"), entities);
            // issue 20: between two copies of the player's pitch, the NPC Mimic stares at the player
            String stares = "";
            for (int i = 0; i < 5; i++) {
                game.type("tick 1");
                stares += entityLine(game.type("entities"), "cyvavia:npc_mimic") + "\n";
            }
            // At least one of five consecutive ticks must show a pose other than the copied one.
            assertTrue(stares.lines().anyMatch(line -> !line.endsWith("facing 123.0 40.0")), stares);

            // This stands 3.5 blocks from the Doppelganger at 40.5.
            game.type("tp 37 64 0.5");
            assertTrue(game.type("tick 25").contains("[entity-] cyvavia:doppelganger"), "approached, it backs off and vanishes");
        }
    }

    // Job 10: a journal page floats up where it appears and turns into the journal page item, with its text, near the player.
    @Test
    void journalPageTurnsIntoThePageItemNearThePlayer() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[entities]\njournalPageChance = " + GameRun.eachPhase("1.0") + "\n"
                + "journalPageCooldown = " + GameRun.eachPhase("0") + "\n" + QUIET);
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            String page = null;
            // Up to five rounds of 205 ticks. The extra 5 ticks let a freshly spawned page rise
            // before its line is read.
            for (int i = 0; i < 5 && page == null; i++) {
                game.type("tick 200");
                game.type("tick 5");
                page = entityLine(game.type("entities"), "cyvavia:journal_page");
            }
            assertNotNull(page, "a page appears and stays out of the player's reach");
            double[] at = positionOf(page);
            double x = at[0];
            double z = at[2];
            // On ground at y 64, a page above 64.1 has floated up.
            assertTrue(at[1] > 64.1, "it floats up: " + page);

            // Two blocks away turns the page into an item, and standing on the item then picks it
            // up.
            game.type(String.format(Locale.ROOT, "tp %.2f 64 %.2f", x + 2.0, z));
            String near = game.type("tick 1");
            assertTrue(near.contains("[entity-] cyvavia:journal_page"), near);
            assertTrue(near.contains("[entity+] minecraft:item"), near);
            game.type(String.format(Locale.ROOT, "tp %.2f 64 %.2f", x, z));
            assertTrue(game.type("tick 1").contains("[entity-] minecraft:item"), "picked up");
            assertTrue(game.type("use").contains("[chat] §8[Journal Page] §r"), "the item carries the page's text");
        }
    }

    // Job 19: a hostile mob spawning near the player becomes one of the mod's entities, which reveals itself over time.
    @Test
    void hostileMobNearThePlayerIsReplacedAndRevealsItself() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[entities]\nenableGhostMobs = false\n" + QUIET);
        GameRun.write("config/cyvavia-client.toml", REPLACE_ALL + "progressiveRevealSpeed = 100\n");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            // The skeleton is four blocks from the player at spawn. It must never show; only its
            // replacement may, at the same spot, along with the horror event packet.
            String replaced = game.type("summon minecraft:skeleton 4.5 64 0.5");
            assertTrue(replaced.contains("[entity+] cyvavia:npc_mimic at 4.5 64.0 0.5"), replaced);
            assertFalse(replaced.contains("minecraft:skeleton"), replaced);
            assertTrue(replaced.contains("[packet] cyvavia:horror_event"), replaced);

            assertFalse(game.type("tick 200").contains("minecraft:entity.elder_guardian.curse"), "not revealed at once");
            // The reveal follows wall-clock time, not ticks: 200 ticks alone do not bring it, but
            // 200 ticks after 6.5 real seconds do.
            Thread.sleep(6500);
            assertTrue(game.type("tick 200").contains("[sound] minecraft:entity.elder_guardian.curse 0.50 0.50"),
                    "revealed after six seconds close to the player at speed 100");
        }
    }

    // Job 19: passive mobs, mobs far from any player and creepers are left alone; replacements are spaced out in time.
    @Test
    void replacementSkipsPassiveFarAndCreeperMobsAndWaitsBetweenReplacements() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[entities]\nenableGhostMobs = false\n" + QUIET);
        GameRun.write("config/cyvavia-client.toml", REPLACE_ALL);
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            // The cow is passive, the zombie at z 100.5 is far from any player, and creepers are
            // skipped, so these three stay vanilla.
            assertTrue(game.type("summon minecraft:cow 0.5 64 20.5").contains("[entity+] minecraft:cow"));
            assertTrue(game.type("summon minecraft:zombie 0.5 64 100.5").contains("[entity+] minecraft:zombie"));
            assertTrue(game.type("summon minecraft:creeper 0.5 64 -20.5").contains("[entity+] minecraft:creeper"));
            // A zombie twenty blocks away is replaced, here by a journal page. The skeleton
            // summoned right after falls inside the wait between replacements.
            assertTrue(game.type("summon minecraft:zombie 20.5 64 0.5").contains("[entity+] cyvavia:journal_page at 20.5 64.0 0.5"));
            assertTrue(game.type("summon minecraft:skeleton -20.5 64 0.5").contains("[entity+] minecraft:skeleton"),
                    "a second replacement right after the first is not made");
        }
    }

    // Job 9: a Flat One, brought in by the manager as EntitySpawnHandler.tick calls it, stalks and jumps at the player.
    @Test
    void flatOneStalksAtNightAndSendsTheJumpscare() throws Exception {
        flatOneAtNight();
        try (GameRun.Session game = new GameRun.Session()) {
            double[] at = spawnFlatOne(game);
            game.type(lookAt(at));
            game.type("tick 1");
            // Pitch -90 looks straight up, away from it, between two looks at it.
            game.type("look 0 -90");
            game.type("tick 1");
            for (int i = 0; i < 3; i++) {
                // It moves while stalking, so each look aims at where it stands now.
                game.type(lookAt(positionOf(entityLine(game.type("entities"), "cyvavia:flat_one"))));
                game.type("tick 1");
            }
            String attack = game.typeUntil("tick 20", "[screen] JumpscareVideoScreen", 40);
            assertTrue(attack.contains("[sound] cyvavia:flat_one_glitch "), attack);
            assertTrue(attack.contains("[packet] cyvavia:jumpscare_video"), attack);
            assertTrue(attack.contains("[screen] JumpscareVideoScreen"), attack);
            // No menu background is drawn over the clip (issue 19)
            String clip = game.type("frame");
            // The last fill from 0 0 must come before the REC overlay text, so nothing fills the
            // screen over the clip once it shows. If the REC text is missing, indexOf gives -1 and
            // this fails.
            assertTrue(clip.lastIndexOf("[fill] 0 0 ") < clip.indexOf(" \u25cf REC "), clip);
            String after = game.type("tick 80");
            // The jumpscare sound may already have come with the glitch, so both outputs are
            // searched.
            assertTrue((attack + after).contains("[sound] cyvavia:flat_one_jumpscare "), after);
            assertTrue(after.contains("[screen] none"), after);
        }
    }

    // Job 9, issue 20: once the player has seen journal pages, a stalking Flat One attacks without being looked at three times.
    @Test
    void flatOneAttacksAPlayerWhoHasSeenJournalPages() throws Exception {
        // A recorded journal page spawn marks the player as having seen pages.
        GameRun.savePlayer("LastJournalPageSpawn:1L");
        flatOneAtNight();
        try (GameRun.Session game = new GameRun.Session()) {
            game.type(lookAt(spawnFlatOne(game)));
            game.type("tick 1");
            // Pitch 90 looks straight down, so after the first look the Flat One is not looked at
            // again.
            game.type("look 0 90");
            String attack = game.typeUntil("tick 20", "[sound] cyvavia:flat_one_glitch ", 40);
            assertTrue(attack.contains("[sound] cyvavia:flat_one_glitch "), attack);
        }
    }

    /** A world at night, phase 3 and Flat Ones on. */
    private static void flatOneAtNight() throws Exception {
        // Day time 14000 is night, the same time the Red Eyes test sets.
        GameRun.write("saves/world/level.txt", "{DayTime:14000L,Difficulty:\"hard\",GameTime:100000L,GameType:\"survival\"}");
        WorldJobsTest.config("entities.enableFlatOnes=true", "progression.phase1Time=0", "progression.phase2Time=0",
                "progression.foundMeTime=0");
    }

    /** Joins the world and brings in a Flat One by the manager, as EntitySpawnHandler.tick calls it; returns where it appeared. */
    private static double[] spawnFlatOne(GameRun.Session game) throws Exception {
        game.type("play");
        game.type("tick 1");
        // stone at head height all around hides a spawn spot from the player
        walls(game, "minecraft:stone");
        ClassLoader loader = game.loader();
        Object player = game.player();
        Method check = loader.loadClass("com.cyvavia.system.FlatOneManager")
                .getMethod("checkAndSpawnFlatOne", loader.loadClass("net.minecraft.server.level.ServerPlayer"));
        // 0.0003 a call: 50,000 calls miss once in three million; calls after the spawn wait out the cooldown
        for (int batch = 0; batch < 100 && !game.printed().contains("[entity+] cyvavia:flat_one"); batch++) {
            for (int i = 0; i < 500; i++) {
                check.invoke(null, player);
            }
        }
        double[] at = spawnedAt(game.printed(), "cyvavia:flat_one");
        // The walls only hide the spawn spot, so they come down once it is found, letting the
        // player see the Flat One.
        walls(game, "minecraft:air");
        return at;
    }

    private static void walls(GameRun.Session game, String block) throws InterruptedException {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // These are the eight blocks around the player's column at head height. The
                // player's own block at 0 0 is left as it is.
                if (x != 0 || z != 0) {
                    game.type("setblock " + x + " 65 " + z + " " + block);
                }
            }
        }
    }

    /** The look command that faces the eyes of a Flat One standing at x y z from the player's eyes at 0.5 65.53 0.5. */
    private static String lookAt(double[] at) {
        // The Flat One's eyes are 1.6575 above its feet and the player's are at 65.53. For
        // example, one at 0.5 64 10.5 gives dy 0.1275 over 10 blocks, yaw 0 and pitch about -0.73,
        // since an upward look has a negative pitch.
        double dy = at[1] + 1.6575 - 65.53;
        double pitch = -Math.toDegrees(Math.atan2(dy, Math.hypot(at[0] - 0.5, at[2] - 0.5)));
        return String.format(Locale.ROOT, "look %.4f %.4f", yawTo(0.5, 0.5, at[0], at[2]), pitch);
    }

    // Job 23: every 6000 ticks the mod's entities far from every player are removed; on logout, those around the player.
    @Test
    void horrorEntitiesAreCleanedUpPeriodicallyAndOnLogout() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[general]\nenableHorror = false\n");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("tick 100");
            game.type("summon cyvavia:journal_page 250.5 64 0.5");
            game.type("summon cyvavia:journal_page -60.5 64 0.5");
            // With the 100 ticks above, the test's own ticks reach 6005, past the 6000-tick
            // cleanup. Only the page 250 blocks off goes; the one 61 blocks off stays.
            String periodic = game.type("tick 5905");
            assertTrue(periodic.contains("Periodic cleanup removed 1 orphaned horror entities in dimension minecraft:overworld"), periodic);
            assertNotNull(entityLine(game.type("entities"), "cyvavia:journal_page"), "the page near the player stays");

            game.type("summon cyvavia:watcher 15.5 64 0.5");
            game.type("summon cyvavia:watcher 250.5 64 20.5");
            String quit = game.type("quit");
            assertTrue(quit.contains("Cleaned up 2 horror entities for disconnected player Player"), quit);
            assertEquals(2, quit.lines().filter(l -> l.startsWith("[entity-] cyvavia:")).count(), quit);
        }
    }

    // Everything else that could spawn or take the screen is turned off, so that a test sees only its own job.
    private static final String QUIET = "[meta_horror]\nenableFakeDeaths = false\nenableWorldDeletion = false\nenableClipboardHijack = false\n"
            + "[client]\nenableFakeCrashes = false\n";
    /**
     * All phase thresholds at zero put a new game straight at phase 3.
     */
    private static final String PHASE_3 = "[progression]\nphase1Time = 0\nphase2Time = 0\nfoundMeTime = 0\n";
    private static final String REPLACE_ALL = "[intensity]\nhorrorIntensity = \"NIGHTMARE\"\n[mob_replacement]\nmobReplacementFrequency = 100\n";


    private static double[] spawnedAt(String out, String id) {
        Matcher spawned = SPAWNED.matcher(out);
        while (spawned.find()) {
            if (spawned.group(1).equals(id)) {
                return new double[] {Double.parseDouble(spawned.group(2)), Double.parseDouble(spawned.group(3)),
                        Double.parseDouble(spawned.group(4))};
            }
        }
        // Failing with the whole output shows what did appear instead.
        throw new AssertionError("no " + id + " appeared in:\n" + out);
    }

    /** The `entities` line of the first entity of this id, or null. */
    private static String entityLine(String out, String id) {
        // The space after the id keeps a longer id that starts with the same text from matching.
        return GameRun.lines(out, "[entity] " + id + " ").stream().findFirst().orElse(null);
    }

    /** The x y z of an `entities` line. */
    private static double[] positionOf(String entityLine) {
        String[] words = entityLine.split(" ");
        // The coordinates are the sixth to eighth words of the line, so any change to the layout
        // before them shifts these indexes.
        return new double[] {Double.parseDouble(words[5]), Double.parseDouble(words[6]), Double.parseDouble(words[7])};
    }

    /** The player's yaw (as `look` takes it) to face the point x z from x0 z0. */
    private static float yawTo(double x0, double z0, double x, double z) {
        // Yaw 0 faces +z and -90 faces +x. For example, from 0.5 0.5 to 10.5 0.5 gives atan2(-10,
        // 0), which is -90 degrees.
        return (float) Math.toDegrees(Math.atan2(-(x - x0), z - z0));
    }

    /** Rewrites the saved player's horror playtime. */
    private static void setPlaytime(long ticks) throws Exception {
        try (Stream<Path> saves = Files.list(GameRun.GAME_DIR.resolve("saves/world/playerdata"))) {
            Path save = saves.findFirst().orElseThrow();
            // Only the first save in playerdata is edited, so this relies on a single player;
            // orElseThrow fails if none was written.
            Files.writeString(save, Files.readString(save).replaceAll("TotalPlaytime:\\d+L", "TotalPlaytime:" + ticks + "L"));
        }
    }
}
