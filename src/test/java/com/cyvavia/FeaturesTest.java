package com.cyvavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 25 and issue 8: `place feature cyvavia:<id>` of each of the eleven world features builds its structure on the
 * flat world, read from the mod's configured_feature data and placed through BaseHorrorFeature.
 */
class FeaturesTest {
    /** BaseHorrorFeature.place rolls unseeded chances (down to 5% for the void portal): this many tries make a miss unlikely (0.95^300). */
    private static final int TRIES = 300;

    /**
     * Each feature's blocks that its code puts in the same place at every build: offset from the origin, then the block id
     * (a pattern; with "}" when the block's properties are checked too).
     */
    private static final Map<String, List<String>> STRUCTURES = new LinkedHashMap<>();

    static {
        // Where a feature picks among blocks, the pattern lists each alternative in parentheses.
        STRUCTURES.put("glitched_cabin", List.of("0 -1 0 (oak_planks|cobblestone|netherrack)", "0 4 0 (dark_oak_stairs|blackstone_stairs)",
                "3 5 0 (dark_oak_stairs|blackstone_stairs)"));
        // A "}" after the id closes the Block{...} text, and what follows it checks the block's
        // properties.
        STRUCTURES.put("infinite_hallway", List.of("-1 0 0 deepslate_bricks", "0 -1 5 polished_deepslate",
                "-1 1 3 redstone_wall_torch}\\[facing=east]", "0 0 -1 air", "0 1 1 air", "0 1 5 air", "2 1 5 deepslate_bricks",
                "0 3 5 deepslate_bricks", "0 1 11 black_concrete"));
        STRUCTURES.put("upside_down_house", List.of("0 0 0 dark_oak_planks", "3 1 1 oak_planks", "3 2 0 glass_pane", "0 4 0 stone",
                "0 3 0 oak_fence", "0 1 0 lantern}\\[hanging=false]", "0 3 -3 oak_door}\\[.*half=upper.*]", "0 2 -3 oak_door}\\[.*half=lower.*]"));
        STRUCTURES.put("frozen_campfire", List.of("0 0 0 campfire}\\[.*lit=false.*]", "2 -1 0 cobblestone", "3 0 0 oak_log", "0 0 -3 oak_log"));
        STRUCTURES.put("mirrored_village", List.of("0 0 0 water", "1 0 0 cobblestone", "0 2 0 oak_planks", "10 -1 0 gravel",
                "-8 -1 3 cobblestone", "-12 1 2 glass_pane", "12 1 2 glass_pane", "8 0 2 air", "-8 0 2 air", "8 4 0 oak_slab", "-8 4 0 oak_slab"));
        STRUCTURES.put("blood_altar", List.of("0 0 0 polished_blackstone", "2 -1 2 blackstone", "-2 2 -2 blackstone",
                "2 3 2 soul_lantern", "-2 3 -2 soul_lantern"));
        STRUCTURES.put("crying_obsidian_shrine", List.of("0 0 0 crying_obsidian", "2 0 0 obsidian", "-2 0 0 obsidian",
                "3 0 0 black_candle", "0 0 3 black_candle"));
        STRUCTURES.put("floating_bookshelf", List.of("0 0 0 bookshelf", "1 1 0 bookshelf", "-1 2 -1 bookshelf", "0 3 0 bookshelf",
                "1 0 0 air"));
        STRUCTURES.put("strange_pillar", List.of("0 0 0 (blackstone|dark_prismarine)", "0 4 0 (blackstone|dark_prismarine)"));
        STRUCTURES.put("cursed_circle", List.of("0 0 0 wither_skeleton_skull", "4 0 0 soul_sand", "0 0 -4 soul_sand", "2 0 0 soul_soil"));
        STRUCTURES.put("void_portal", List.of("0 0 0 end_stone_bricks", "-1 2 0 end_stone_bricks", "1 3 0 end_stone_bricks",
                "0 1 0 black_concrete", "0 2 0 black_concrete", "0 1 1 air"));
    }

    @BeforeEach
    void freshGame() throws Exception {
        GameRun.freshGameFolder();
    }

