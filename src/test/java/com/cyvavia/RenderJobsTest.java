package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 35: the seven entity renderers draw their entities' client copies.
 * The entities are summoned while the game is paused: the server does not tick, so the ones that
 * leave on their first tick without a target player are still there when the client copies them.
 */
class RenderJobsTest {
    @BeforeEach
    void freshGame() throws Exception {
        // A new game folder for each test, so no world, progress or config from an earlier test
        // carries over.
        GameRun.freshGameFolder();
    }

    @Test
    void eachEntityIsDrawnByItsRendererWithItsTexture() throws Exception {
        // Escape pauses the game before the summons, so the server stays still while they spawn.
        // The last tick lets the client copy them, and "frame" draws them.
        String out = GameRun.play("play", "tick", "key esc", "tick",
                "summon cyvavia:watcher 0.5 64 8.5", "summon cyvavia:fake_player 3.5 64 8.5",
                "summon cyvavia:red_eyes -2.5 64 8.5", "summon cyvavia:journal_page 0.5 64 4.5",
                "summon cyvavia:npc_mimic 6.5 64 8.5", "summon cyvavia:doppelganger -5.5 64 8.5",
                "summon cyvavia:flat_one 0.5 65 -8.5", "tick", "frame");
        Map<String, String> renderers = Map.of("watcher", "WatcherRenderer", "fake_player", "FakePlayerRenderer",
                "red_eyes", "RedEyesRenderer", "journal_page", "JournalPageRenderer", "npc_mimic", "NPCMimicRenderer",
                "doppelganger", "DoppelgangerRenderer", "flat_one", "FlatOneRenderer");
        // The newline makes the renderer name end the line, so a longer renderer name with the
        // same start cannot pass for it.
        renderers.forEach((id, renderer) -> assertTrue(out.contains("[entity] cyvavia:" + id + " " + renderer + "\n"), id + "\n" + out));

        List<String> vertices = GameRun.lines(out, "[vertices] ");
        // Models: the mimic's villager model; the watcher's player model, and the same model for the fake player
        // (in one of its three skins) and the doppelganger (the default skin, having no target player)
        assertTrue(vertices.stream().anyMatch(line -> line.matches("\\[vertices] entity_cutout_no_cull [1-9]\\d* cyvavia:textures/entity/npc_mimic.png")), out);
        // The watcher's vertex count is the size of one player model, the measure for the two
        // other entities drawn with it.
        int playerModel = count(vertices, "entity_cutout_no_cull", "cyvavia:textures/entity/watcher.png");
        assertTrue(playerModel > 0, out);
        assertTrue(vertices.stream().anyMatch(line -> line.startsWith("[vertices] entity_translucent ")
                && line.endsWith(" minecraft:textures/entity/player/wide/steve.png")), out);
        // The fake player and the doppelganger each draw the player model once, translucent. Their
        // vertices over all three possible skins come to twice the watcher's count, whichever skin
        // the fake player took.
        assertEquals(2 * playerModel, count(vertices, "entity_translucent", "minecraft:textures/entity/player/wide/steve.png")
                + count(vertices, "entity_translucent", "minecraft:textures/entity/player/slim/alex.png")
                + count(vertices, "entity_translucent", "cyvavia:textures/entity/fake_player_unknown.png"), out);
        // Billboards: two glowing eyes, one page, one flat figure (see-through when it stalks or fades)
        assertTrue(vertices.contains("[vertices] eyes 8 cyvavia:textures/entity/red_eyes.png"), out);
        assertTrue(vertices.contains("[vertices] entity_translucent 4 cyvavia:textures/entity/journal_page.png"), out);
        assertTrue(vertices.contains("[vertices] entity_translucent 4 cyvavia:textures/entity/flat_one.png"), out);

        // Light by day (block 0, sky 15): the mimic's block light is set down to 4; the fake player's and the
        // doppelganger's dimming takes nothing from the sky light. The Flat One floats above its feet (y 65).
        List<String> meshes = GameRun.lines(out, "[mesh] ");
        assertTrue(meshes.stream().anyMatch(line -> line.matches("\\[mesh] entity_cutout_no_cull cyvavia:textures/entity/npc_mimic.png .* light 4/15")), out);
        assertTrue(meshes.stream().filter(line -> line.contains("/player/") || line.contains("/fake_player_unknown.png"))
                .allMatch(line -> line.endsWith(" light 0/15")), out);
        // The third field of the first camera line is the camera's y. Mesh field 4 is added to it
        // below, so the sum is the figure's world height. It must exceed the 65 it was summoned
        // at.
        double cameraY = Double.parseDouble(GameRun.lines(out, "[camera] ").get(0).split(" ")[2]);
        String flatOne = meshes.stream().filter(line -> line.contains("/flat_one.png")).findFirst().orElseThrow();
        assertTrue(cameraY + Double.parseDouble(flatOne.split(" ")[4]) > 65.0, out);
    }

    /**
     * Sums the vertex counts (third field) of every line with this render type and texture; 0 when
     * no line matches.
     */
    private static int count(List<String> vertices, String renderType, String texture) {
        return vertices.stream().filter(line -> line.startsWith("[vertices] " + renderType + " ") && line.endsWith(" " + texture))
                .mapToInt(line -> Integer.parseInt(line.split(" ")[2])).sum();
    }
}
