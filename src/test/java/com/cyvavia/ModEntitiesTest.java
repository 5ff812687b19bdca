package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 4: ModEntities registers the seven entity types; each is summoned with its class, size and max health. */
class ModEntitiesTest {
    @BeforeEach
    void freshGame() throws Exception {
        GameRun.freshGameFolder();
        // Horror is off while the list is checked for exactly the seven summoned entities.
        GameRun.write("config/cyvavia-common.toml", "[general]\nenableHorror = false\n");
    }

    @Test
    void eachEntityIsSummonedWithItsClassSizeAndMaxHealth() throws Exception {
        String out = GameRun.play("play",
                "summon cyvavia:watcher", "summon cyvavia:npc_mimic", "summon cyvavia:red_eyes", "summon cyvavia:doppelganger",
                "summon cyvavia:fake_player", "summon cyvavia:flat_one", "summon cyvavia:journal_page",
                "entities");
        List<String> entities = GameRun.lines(out, "[entity] ");
        // Exactly one line for each summon.
        assertEquals(7, entities.size(), out);
        assertEntity(entities, "watcher WatcherEntity 0.60x1.80", "health 20.0/20.0");
        assertEntity(entities, "npc_mimic NPCMimicEntity 0.60x1.95", "health 20.0/20.0");
        assertEntity(entities, "red_eyes RedEyesEntity 0.60x1.80", "health 20.0/20.0");
        assertEntity(entities, "doppelganger DoppelgangerEntity 0.60x1.80", "health 20.0/20.0");
        assertEntity(entities, "fake_player FakePlayerEntity 0.60x1.80", "health 20.0/20.0");
        assertEntity(entities, "flat_one FlatOneEntity 0.60x1.95", "health 100.0/100.0");
        // The journal page has no health, so its position is checked instead.
        String page = assertEntity(entities, "journal_page JournalPageEntity 0.25x0.25", "at 0.5 64.0 0.5");
        assertFalse(page.contains("health"), page);
    }

    private static String assertEntity(List<String> entities, String idClassAndSize, String detail) {
        // The prefix ends with " at ", so the size must be followed directly by the position and a
        // longer id or size cannot match.
        String line = entities.stream().filter(l -> l.startsWith("[entity] cyvavia:" + idClassAndSize + " at "))
                .findFirst().orElseThrow(() -> new AssertionError("no " + idClassAndSize + " in " + entities));
        assertTrue(line.contains(detail), line);
        return line;
    }
}