    @Test
    void eachFeatureBuildsItsStructureWherePlaced() throws Exception {
        // At phase 3, which every feature allows; each feature 40 blocks from the last on the grass, tried again at the same
        // origin until it reports placed
        GameRun.write("config/cyvavia-common.toml", "[progression]\nphase1Time = 0\nphase2Time = 0\nfoundMeTime = 0\n");
        List<String> commands = new ArrayList<>(List.of("play", "tick 1"));
        // Features sit 40 blocks apart along x, from 100 to 500, so even the mirrored village,
        // reaching 12 blocks either side, cannot touch its neighbour.
        int x = 100;
        for (Map.Entry<String, List<String>> feature : STRUCTURES.entrySet()) {
            // All tries build at the same origin, so only blocks that every build puts in the same
            // place are read back.
            for (int i = 0; i < TRIES; i++) {
                commands.add("place feature cyvavia:" + feature.getKey() + " " + x + " 64 100");
            }
            for (String block : feature.getValue()) {
                String[] at = block.split(" ");
                commands.add("block " + (x + Integer.parseInt(at[0])) + " " + (64 + Integer.parseInt(at[1])) + " " + (100 + Integer.parseInt(at[2])));
            }
            x += 40;
        }
        // Everything runs in one game, so each block is read after all of its feature's tries.
        String out = GameRun.play(commands.toArray(String[]::new));

        x = 100;
        for (Map.Entry<String, List<String>> feature : STRUCTURES.entrySet()) {
            // Any one successful try at this origin is enough.
            String placed = "[place] cyvavia:" + feature.getKey() + " placed at " + x + " 64 100";
            assertTrue(out.contains(placed), feature.getKey() + " never placed in " + TRIES + " tries");
            for (String block : feature.getValue()) {
                String[] at = block.split(" ");
                String position = (x + Integer.parseInt(at[0])) + " " + (64 + Integer.parseInt(at[1])) + " " + (100 + Integer.parseInt(at[2]));
                // The offsets within a feature are distinct, so the first block line at this
                // position is the one for this entry. get(0) throws if the block was never
                // printed.
                String shown = GameRun.lines(out, "[block] " + position + " ").get(0);
                // Without "}" the pattern closes the id and allows any properties: "0 0 -1 air" at
                // x 140 becomes \[block\] 140 64 99 Block\{minecraft:air}(\[.*])?. With "}" the
                // entry supplies its own property check.
                String expected = "\\[block\\] " + position + " Block\\{minecraft:" + at[3] + (at[3].contains("}") ? "" : "}(\\[.*])?");
                assertTrue(shown.matches(expected),
                        feature.getKey() + ": expected " + at[3] + ", shown " + shown);
            }
            x += 40;
        }
        // Minimum phase 0 and not rare: no roll, built at every try
        assertEquals(TRIES, GameRun.lines(out, "[place] cyvavia:floating_bookshelf placed at ").size());
        assertEquals(TRIES, GameRun.lines(out, "[place] cyvavia:strange_pillar placed at ").size());
    }

    // Issue 20: at phase 0, a new player's, the phase-2 blood altar is never built
    @Test
    void noFeatureIsBuiltBeforeItsPhase() throws Exception {
        // With no config written, the player is at phase 0, below the blood altar's phase 2.
        List<String> commands = new ArrayList<>(List.of("play"));
        for (int i = 0; i < TRIES; i++) {
            commands.add("place feature cyvavia:blood_altar 100 64 100");
        }
        String out = GameRun.play(commands.toArray(String[]::new));

        assertTrue(out.contains("[place] cyvavia:blood_altar failed at 100 64 100"), out);
        // Not one of the 300 tries may build.
        assertFalse(out.contains("placed at"), out);
    }

    @Test
    void noFeatureIsBuiltWhenHorrorStructuresAreOff() throws Exception {
        GameRun.write("config/cyvavia-common.toml", "[world]\nenableHorrorStructures = false\n");
        String out = GameRun.play("play", "place feature cyvavia:floating_bookshelf 100 64 100", "block 100 64 100");

        assertTrue(out.contains("[place] cyvavia:floating_bookshelf failed at 100 64 100"), out);
        // With the switch off, the origin must stay air, not just report failure.
        assertTrue(out.contains("[block] 100 64 100 Block{minecraft:air}"), out);
        assertFalse(out.contains("placed at"), out);
    }
}
