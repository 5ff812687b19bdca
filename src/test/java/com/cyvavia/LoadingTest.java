package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 1 and 2: the mod loads into the launcher and its settings files are written. */
class LoadingTest {
    @BeforeEach
    void freshGame() throws Exception {
        GameRun.freshGameFolder();
    }

    @Test
    void modRegistersItsContentAndWritesBothConfigs() throws Exception {
        // With no commands, the launcher only loads the mod and then exits.
        String out = GameRun.play();
        assertTrue(out.contains("Something Feels Off mod initializing..."), out);
        assertEquals(7, count(out, "minecraft:item"));
        assertEquals(15, count(out, "minecraft:sound_event"));
        assertEquals(7, count(out, "minecraft:entity_type"));
        assertEquals(11, count(out, "minecraft:worldgen/feature"));
        assertEquals(1, count(out, "neoforge:attachment_types"));
        assertTrue(Files.exists(GameRun.GAME_DIR.resolve("config/cyvavia-common.toml")));
        assertTrue(Files.exists(GameRun.GAME_DIR.resolve("config/cyvavia-client.toml")));
    }

    private static int count(String out, String registry) {
        // get(0) throws when the registry printed no line.
        String line = GameRun.lines(out, "[registry] " + registry + " ").get(0);
        // E.g. "[registry] minecraft:item 7" splits into three fields, the third being the count.
        return Integer.parseInt(line.split(" ")[2]);
    }
}
