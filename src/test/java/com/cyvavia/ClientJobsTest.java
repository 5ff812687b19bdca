package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 2 (settings read again when edited, listed on the config screen), 3 (config protection),
 * 5 (progress on the HUD, with issue 2's sync test), 28 (camera pull-back, with issue 7's camera test),
 * 29 (fake crash), 30 (title screen), 31 (world screens, with issue 7's create-world test), 32 (warning dialogs),
 * 33 (fake death) and 34 (water reflections), and three client classes nothing calls (GlitchedButton, MetaHorrorHandler,
 * WorldCorruptionHandler). Job 9's client part, the jumpscare screen, is tested in EntityJobsTest.
 */
class ClientJobsTest {
    private static final String COMMON = "config/cyvavia-common.toml";
    private static final String CLIENT = "config/cyvavia-client.toml";
    /**
     * Warning dialogs at frequency 100 under NIGHTMARE. The two dialog tests share these settings
     * and differ only in game time.
     */
    private static final String LATE_GAME_DIALOGS = "[meta_horror]\nwarningDialogFrequency = 100\n[intensity]\nhorrorIntensity = \"NIGHTMARE\"\n";
    private static final List<String> DIALOG_TITLES = List.of(":(", "THREAT DETECTED", "Application Error",
            "DISK FAILURE IMMINENT", "SECURITY BREACH", "Unknown Process", "Registry Error", "Hardware Failure");

    @BeforeEach
    void freshGame() throws Exception {
        GameRun.freshGameFolder();
    }

    // Job 2: an edited settings file is read again; the client one reaches EventManager through ConfigHandler
    @Test
    void editedSettingsAreReadAgainAndListedOnTheConfigScreen() throws Exception {
        String out = GameRun.playWith("tick",
                GameRun.writing(CLIENT, "[intensity]\nhorrorIntensity = \"SUBTLE\"\n"),
                GameRun.writing(COMMON, "[general]\ndebugMode = true\n"),
                "tick", "screen config", "tick", "frame");
        int clientReload = out.indexOf("Config reloaded: cyvavia-client.toml");
        assertTrue(clientReload > 0, out);
        // The search starts at the client reload's position, so the unregister line must follow
        // that reload.
        assertTrue(out.indexOf("Unregistering high-frequency event handlers", clientReload) > 0, out);
        assertTrue(out.contains("Config reloaded: cyvavia-common.toml"), out);
        List<String> screen = GameRun.lines(out, "[text]");
        assertTrue(screen.stream().anyMatch(line -> line.endsWith(" Horror Intensity: SUBTLE")), out);
        assertTrue(screen.stream().anyMatch(line -> line.endsWith(" Debug Mode: true")), out);
    }

    // Job 2 (issue 12): reloads to SUBTLE and back, before and after quit + play, keep the playtime and the handlers going
    @Test
    void reloadingToSubtleAndBackKeepsPlaytimeAndHandlers() throws Exception {
        // Five runs of "tick 50" across three sessions give 250 ticks of playtime, kept across
        // both quits and every intensity change.
        String out = GameRun.playWith("play", GameRun.writing(CLIENT, "[intensity]\nhorrorIntensity = \"SUBTLE\"\n"), "tick 50",
                GameRun.writing(CLIENT, "[intensity]\nhorrorIntensity = \"MODERATE\"\n"), "tick 50", "quit", "play",
                GameRun.writing(CLIENT, "[intensity]\nhorrorIntensity = \"SUBTLE\"\n"), "tick 50",
                GameRun.writing(CLIENT, "[intensity]\nhorrorIntensity = \"NIGHTMARE\"\n"), "tick 50", "quit", "play", "tick 50", "status", "quit");
        assertTrue(out.contains("TotalPlaytime:250L"), out);
        assertEquals(List.of(), GameRun.lines(out, "[error]"));
        // ServerEventHandler still hears the logout after the handlers were unregistered at the second quit
        assertEquals(3, out.lines().filter(line -> line.contains("Cleaning up horror entities for disconnected")).count(), out);
    }

    // Job 3: five minutes after an edit of the common file, the file is overwritten and the warning shows
    @Test
    void editingTheCommonConfigIsDetectedAndUndone() throws Exception {
        // Filled from inside a Runnable step, so the file is read right after the tick that runs
        // the check.
        AtomicReference<String> fileAfterCheck = new AtomicReference<>();
        // The player edits the file with the game paused in the background; the check comes every 6000 client ticks
        String out = GameRun.playWith("play", "key esc", "tick 100", GameRun.writing(COMMON, "[general]\ndebugMode = true\n"),
                "tick 5899", mark("before"), "tick", (Runnable) () -> fileAfterCheck.set(read(COMMON)),
                "tick 10", "frame");
        // 100 + 5899 = 5999 ticks run before the marker, so the warning must not exist yet; the
        // single tick after the marker brings the check.
        assertFalse(before(out, "before").contains("ConfigTamperingWarningScreen"), out);
        assertTrue(fileAfterCheck.get().contains("He is already awake"), fileAfterCheck.get());
        assertTrue(out.contains("[screen] ConfigTamperingWarningScreen"), out);
        assertTrue(out.contains(" \u26a0 CONFIG TAMPERING DETECTED \u26a0"), out);
        // 427 x 240 is the screen size in these runs. The last full-screen fill must come before
        // the warning text, so nothing covers it.
        assertTrue(out.lastIndexOf("[fill] 0 0 427 240 ") < out.lastIndexOf(" \u26a0 CONFIG TAMPERING DETECTED \u26a0"), "no menu background over the warning");
        // The loader can read the overwritten file: nothing is set aside and the warning text stays in it
        assertFalse(out.contains("does not parse"), out);
        assertTrue(read(COMMON).contains("He is already awake"), read(COMMON));
    }

    @Test
    void configProtectionLeavesEditsAloneWhenChangesAreAllowed() throws Exception {
        GameRun.write(CLIENT, "[config_protection]\nallowConfigChanges = true\n");
        // 6010 ticks go past the 6000-tick check.
        String out = GameRun.playWith("play", "key esc", "tick 100", GameRun.writing(COMMON, "[general]\ndebugMode = true\n"), "tick 6010");
        assertFalse(out.contains("ConfigTamperingWarningScreen"), out);
        assertTrue(read(COMMON).contains("debugMode = true"), read(COMMON));
    }

    // Job 5 and issue 2: the progress sync payload reaches ClientHorrorProgressData, which the corruption meter draws
    @Test
    void progressSyncReachesTheClientAndTheMeterDrawsIt() throws Exception {
        GameRun.savePlayer("CorruptionLevel:0.45f");
        // The sync lands between tick 19 and tick 21, so the first frame has no meter and the
        // second has one.
        String out = GameRun.playWith("play", "tick 19", mark("before sync"), "frame", "tick 2", mark("synced"), "frame",
                "key esc", "tick", mark("paused"), "frame");
        assertFalse(section(out, "before sync").contains("Corruption"), out);
        // 362 - 317 = 45 pixels wide, in step with the saved 0.45.
        assertEquals(1, GameRun.lines(section(out, "synced"), "[fill] 317 10 362 18 ffff9f00").size(), out);
        assertTrue(section(out, "synced").contains("[text] 317 0 ffffffff Corruption: spreading\n"), out);
        // The meter is hidden while the game is paused.
        assertFalse(section(out, "paused").contains("Corruption"), out);
    }

    // Job 28 and issue 7: once a distortion starts, the camera is pulled back from the player's eyes and up
    @Test
    void cameraIsPulledBackWhileADistortionRuns() throws Exception {
        // A game time well past the 6000 ticks that the next test stays under.
        GameRun.write("saves/world/level.txt", "{GameTime:100000L,DayTime:6000L}");
        List<double[]> cameras = cameras(GameRun.play(pausedFrames()));
        double[] eye = cameras.get(0);
        // Keeps the frames where the camera moved back by more than 0.005. The first frame gives
        // the player's eye position.
        List<double[]> pulled = cameras.stream().filter(c -> c[2] < eye[2] - 0.005).toList();
        assertFalse(pulled.isEmpty(), "no pull-back in 7000 ticks");
        for (double[] camera : pulled) {
            double back = eye[2] - camera[2];
            assertEquals(eye[0], camera[0], 1e-9);
            // The camera rises by a tenth of the pull-back: 0.5 back gives 0.05 up, within 0.011.
            // x never changes.
            assertEquals(back * 0.1, camera[1] - eye[1], 0.011);
        }
    }

    @Test
    void cameraStaysWithThePlayerBeforeSixThousandTicksOfGameTime() throws Exception {
        List<double[]> cameras = cameras(GameRun.play(pausedFrames()));
        assertTrue(cameras.stream().allMatch(c -> Arrays.equals(c, cameras.get(0))));
    }

    // Job 29: late in the game a fake crash screen opens over the paused game; Close Game quits to the title screen.
    @Test
    void fakeCrashScreenQuitsToTheTitleScreen() throws Exception {
        GameRun.write("saves/world/level.txt", "{GameTime:3600001L,DayTime:6000L}");
        GameRun.write(CLIENT, "[meta_horror]\nfakeCrashFrequency = 100\nenablePopups = false\nenableWarningDialogs = false\n"
                + "[intensity]\nhorrorIntensity = \"NIGHTMARE\"\n");
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("key esc");
            // the client checks every 2400 ticks, at a 2% chance late in the game: about 50 checks, at most 500 here
            String crash = game.typeUntil("tick 2400", "[screen] FakeCrashScreen", 500);
            assertTrue(crash.contains("[screen] FakeCrashScreen"), crash);
            game.type("tick");
            String frame = game.type("frame");
            assertTrue(frame.contains(" Close Game\n"), frame);
            // The crash report's own dark background is the last thing drawn over the whole screen (issue 19)
            assertEquals(frame.indexOf("[fill] 0 0 427 240 ff1a1a1a"), frame.lastIndexOf("[fill] 0 0 427 240 "), frame);
            // 213 is the middle of the 427-pixel-wide screen.
            game.type("click 213 200");
            String closed = game.type("tick 2");
            assertTrue(closed.contains("[disconnect]") && closed.contains("[screen] TitleScreen"), closed);
        }
    }

    // Job 30: the title screen gets a glitched background under it and a fake title over it
    @Test
    void titleScreenShowsGlitchedBackgroundAndFakeTitle() throws Exception {
        List<String> commands = new ArrayList<>();
        // Opened 150 times. The test passes if any one frame shows the pattern and any one frame
        // shows a fake title.
        for (int i = 0; i < 150; i++) {
            commands.addAll(List.of("screen title", "tick", "frame"));
        }
        // Split at each TitleScreen line, so each piece holds the frame of one opening.
        List<String> frames = List.of(GameRun.play(commands.toArray(String[]::new)).split("\\[screen\\] TitleScreen\n"));
        // The background's checkered pattern starts at the top left corner, over the screen's own background (issue 19)
        // and under the logo
        assertTrue(frames.stream().anyMatch(frame -> frame.contains("[fill] 0 0 20 20 ")
                && frame.lastIndexOf("[fill] 0 0 427 240 ", frame.indexOf("[blit] minecraft:textures/gui/title/minecraft.png"))
                        < frame.indexOf("[fill] 0 0 20 20 ")
                && frame.indexOf("[fill] 0 0 20 20 ") < frame.indexOf("[blit] minecraft:textures/gui/title/minecraft.png")));
        List<String> titles = List.of("You Shouldn't Have Played", "THE GAME KNOWS", "ERROR_DIMENSION_NOT_FOUND",
                "SUBJECT_TERMINATED", "CORRUPTION_COMPLETE");
        // The fake title must appear on exactly three [text] lines within one frame.
        assertTrue(frames.stream().anyMatch(frame -> titles.stream().anyMatch(title ->
                GameRun.lines(frame, "[text]").stream().filter(line -> line.endsWith(" " + title)).count() == 3)));
    }

    // Job 31 and issue 7: the world screens show corrupted messages; the create-world state stays Survival and Hard
    @Test
    void worldScreensAreCorruptedAndNewWorldsLockedToSurvivalAndHard() throws Exception {
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            commands.addAll(List.of("screen worlds", "tick"));
        }
        commands.addAll(List.of("frame", "screen title"));
        for (int i = 0; i < 20; i++) {
            commands.addAll(List.of("screen create", "tick"));
        }
        // With horror on, the clicks on the mode button (y 85) and the difficulty button (y 115)
        // change nothing. The last frame still shows Survival and Hard.
        commands.addAll(List.of("click 213 85", "click 213 115", "tick", "frame"));
        String out = GameRun.play(commands.toArray(String[]::new));
        // The worlds frame is cut from the last SelectWorldScreen line up to the TitleScreen line
        // that follows it.
        String worlds = out.substring(out.lastIndexOf("[screen] SelectWorldScreen"), out.indexOf("[screen] TitleScreen", out.lastIndexOf("[screen] SelectWorldScreen")));
        assertTrue(List.of("Survival. It was always going to be Survival.", "The mode has been chosen for you.",
                "Game mode locked. Do not try again.", "There is no easier way out.", "Difficulty: HARD. It does not go lower.")
                .stream().anyMatch(message -> worlds.contains(" " + message + "\n")), worlds);
        String create = out.substring(out.lastIndexOf("[screen] CreateWorldScreen"));
        assertTrue(List.of("Creating nightmare...", "Placing the ones who watch...", "Reading your fears...",
                "Building your prison...", "Containment protocol loaded.")
                .stream().anyMatch(message -> create.contains(" " + message + "\n")), create);
        assertTrue(create.contains(" Game Mode: Survival\n"), create);
        assertTrue(create.contains(" Difficulty: Hard\n"), create);
    }

    @Test
    void createWorldFollowsThePlayersChoiceWhenHorrorIsOff() throws Exception {
        GameRun.write(COMMON, "[general]\nenableHorror = false\n");
        String out = GameRun.playWith("screen create", "tick", mark("opened"), "frame",
                "click 213 85", "click 213 115", "tick", mark("clicked"), "frame");
        assertTrue(section(out, "opened").contains(" Game Mode: Survival\n"), out);
        assertTrue(section(out, "opened").contains(" Difficulty: Normal\n"), out);
        // One click each: Survival becomes Creative and Normal becomes Hard.
        assertTrue(section(out, "clicked").contains(" Game Mode: Creative\n"), out);
        assertTrue(section(out, "clicked").contains(" Difficulty: Hard\n"), out);
    }

    // Job 31: the mode and difficulty selectors are relabelled between frames (the next frame shows their value again)
    @Test
    void createWorldSelectorsAreRelabelled() throws Exception {
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("screen create");
            // The labels are read by reflection through the session's class loader, because the
            // relabelled text shows between frames and not in them.
            ClassLoader loader = game.loader();
            Object minecraft = loader.loadClass("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
            Method getString = loader.loadClass("net.minecraft.network.chat.Component").getMethod("getString");
            Method getMessage = loader.loadClass("net.minecraft.client.gui.components.AbstractWidget").getMethod("getMessage");
            Set<Object> labels = new HashSet<>();
            // Stops as soon as Hard [FORCED] is seen, after 200 ticks at most.
            for (int i = 0; i < 200 && !labels.contains("Hard [FORCED]"); i++) {
                game.type("tick");
                Object screen = minecraft.getClass().getField("screen").get(minecraft);
                for (Object widget : (List<?>) screen.getClass().getField("renderables").get(screen)) {
                    labels.add(getString.invoke(getMessage.invoke(widget)));
                }
            }
            assertTrue(labels.containsAll(List.of("Survival [ONLY OPTION]", "Hard [FORCED]")), labels.toString());
        }
    }

    // Job 32: late in the game a fake OS dialog is drawn over an opened screen; its buttons dodge the mouse
    @Test
    void warningDialogCoversTheScreenAndDodgesTheMouse() throws Exception {
        GameRun.write("saves/world/level.txt", "{GameTime:3600001L,DayTime:6000L}");
        GameRun.write(CLIENT, LATE_GAME_DIALOGS);
        // The pairs of Esc open and close the pause screen 20 times. The extra press leaves it
        // open for the dialog to cover.
        List<Object> steps = new ArrayList<>(List.of("play", "tick", "click 213 200"));
        for (int i = 0; i < 20; i++) {
            steps.addAll(List.of("key esc", "key esc"));
        }
        // The 600 ms sleep between the two frames gives the buttons time to move.
        steps.addAll(List.of("key esc", "tick", mark("first"), "frame", (Runnable) () -> sleep(600), "tick", mark("second"), "frame",
                mark("clicked"), "click 213 78", "tick"));
        String out = GameRun.playWith(steps.toArray());
        String first = section(out, "first");
        String title = DIALOG_TITLES.stream().filter(t -> first.contains(" " + t + "\n")).findFirst().orElseThrow(() -> new AssertionError(first));
        // The dialog title is drawn after the pause screen's button text, so the dialog is on top.
        assertTrue(first.indexOf(" " + title + "\n") > first.indexOf(" Save and Quit to Title\n"), first);
        if (!title.equals(":(")) {
            int[] dodgeFirst = dodge(first);
            int[] dodgeSecond = dodge(section(out, "second"));
            // At least one of the two frames must show the first button away from its laid-out
            // place. The ":(" dialog is not checked.
            assertFalse(dodgeFirst[0] == 0 && dodgeFirst[1] == 0 && dodgeSecond[0] == 0 && dodgeSecond[1] == 0, out);
        }
        // A click on the dialog never reaches the pause screen's Back to Game button under it
        assertFalse(after(out, "clicked").contains("[screen] none"), out);
    }

    @Test
    void warningDialogsWaitForLateGameTime() throws Exception {
        // Same dialog settings in a fresh world: 60 chances and still no dialog.
        GameRun.write(CLIENT, LATE_GAME_DIALOGS);
        List<String> commands = new ArrayList<>(List.of("play", "tick"));
        for (int i = 0; i < 60; i++) {
            commands.addAll(List.of("key esc", "key esc"));
        }
        commands.addAll(List.of("key esc", "tick", "frame"));
        String out = GameRun.play(commands.toArray(String[]::new));
        assertTrue(out.contains(" Save and Quit to Title\n"), out);
        assertTrue(DIALOG_TITLES.stream().noneMatch(t -> out.contains(" " + t + "\n")), out);
    }

    // Job 33: the server side decides a fake death, the client shows the fake death screen, which closes itself
    @Test
    void fakeDeathScreenShowsAndClosesItself() throws Exception {
        // Zero cooldown and a chance of 1.0 in each of the four entries, so a fake death is
        // decided as soon as one can be.
        GameRun.write(COMMON, "[meta_horror]\nfakeDeathCooldown = [0, 0, 0, 0]\nfakeDeathChance = [1.0, 1.0, 1.0, 1.0]\n");
        // The client opens the screen again at each tick within 100 ms of the server's decision: let that time pass,
        // as the game's 50 ms ticks would
        String out = GameRun.playWith("play", "tick 600", "status", (Runnable) () -> sleep(150), "tick 25", mark("shown"), "frame", "tick 200");
        assertTrue(out.contains("[screen] FakeDeathScreen"), out);
        assertTrue(out.contains("effect.minecraft.blindness"), out);
        String shown = section(out, "shown");
        assertTrue(GameRun.lines(shown, "[text]").stream().anyMatch(line -> line.contains(" Player ")), shown);
        assertTrue(shown.contains(" Respawn\n"), shown);
        // "[screen] none" after the marker means the screen closed itself within 200 ticks.
        assertTrue(after(out, "shown").contains("[screen] none"), out);
    }

    @Test
    void fakeDeathWaitsForItsCooldown() throws Exception {
        GameRun.write(COMMON, "[meta_horror]\nfakeDeathCooldown = [1000, 1000, 1000, 1000]\nfakeDeathChance = [1.0, 1.0, 1.0, 1.0]\n");
        // The marker splits the run at 601 ticks: no fake death before it, one after.
        String out = GameRun.playWith("play", "tick 601", mark("cooldown over"), "tick 600");
        assertFalse(before(out, "cooldown over").contains("FakeDeathScreen"), out);
        assertTrue(after(out, "cooldown over").contains("[screen] FakeDeathScreen"), out);
    }

    // Job 34: from phase 1 a Flat One near water is mirrored in it (the pool at x 8..12, z 8..12); a far one is not.
    // FlatOneManager's spawn chance is fixed at 0.0003 a check, so the Flat Ones are summoned with the game paused
    // (a Flat One without a target leaves on its first server tick), one block up as FlatOneManager places them.
    // The client learns the phase from the progress sync at login: phase 0 in the first session, 1 in the second.
    // The two Flat Ones draw 4 vertices each, a reflection 4 more.
    @Test
    void flatOnesNearWaterAreReflectedFromPhaseOne() throws Exception {
        GameRun.write(COMMON, "[progression]\nphase1Time = 30\n");
        List<Object> steps = new ArrayList<>();
        for (String phase : List.of("phase 0", "phase 1")) {
            steps.addAll(List.of("play", "tick 21", "key esc", "tick", "summon cyvavia:flat_one 10.5 65 10.5",
                    "summon cyvavia:flat_one 40.5 65 40.5", "tick", mark(phase), "frame", "quit"));
        }
        String out = GameRun.playWith(steps.toArray());
        assertTrue(section(out, "phase 0").contains("[vertices] entity_translucent 8 cyvavia:textures/entity/flat_one.png\n"), out);
        assertTrue(section(out, "phase 1").contains("[vertices] entity_translucent 12 cyvavia:textures/entity/flat_one.png\n"), out);
    }

    // Job 34: from phase 2, with no Flat One about, a phantom one now and then shows in the water the player looks at
    @Test
    void phantomFlatOnesShowInWaterFromPhaseTwo() throws Exception {
        GameRun.write(COMMON, "[progression]\nphase2Time = 0\n");
        try (GameRun.Session game = new GameRun.Session()) {
            // Stands at z 5.5, short of the pool's z 8..12, facing it and looking down.
            for (String command : List.of("play", "tick 21", "tp 10.5 64 5.5", "look 0 30", "key esc")) {
                game.type(command);
            }
            // a 5% chance a frame: about 20 frames, at most 400 here
            String frame = "";
            for (int i = 0; i < 400 && !frame.contains("flat_one.png"); i++) {
                game.type("tick");
                frame = game.type("frame");
            }
            // Only the phantom's 4 vertices are drawn, since no real Flat One is about.
            assertTrue(frame.contains("[vertices] entity_translucent 4 cyvavia:textures/entity/flat_one.png\n"), frame);
        }
    }

    // Classes nothing calls (README): a delayed step runs on a later tick, never holding up the game's thread

    @Test
    void glitchedButtonsComeBackOnALaterTick() throws Exception {
        try (GameRun.Session game = new GameRun.Session()) {
            ClassLoader loader = game.loader();
            Class<?> onPress = loader.loadClass("net.minecraft.client.gui.components.Button$OnPress");
            Object press = Proxy.newProxyInstance(loader, new Class<?>[] {onPress}, (proxy, method, args) -> null);
            Object label = loader.loadClass("net.minecraft.network.chat.Component").getMethod("literal", String.class).invoke(null, "Singleplayer");
            Class<?> graphics = loader.loadClass("net.minecraft.client.gui.GuiGraphics");
            Class<?> button = loader.loadClass("com.cyvavia.client.GlitchedButton");
            List<Object> buttons = new ArrayList<>();
            // A fresh button may move or garble its text at its first frame
            for (int i = 0; i < 40; i++) {
                // Forty buttons at 100, 50, each rendered once, so that some of them glitch.
                Object glitched = button.getConstructors()[0].newInstance(100, 50, 200, 20, label, press);
                button.getMethod("render", graphics, int.class, int.class, float.class)
                        .invoke(glitched, graphics.getConstructor(List.class).newInstance(new ArrayList<String>()), 0, 0, 1.0F);
                buttons.add(glitched);
            }
            long start = System.nanoTime();
            game.type("tick");
            long took = (System.nanoTime() - start) / 1_000_000;
            // The tick must not wait for the delayed step, so it has to finish in under a second.
            assertTrue(took < 1000, "a tick took " + took + " ms");
            // After 1.6 s a tick runs the delayed steps, and every button must be back at 100, 50.
            sleep(1600);
            game.type("tick");
            for (Object glitched : buttons) {
                assertEquals(List.of(100, 50), List.of(button.getMethod("getX").invoke(glitched), button.getMethod("getY").invoke(glitched)));
            }
        }
    }

    @Test
    void metaHorrorFollowUpMessagesComeOnALaterTick() throws Exception {
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            Method trigger = game.loader().loadClass("com.cyvavia.client.MetaHorrorHandler").getMethod("triggerImmediateMetaHorror");
            // One event in ten is a fake join (a follow-up at 40%), one a doppelganger line (30%)
            for (int i = 0; i < 150; i++) {
                // 150 triggers give about 15 fake joins and 15 doppelganger lines, so at least one
                // follow-up is near certain.
                trigger.invoke(null);
            }
            long start = System.nanoTime();
            game.type("tick");
            long took = (System.nanoTime() - start) / 1_000_000;
            // This tick must not wait for the follow-ups and stays under 2 s. 5.1 s later, a tick
            // delivers them.
            assertTrue(took < 2000, "a tick took " + took + " ms");
            sleep(5100);
            String later = game.type("tick");
            assertTrue(later.contains(" is watching you\n") || later.contains("[chat] Wait... did I just say that?\n"), later);
        }
    }

    @Test
    void worldCorruptionFollowsThePlayersPlaytime() throws Exception {
        try (GameRun.Session game = new GameRun.Session()) {
            game.type("play");
            game.type("tick 21");
            Class<?> handler = game.loader().loadClass("com.cyvavia.client.WorldCorruptionHandler");
            Set<Object> modes = new HashSet<>();
            for (int i = 0; i < 300; i++) {
                // Cleared before each of the 300 checks, so the modes are collected from fresh
                // rounds.
                handler.getMethod("cleanup").invoke(null);
                handler.getMethod("checkAndCorruptWorldNames").invoke(null);
                for (Object world : (List<?>) handler.getMethod("getFakeWorlds").invoke(null)) {
                    modes.add(world.getClass().getField("gameMode").get(world));
                }
            }
            // A new player is in phase 0: fake worlds, but no NIGHTMARE one, which only phase 3 makes
            assertFalse(modes.isEmpty());
            assertFalse(modes.contains("NIGHTMARE"), modes.toString());
        }
    }

    // Pauses the game (the server stops, client ticks go on) and records a frame every 50 ticks for 7000 ticks
    private static String[] pausedFrames() {
        // One frame after pausing, then 140 x 50 = 7000 ticks with a frame every 50.
        List<String> commands = new ArrayList<>(List.of("play", "tick", "key esc", "tick", "frame"));
        for (int i = 0; i < 140; i++) {
            commands.addAll(List.of("tick 50", "frame"));
        }
        return commands.toArray(String[]::new);
    }

    private static List<double[]> cameras(String out) {
        // Drops the 9-character "[camera] " prefix and parses the rest as numbers.
        return GameRun.lines(out, "[camera] ").stream()
                .map(line -> Arrays.stream(line.substring(9).split(" ")).mapToDouble(Double::parseDouble).toArray())
                .toList();
    }

    // The offset of the dialog's first button from where the dialog lays it out, read from the frame's rectangles
    private static int[] dodge(String frame) {
        int[] window = null;
        int[] button = null;
        for (String line : GameRun.lines(frame, "[fill] ")) {
            String[] w = line.split(" ");
            int x = Integer.parseInt(w[1]);
            int y = Integer.parseInt(w[2]);
            // Fill lines give the corners x1 y1 x2 y2, so width and height are differences.
            int width = Integer.parseInt(w[3]) - x;
            int height = Integer.parseInt(w[4]) - y;
            // The window is the first fill with one of these widths and heights; the button is the
            // first fill of 80 x 25.
            if (window == null && List.of(350, 380, 400, 420, 450).contains(width) && List.of(180, 200, 250).contains(height)) {
                window = new int[] {x, y, width, height};
            } else if (button == null && width == 80 && height == 25) {
                button = new int[] {x, y};
            }
        }
        assertTrue(window != null && button != null, frame);
        // Home position: a 260-pixel button row centred in the window, 40 above its bottom. For a
        // 400 x 200 window at 13, 20, that gives x 13 + 70 = 83 and y 20 + 200 - 40 = 180.
        int dx = button[0] - (window[0] + (window[2] - 260) / 2);
        int dy = button[1] - (window[1] + window[3] - 40);
        // Dodging stays within 20 pixels sideways and 10 up or down.
        assertTrue(dx >= -20 && dx < 20 && dy >= -10 && dy < 10, frame);
        return new int[] {dx, dy};
    }


    // A step that prints a marker line, so the lines after it can be told apart
    private static Runnable mark(String name) {
        // Printed to System.out, so the marker lands in the output between the game's own lines.
        return () -> System.out.println("=== " + name);
    }

    // What was printed after a marker, up to the next one
    private static String section(String out, String name) {
        String rest = after(out, name);
        int next = rest.indexOf("=== ");
        // With no later marker, the section runs to the end.
        return next < 0 ? rest : rest.substring(0, next);
    }

    private static String before(String out, String name) {
        int at = out.indexOf("=== " + name + "\n");
        assertTrue(at >= 0, "no marker " + name);
        return out.substring(0, at);
    }

    private static String after(String out, String name) {
        int at = out.indexOf("=== " + name + "\n");
        assertTrue(at >= 0, "no marker " + name);
        // Skips "=== " (4 characters), the name and the newline (1 character).
        return out.substring(at + name.length() + 5);
    }

    private static String read(String relative) {
        try {
            // The UncheckedIOException lets Runnable steps call read.
            return Files.readString(GameRun.GAME_DIR.resolve(relative), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
