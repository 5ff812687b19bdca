package com.cyvavia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

/**
 * Plays typed commands through the stand-in launcher, in this JVM, as a player would.
 * The game folder is the working directory (target/game, see pom.xml), emptied before each run
 * so each run starts from a fresh folder; a fresh class loader per run starts the mod clean.
 */
final class GameRun {
    static final Path GAME_DIR = Path.of("").toAbsolutePath();

    private GameRun() {
    }

    /** Empties the game folder, keeping the log the logger holds open. */
    static void freshGameFolder() throws IOException {
        try (Stream<Path> files = Files.list(GAME_DIR)) {
            for (Path path : files.filter(p -> !p.getFileName().toString().equals("logs")).toList()) {
                try (Stream<Path> tree = Files.walk(path)) {
                    for (Path p : tree.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(p);
                    }
                }
            }
        }
    }

    /** Writes a file of the game folder, e.g. config/cyvavia-common.toml. */
    static void write(String relative, String content) throws IOException {
        Path file = GAME_DIR.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** Runs the launcher over these commands in the current game folder and returns what it printed. */
    static String play(String... commands) throws Exception {
        return run(new BufferedReader(new StringReader(String.join("\n", List.of(commands)) + "\nexit\n")));
    }

    /**
     * Like play, but the steps may also hold Runnables, run when the launcher reaches them: what the player
     * does outside the game between two commands, e.g. {@link #writing} a config file while the game runs.
     */
    static String playWith(Object... steps) throws Exception {
        Iterator<Object> remaining = List.of(steps).iterator();
        return run(new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                while (remaining.hasNext()) {
                    Object step = remaining.next();
                    if (step instanceof Runnable action) {
                        action.run();
                    } else {
                        return step.toString();
                    }
                }
                return "exit";
            }
        });
    }

    /** A step for playWith: writes a file of the game folder, as an editor would. */
    static Runnable writing(String relative, String content) {
        return () -> {
            try {
                write(relative, content);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    private static String run(BufferedReader input) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            Main.launch(input);
        } finally {
            System.setOut(original);
        }
        String output = captured.toString(StandardCharsets.UTF_8);
        original.print(output);
        return output;
    }

    /** The lines of the output that start with this prefix. */
    static List<String> lines(String output, String prefix) {
        return output.lines().filter(line -> line.startsWith(prefix)).toList();
    }
}
