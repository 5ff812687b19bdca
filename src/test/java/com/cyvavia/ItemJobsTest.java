package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 26 and 27: the journal page and the cassettes, right-clicked and hovered. */
class ItemJobsTest {
    private static final String ENTRY = "It follows through the caves. Always watching. Never blinking.";

    @BeforeEach
    void freshGame() throws Exception {
        GameRun.freshGameFolder();
    }

    // Job 26

    @Test
    void journalPageShowsItsTextUntilItCrumbles() throws Exception {
        // The first use reads the blank page; the written page is given after it, and its tooltip
        // is shown before the readings.
        List<String> commands = new ArrayList<>(List.of("play", "give cyvavia:journal_page", "use",
                "give cyvavia:journal_page[custom_data={JournalContent:\"" + ENTRY + "\"}]", "tooltip"));
        // each reading crumbles the page with a chance of 30 %: 40 tries leave it whole once in a million
        for (int i = 0; i < 40; i++) {
            // 0.7^40 ≈ 6.4e-7, the chance the page survives all forty readings.
            commands.add("use");
        }
        String out = GameRun.play(commands.toArray(String[]::new));
        assertTrue(out.contains("[tooltip] §7\"It follows through the caves. ...\""), out);
        assertTrue(out.contains("[tooltip] §8Right-click to read"), out);
        List<String> chat = GameRun.lines(out, "[chat] ");
        // the blank page shows nothing; the written one its text at each reading until it crumbles
        int crumbled = chat.indexOf("[chat] §7The page crumbles to dust in your hands...");
        // Greater than 0, so at least one reading showed the text before the page crumbled.
        assertTrue(crumbled > 0, out);
        // Every chat line before the crumble message is the page's text, one for each reading,
        // including the reading that crumbled it.
        assertEquals(crumbled, chat.stream().filter(line -> line.equals("[chat] §8[Journal Page] §r" + ENTRY)).count(), out);
        // The crumble message is the last chat line: readings after it print nothing.
        assertEquals(crumbled + 1, chat.size(), out);
        assertTrue(GameRun.lines(out, "[use] ").get(crumbled).equals("[use] CONSUME 0 minecraft:air"), out);
    }

    // Job 27

    @Test
    void cassettePlaysItsLogRaisesCorruptionAndIsUsedUp() throws Exception {
        String out = GameRun.play("play", "give cyvavia:cassette_001", "tooltip", "use", "status",
                "give cyvavia:cassette_001", "use", "tick 60", "use", "status");
        List<String> tooltips = List.of("\"Play me...\"", "\"You need to hear this...\"", "\"The truth is on this tape...\"",
                "\"Don't listen alone...\"", "\"Some voices should stay silent...\"", "\"This will hurt...\"", "\"You've been warned...\"");
        // The second tooltip line is one of these seven, any one of which passes.
        assertTrue(tooltips.contains(GameRun.lines(out, "[tooltip] ").get(1).substring("[tooltip] ".length())), out);
        assertTrue(out.contains("[sound] cyvavia:cassette_log_001 1.00 1.00 at 0.5 64.0 0.5"), out);
        assertTrue(out.contains("[chat] [TAPE 001 - DAY 1]"), out);
        List<String> uses = GameRun.lines(out, "[use] ");
        // used up; a second tape waits out the 60-tick cooldown
        assertEquals(List.of("[use] CONSUME 0 minecraft:air", "[use] nothing to use", "[use] CONSUME 0 minecraft:air"), uses, out);
        List<String> progress = GameRun.lines(out, "[status] cyvavia:horror_progress ");
        // One tape gives a corruption of 0.07 and one anomaly.
        assertTrue(progress.get(0).contains("CorruptionLevel:0.07f") && progress.get(0).contains("TotalAnomaliesExperienced:1,"), out);
        assertTrue(progress.get(1).contains("TotalAnomaliesExperienced:2,"), out);
    }

    @Test
    void disabledCassettesDoNothing() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[meta_horror]\nenableCassetteTapes = false\n");
        String out = GameRun.play("play", "give cyvavia:cassette_003", "tooltip", "use", "tick 1", "status");
        // When disabled, the tape shows only this placeholder.
        assertEquals(List.of("[tooltip] ██████████", "[tooltip] ERROR: FILE CORRUPTED"), GameRun.lines(out, "[tooltip] "), out);
        // PASS keeps the one tape in hand.
        assertEquals(List.of("[use] PASS 1 cyvavia:cassette_003"), GameRun.lines(out, "[use] "), out);
        assertFalse(out.contains("[sound] cyvavia:cassette_log_003"), out);
        assertTrue(GameRun.lines(out, "[status] cyvavia:horror_progress ").get(0).contains("TotalAnomaliesExperienced:0,"), out);
    }
}
