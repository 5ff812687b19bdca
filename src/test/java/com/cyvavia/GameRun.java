package com.cyvavia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

/**
 * Plays typed commands through the stand-in launcher, in this JVM, as a player would.
 * The game folder is the working directory (target/game, see pom.xml), emptied before each run
 * so each run starts from a fresh folder; a fresh class loader per run starts the mod clean.
 */
final class GameRun {
    /**
     * Resolved once, when the class loads, from the working directory; every path the tests use
     * hangs off it.
     */
    static final Path GAME_DIR = Path.of("").toAbsolutePath();

    private GameRun() {
    }

    /** Empties the game folder, keeping the log the logger holds open. */
    static void freshGameFolder() throws IOException {
        try (Stream<Path> files = Files.list(GAME_DIR)) {
            for (Path path : files.filter(p -> !p.getFileName().toString().equals("logs")).toList()) {
                // The walk includes the path itself, so a plain file at the top level is deleted
                // as well.
                try (Stream<Path> tree = Files.walk(path)) {
                    // Reverse order lists a folder's contents before the folder itself, since
                    // Files.delete fails on a folder that is not empty.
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
        // Creates any missing folders, such as config; folders that already exist are left as they
        // are.
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** Runs the launcher over these commands in the current game folder and returns what it printed. */
    static String play(String... commands) throws Exception {
        // The cast hands the commands over as the steps array itself rather than as a single step.
        return playWith((Object[]) commands);
    }

    /**
     * Like play, but the steps may also hold Runnables, run when the launcher reaches them: what the player
     * does outside the game between two commands, e.g. {@link #writing} a config file while the game runs.
     */
    static String playWith(Object... steps) throws Exception {
        Session game = new Session();
        try (game) {
            for (Object step : steps) {
                // Runs on the test thread while the launcher waits for its next command, so the
                // game sees the change before that command.
                if (step instanceof Runnable action) {
                    action.run();
                } else {
                    // Any other step is typed as its toString.
                    game.type(step.toString());
                }
            }
        }
        // Read after close, so it also holds what exit printed.
        return game.printed();
    }

    /** A step for playWith: writes a file of the game folder, as an editor would. */
    static Runnable writing(String relative, String content) {
        return () -> {
            try {
                write(relative, content);
            } catch (IOException e) {
                // Runnable cannot throw a checked exception, so the failure reaches playWith
                // unchecked.
                throw new UncheckedIOException(e);
            }
        };
    }

    /** Writes the player's save, as the game writes it on quit, holding these horror progress fields. */
    static void savePlayer(String progress) throws IOException {
        // progress is spliced as raw fields into the braces, so it must be comma-separated fields
        // in this notation, e.g. Phase:3,TotalPlaytime:500000L.
        write("saves/world/playerdata/a01e3843-e521-3998-958a-f459800e4d11.txt", "{Attachments:{\"cyvavia:horror_progress\":{" + progress + "}},"
                + "UUID:[I;-1608632253,-450807400,-1786055591,-2146546415],X:0.5d,XRot:0.0f,Y:64.0d,YRot:0.0f,Z:0.5d}");
    }

    /** A per-phase config value, the same for the four phases. */
    static String eachPhase(Object value) {
        // E.g. eachPhase(0) gives "[0, 0, 0, 0]".
        return "[" + value + ", " + value + ", " + value + ", " + value + "]";
    }

    /** The lines of the output that start with this prefix. */
    static List<String> lines(String output, String prefix) {
        return output.lines().filter(line -> line.startsWith(prefix)).toList();
    }

    /**
     * A game whose commands are typed one at a time, so that a test can choose the next command from what the
     * previous ones printed (where an entity appeared, say). The launcher runs on its own thread and reads each
     * command only when the one before has finished.
     */
    static final class Session implements AutoCloseable {
        /**
         * Unbounded, so put never blocks; only the game thread takes from it.
         */
        private final BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        /**
         * One permit each time the launcher has used up the typed line and waits for the next, and
         * one when the game thread ends; it starts at zero.
         */
        private final Semaphore waitingForInput = new Semaphore(0);
        private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        private final PrintStream original = System.out;
        private final Thread game;
        /**
         * Written by the game thread and read by the test thread.
         */
        private volatile Throwable failure;

        Session() throws InterruptedException {
            // Redirects System.out for the whole JVM, so whatever any thread prints while the
            // session is open lands in captured. It uses UTF-8, the same charset type and printed
            // decode with.
            System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
            Reader keyboard = new Reader() {
                // Starting empty makes the first read signal that the launcher waits for its first
                // command.
                private String line = "";
                private int next;

                @Override
                public int read(char[] buffer, int offset, int length) throws IOException {
                    // Released before blocking on the queue, so type returns only once the
                    // previous command has been handled and the launcher has come back for more.
                    if (next == line.length()) {
                        waitingForInput.release();
                        try {
                            // The newline ends the line, so readLine returns the command.
                            line = typed.take() + "\n";
                        } catch (InterruptedException e) {
                            // Interrupting the game thread surfaces to the launcher as an I/O
                            // error.
                            throw new InterruptedIOException();
                        }
                        next = 0;
                    }
                    // Never returns more than the rest of the current line, so a read cannot run
                    // into the next command and the BufferedReader asks again only after the
                    // launcher has taken this one.
                    int count = Math.min(length, line.length() - next);
                    line.getChars(next, next + count, buffer, offset);
                    next += count;
                    return count;
                }

                @Override
                public void close() {
                }
            };
            game = new Thread(() -> {
                try {
                    Main.launch(new BufferedReader(keyboard));
                } catch (Throwable t) {
                    failure = t;
                } finally {
                    // Wakes a test blocked in the constructor or in type when the game ends or
                    // crashes instead of asking for input.
                    waitingForInput.release();
                }
            }, "game");
            game.start();
            // The constructor returns only when the launcher first waits for input or has already
            // ended.
            waitingForInput.acquire();
        }

        /** Types a command and returns what it printed. */
        String type(String command) throws InterruptedException {
            // Once the game has ended, nothing reads the queue and no permit would come, so type
            // fails here instead of blocking.
            if (!game.isAlive()) {
                throw new IllegalStateException("The game has ended", failure);
            }
            // The output's size before the command; the reply is everything printed after it. E.g.
            // 120 bytes before and 180 after gives 60 bytes.
            int from = captured.size();
            typed.put(command);
            waitingForInput.acquire();
            byte[] all = captured.toByteArray();
            return new String(all, from, all.length - from, StandardCharsets.UTF_8);
        }

        /** Types the command again and again, at most `times` times, until its output holds `wanted`; returns all it printed. */
        String typeUntil(String command, String wanted, int times) throws InterruptedException {
            StringBuilder printed = new StringBuilder();
            // Stops as soon as wanted shows up; times of 0 types nothing and returns "".
            for (int i = 0; i < times && printed.indexOf(wanted) < 0; i++) {
                printed.append(type(command));
            }
            return printed.toString();
        }

        /** The class loader the game runs in, for a test that calls the mod's code while the game waits for input. */
        ClassLoader loader() {
            return game.getContextClassLoader();
        }

        /** The server of the open world, for a test that calls the mod's code directly. */
        Object server() throws ReflectiveOperationException {
            // Reached by reflection, since the class comes from the game's class loader and not
            // the test's; the method is static, so the target is null.
            return loader().loadClass("net.neoforged.neoforge.server.ServerLifecycleHooks").getMethod("getCurrentServer").invoke(null);
        }

        /** The player on the server of the open world. */
        Object player() throws ReflectiveOperationException {
            Object server = server();
            Object players = server.getClass().getMethod("getPlayerList").invoke(server);
            // Takes the first player, so a world must be open with the player on it.
            return ((List<?>) players.getClass().getMethod("getPlayers").invoke(players)).get(0);
        }

        /** All the game has printed so far. */
        String printed() {
            return captured.toString(StandardCharsets.UTF_8);
        }

        /** Types exit and waits for the game to end; prints what it printed. */
        @Override
        public void close() throws Exception {
            try {
                // exit ends the launcher and join waits for it, so nothing is printed after the
                // capture is copied.
                if (game.isAlive()) {
                    typed.put("exit");
                    game.join();
                }
            } finally {
                // Restores the real console even if join is interrupted, then copies the whole
                // capture onto it so the test report shows the game's output.
                System.setOut(original);
                original.print(captured.toString(StandardCharsets.UTF_8));
            }
            // A failure of the game fails the test that closes the session; an Error or other
            // Throwable is wrapped.
            if (failure instanceof Exception e) {
                throw e;
            } else if (failure != null) {
                throw new IllegalStateException(failure);
            }
        }
    }
}
