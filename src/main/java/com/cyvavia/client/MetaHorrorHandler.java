/*
 * Prints made-up chat lines to the local client player: fake join, leave and action notices, lines
 * that address the player by name, bogus timestamps, debug, performance and coordinate readouts,
 * and chat that seems to come from the player's own name. checkAndTriggerMetaHorror checks the
 * config flags, the world's tick age and a per-player wall-clock cooldown, then makes a roll whose
 * odds grow with play time before handing off to triggerRandomMetaHorror. triggerRandomMetaHorror
 * picks one event type at random with equal odds. Join events add names to a shared set; leave and
 * action events read from it, and public getters expose it. cleanup resets that set, the join flag
 * and the cooldown map. A few events schedule a delayed follow-up on a background thread, which
 * posts the message back to the client through Minecraft.execute.
 */
package com.cyvavia.client;

import com.cyvavia.Config;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Sistema de horror meta-fictício que quebra a imersão do jogador
 */
@OnlyIn(Dist.CLIENT)
public class MetaHorrorHandler {

    /**
     * One Random is shared by every roll, including the rolls made inside the delayed background
     * tasks, so any extra draw shifts the sequence all later events see.
     */
    private static final Random random = new Random();
    /**
     * Wall-clock milliseconds of the last automatic event, keyed by player UUID; a missing entry
     * reads as 0, so the first check that passes the tick gate is not held back by the cooldown.
     */
    private static final Map<UUID, Long> lastMetaEventTime = new ConcurrentHashMap<>();

    // Mensagens de loading corrompidas
    private static final String[] LOADING_MESSAGES = {
            "Loading your fears...",
            "He's loading your world...",
            "Preparing the nightmare...",
            "Corrupting reality.exe...",
            "Loading entities that shouldn't exist...",
            "Initializing fear protocols...",
            "Don't trust the trees.",
            "Something is waiting for you...",
            "Loading world... and other things.",
            "Preparing psychological evaluation...",
            "Scanning for weaknesses...",
            "Loading... but you're not alone.",
            "Initializing observer protocols...",
            "Preparing your personal hell...",
            "Loading nightmare.dll..."
    };

    // Nomes de jogadores fake para multiplayer
    private static final String[] FAKE_PLAYER_NAMES = {
            "Unknown_Entity",
            "The_Watcher",
            "NotAlone",
            "ShadowFollower",
            "HeIsHere",
            "???",
            "ERROR_404",
            "NULL_PLAYER",
            "YourWorstFear",
            "TheObserver",
            "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588",
            "Guest666",
            "YourNightmare",
            "EntityUnknown",
            "HE_FOUND_YOU"
    };

    // Mensagens fake de multiplayer
    private static final String[] MULTIPLAYER_ACTIONS = {
            " joined the game",
            " left the game",
            " is watching you",
            " knows where you are",
            " has been here before",
            " found your location",
            " is very close now"
    };

    // Estados para múltiplos jogadores
    private static boolean hasFakePlayersJoined = false;
    /**
     * Filled only by triggerFakeMultiplayerJoin. Being a set, a repeated name is stored once,
     * though its join line still prints. Leave and action take the first element in hash iteration
     * order, which is not the order in which names joined.
     */
    private static final Set<String> activeFakePlayers = new HashSet<>();

    // Tipos de horror meta disponíveis
    private enum MetaHorrorType {
        /**
         * triggerRandomMetaHorror picks among all constants with equal odds, so each has a 1 in 10
         * chance; a new constant gives each one a smaller share, and it does nothing unless it
         * gets a case in that switch.
         */
        FAKE_MULTIPLAYER_JOIN,
        FAKE_MULTIPLAYER_LEAVE,
        FAKE_MULTIPLAYER_ACTION,
        USERNAME_HORROR_MESSAGE,
        SYSTEM_TIME_CORRUPTION,
        DEBUG_CORRUPTION,
        PERFORMANCE_LIES,
        COORDINATE_CONFUSION,
        DOPPELGANGER_CHAT_MIMIC,
        DOPPELGANGER_CHAT_CORRUPTED
    }

    /**
     * Verifica condições e aciona eventos de horror meta-fictício
     */
    public static void checkAndTriggerMetaHorror() {
        // The master flag and at least one of the three meta flags must be on; past this point,
        // the time, debug, performance and coordinate events run with no flag of their own.
        if (!isAnyMetaHorrorEnabled() || !Config.isHorrorEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        // Before a world is joined there is no player or level, so the check returns quietly.
        if (player == null || player.level() == null) {
            return;
        }

        // getGameTime is the world's total tick count, not this session's; at 20 ticks per second,
        // 216000 ticks is 10800 seconds, or 3 hours of world time.
        long gameTime = player.level().getGameTime();

        // Só começa depois de 3 horas de jogo (72000 ticks x 3)
        if (gameTime < 216000L) {
            return;
        }

        UUID playerId = player.getUUID();
        // The cooldown uses the system clock, not game ticks, so real time spent outside ticking
        // still counts toward it.
        long currentTime = System.currentTimeMillis();

        // Cooldown entre eventos meta-horror (180 segundos)
        long lastEvent = lastMetaEventTime.getOrDefault(playerId, 0L);
        long cooldown = 180_000L; // 180 segundos

        // Example: with the last event at 1,000,000 ms, a check at 1,150,000 gives 150,000, which
        // is below 180,000, so it skips; a check at 1,180,000 goes on to the roll.
        if (currentTime - lastEvent < cooldown) {
            return;
        }

        // Determina fase aproximada do jogador
        int estimatedPhase = estimatePlayerPhase(gameTime);

        // Chance base de 2% por verificação, aumentada por fase
        float baseChance = switch (estimatedPhase) {
            case 0 -> 0.02f;  // Tutorial: 2%
            case 1 -> 0.05f;  // Início: 5%
            case 2 -> 0.08f;  // Intenso: 8%
            case 3 -> 0.12f;  // Final: 12%
            default -> 0.02f;
        };

        // The chance applies per call, so the real rate depends on how often the caller polls. The
        // time is stored only when the roll succeeds, but it is stored even when the chosen event
        // does nothing because its flag is off or no fake players are active.
        if (random.nextFloat() < baseChance) {
            triggerRandomMetaHorror(player);
            lastMetaEventTime.put(playerId, currentTime);
        }
    }

    /**
     * Estima a fase aproximada baseada no tempo de jogo
     */
    private static int estimatePlayerPhase(long gameTime) {
        // Estimativa baseada em tempo típico de jogo
        if (gameTime > 3600000L) return 3;      // Final (50+ h)
        if (gameTime > 1800000L) return 2;      // Intenso (25+ h)
        // The thresholds are tested from highest to lowest and are exclusive. Exactly 720000 ticks
        // is still phase 0, while 1,000,000 ticks (about 13.9 h) fails the first two tests and
        // returns 1. Because of the caller's 216000-tick gate, phase 0 in practice covers hours 3
        // to 10.
        if (gameTime > 720000L) return 1;       // Início (10+ h)
        return 0;                               // Tutorial
    }

    /**
     * Aciona um evento aleatório de horror meta-fictício
     */
    private static void triggerRandomMetaHorror(LocalPlayer player) {
        // values() returns a fresh array on each call; the nextInt index gives every type the same
        // chance.
        MetaHorrorType[] availableTypes = MetaHorrorType.values();
        MetaHorrorType horrorType = availableTypes[random.nextInt(availableTypes.length)];

        // Only some cases check their own config flag; when that flag is off, the pick is simply
        // lost for this round.
        switch (horrorType) {
            case FAKE_MULTIPLAYER_JOIN -> {
                if (Config.isFakeMultiplayerEnabled()) {
                    triggerFakeMultiplayerJoin(player);
                }
            }
            case FAKE_MULTIPLAYER_LEAVE -> {
                // The empty check here keeps a leave or action from being chosen when nobody has
                // joined; the called methods repeat it for their own safety.
                if (Config.isFakeMultiplayerEnabled() && !activeFakePlayers.isEmpty()) {
                    triggerFakeMultiplayerLeave();
                }
            }
            case FAKE_MULTIPLAYER_ACTION -> {
                if (Config.isFakeMultiplayerEnabled() && !activeFakePlayers.isEmpty()) {
                    triggerFakeMultiplayerAction(player);
                }
            }
            case USERNAME_HORROR_MESSAGE -> {
                if (Config.isUsernameHorrorEnabled()) {
                    triggerUsernameHorrorMessage(player);
                }
            }
            // These four events have no flag of their own and run whenever the gates in the caller
            // have passed.
            case SYSTEM_TIME_CORRUPTION -> triggerSystemTimeCorruption(player);
            case DEBUG_CORRUPTION -> triggerDebugCorruption(player);
            case PERFORMANCE_LIES -> triggerPerformanceLies(player);
            case COORDINATE_CONFUSION -> triggerCoordinateConfusion(player);
            case DOPPELGANGER_CHAT_MIMIC -> {
                if (Config.areDoppelgangersEnabled()) {
                    triggerDoppelgangerChatMimic(player);
                }
            }
            case DOPPELGANGER_CHAT_CORRUPTED -> {
                if (Config.areDoppelgangersEnabled()) {
                    triggerDoppelgangerChatCorrupted(player);
                }
            }
        }
    }

    /**
     * Evento: Jogador fake entra no servidor
     */
    private static void triggerFakeMultiplayerJoin(LocalPlayer player) {
        // Names may repeat across joins; the set stores a repeated name once.
        String fakeName = FAKE_PLAYER_NAMES[random.nextInt(FAKE_PLAYER_NAMES.length)];

        // 30% de chance de usar nome do player na mensagem
        if (random.nextFloat() < 0.3f && Config.isUsernameHorrorEnabled()) {
            // The random roll is evaluated before the flag. The corruption is random, so the same
            // real name gives a different fake name each time, e.g. "Steve" may become
            // "St?ve_404".
            String playerName = player.getName().getString();
            fakeName = corruptUsername(playerName);
        }

        // The join flag stays true even after leaves empty the set again; only cleanup clears it,
        // so shouldShowFakeMultiplayer can report true while getActiveFakePlayers is empty.
        activeFakePlayers.add(fakeName);
        hasFakePlayersJoined = true;

        // Mensagem de entrada
        Component joinMessage = Component.literal(fakeName + " joined the game")
                .withStyle(style -> style.withColor(0xFFFF55)); // Amarelo (cor padrão join)

        player.sendSystemMessage(joinMessage);

        // Às vezes adiciona mensagem de horror depois
        if (random.nextFloat() < 0.4f) {
            // fakeName is reassigned above, so the lambda needs an effectively final copy to
            // capture.
            String finalFakeName = fakeName;
            // The task runs on a background pool thread so that the sleep does not stall the
            // client; if the thread is interrupted, the follow-up is dropped.
            CompletableFuture.runAsync(() -> {
                try {
                    // nextInt(3000) returns 0 to 2999, so the follow-up arrives 2000 to 4999 ms
                    // after the join line.
                    Thread.sleep(2000 + random.nextInt(3000));
                    Component horrorMessage = Component.literal(finalFakeName + " is watching you")
                            .withStyle(style -> style.withColor(0xFF6666)); // Vermelho claro
                    // The chat message is sent from the client thread through execute, not from
                    // the pool thread. It goes to the player object captured when the join
                    // happened.
                    Minecraft.getInstance().execute(() -> player.sendSystemMessage(horrorMessage));
                } catch (InterruptedException e) {
                    // Ignora
                }
            });
        }
    }

    /**
     * Evento: Jogador fake sai do servidor
     */
    private static void triggerFakeMultiplayerLeave() {
        // Repeats the caller's empty check, so the method simply returns if the set is empty.
        if (activeFakePlayers.isEmpty()) return;

        // Remove um jogador fake ativo
        String playerToRemove = activeFakePlayers.iterator().next();
        // Names are removed in hash iteration order, so the most recent joiner may outlast earlier
        // ones.
        activeFakePlayers.remove(playerToRemove);

        Component leaveMessage = Component.literal(playerToRemove + " left the game")
                .withStyle(style -> style.withColor(0xFFFF55)); // Amarelo (cor padrão leave)

        // The player comes from the client rather than from a parameter; the only caller is
        // triggerRandomMetaHorror, which is reached only after a player has been confirmed
        // present.
        Minecraft.getInstance().player.sendSystemMessage(leaveMessage);
    }

    /**
     * Evento: Ação de jogador fake específica
     */
    private static void triggerFakeMultiplayerAction(LocalPlayer player) {
        if (activeFakePlayers.isEmpty()) return;

        // The first name is always taken, so while the set is unchanged, every action is credited
        // to the same fake player.
        String fakeName = activeFakePlayers.iterator().next();
        String action = MULTIPLAYER_ACTIONS[random.nextInt(MULTIPLAYER_ACTIONS.length)];

        // Personaliza algumas ações com nome do player
        if (Config.isUsernameHorrorEnabled() && action.contains("you")) {
            // Every "you" is replaced, e.g. with the name Steve, " is watching you" becomes " is
            // watching Steve". Actions without "you", such as " joined the game" or " left the
            // game", pass through unchanged and print a join or leave line without touching the
            // set.
            action = action.replace("you", player.getName().getString());
        }

        // Each action string starts with a space, so plain concatenation gives "Name action".
        Component actionMessage = Component.literal(fakeName + action)
                .withStyle(style -> style.withColor(0xFF6666)); // Vermelho

        player.sendSystemMessage(actionMessage);
    }

    /**
     * Evento: Mensagem personalizada com username
     */
    private static void triggerUsernameHorrorMessage(LocalPlayer player) {
        String username = player.getName().getString();

        // The array is rebuilt on each call because its entries embed the current name; each of
        // the ten lines has equal odds.
        String[] personalizedMessages = {
                username + ", I can see you through the screen",
                "Hello " + username + ", you look tired",
                username + ", check behind you",
                "The game knows your name, " + username,
                username + ", you've been playing too long",
                "I've been waiting for you, " + username,
                username + ", close the game now",
                "You can't escape, " + username,
                username + ", I know where you live",
                "Sweet dreams, " + username
        };

        String message = personalizedMessages[random.nextInt(personalizedMessages.length)];

        Component horrorMessage = Component.literal(message)
                .withStyle(style -> style.withColor(0xFF0000).withBold(true)); // Vermelho brilhante

        player.sendSystemMessage(horrorMessage);
    }

    /**
     * Evento: Corrupção do tempo do sistema
     */
    private static void triggerSystemTimeCorruption(LocalPlayer player) {
        // Mostra um timestamp corrompido
        long corruptedTime = System.currentTimeMillis();

        // Diferentes tipos de corrupção
        switch (random.nextInt(5)) {
            // nextInt(5) gives each branch a 1 in 5 chance. In case 3, long addition wraps on
            // overflow, so the result can land anywhere in the long range.
            case 0 -> corruptedTime = -random.nextLong(); // Tempo negativo
            case 1 -> corruptedTime = 0L; // Época
            case 2 -> corruptedTime = Long.MAX_VALUE; // Futuro impossível
            case 3 -> corruptedTime += random.nextLong(); // Offset aleatório
            case 4 -> corruptedTime = 666666666666L; // Número "estranho"
        }

        // Date takes milliseconds since the epoch; toString renders it in the JVM's default time
        // zone.
        Date corruptedDate = new Date(corruptedTime);

        Component timeMessage = Component.literal("System Time: " + corruptedDate.toString())
                .withStyle(style -> style.withColor(0xFF6666));

        player.sendSystemMessage(timeMessage);

        // Às vezes adiciona um comentário extra
        if (random.nextBoolean()) {
            // Built only after the coin flip succeeds; the third entry reuses corruptedDate, so
            // the follow-up matches the timestamp printed just before.
            String[] timeMessages = {
                    "Time is not real",
                    "The clock is broken",
                    "You've been playing since " + corruptedDate,
                    "Time flows differently here",
                    "The simulation timestamp is corrupted"
            };

            Component followUp = Component.literal(timeMessages[random.nextInt(timeMessages.length)])
                    .withStyle(style -> style.withColor(0xFF0000));

            player.sendSystemMessage(followUp);
        }
    }

    /**
     * Evento: Corrupção de informações de debug
     */
    private static void triggerDebugCorruption(LocalPlayer player) {
        // Every entry is evaluated when the array is built, so all the random draws happen even
        // for the lines not chosen. The "seed" line shows the hashCode of the player's name, so it
        // is always the same for a given name.
        String[] debugMessages = {
                "[DEBUG] Entity AI: HOSTILE_TO_PLAYER = true",
                "[DEBUG] Player.sanity = " + random.nextInt(100) + "%",
                "[DEBUG] Reality.stability = CRITICAL",
                "[DEBUG] Observer.status = WATCHING",
                "[DEBUG] Player.isAlone = false",
                "[DEBUG] Horror.level = " + (random.nextInt(10) + 1),
                "[DEBUG] Entity.type = UNKNOWN",
                "[DEBUG] World.seed = " + player.getName().getString().hashCode(),
                "[DEBUG] Player.fearLevel = " + random.nextInt(1000),
                "[DEBUG] Simulation.integrity = COMPROMISED",
                "[DEBUG] Entity_404.spawned = true",
                "[DEBUG] Player.location = DISCOVERED",
                "[DEBUG] Game.isReal = false"
        };

        // The 13 entries are picked with equal odds and shown in green.
        String message = debugMessages[random.nextInt(debugMessages.length)];

        Component debugMessage = Component.literal(message)
                .withStyle(style -> style.withColor(0x55FF55)); // Verde matrix

        player.sendSystemMessage(debugMessage);
    }

    /**
     * Evento: Mentiras de performance
     */
    private static void triggerPerformanceLies(LocalPlayer player) {
        // Gera números fake mas convincentes de performance
        int fakeFPS = random.nextInt(3) == 0 ?
                -random.nextInt(60) : // FPS negativo
                random.nextInt(9999) + 1000; // FPS muito alto

        // For FPS, 1 in 3 calls gives 0 down to -59 (nextInt(60) can return 0), and the others
        // give 1000 to 10998. For memory, the remainder lies strictly between -99999999 and
        // 99999999, and the sign flip below brings it to 0 through 99999998.
        long fakeMemory = random.nextLong() % 99999999L;
        if (fakeMemory < 0) fakeMemory = -fakeMemory;

        // Ranges: entities 1000 to 1,000,998, chunks 0 to 99998, latency 0 to 9998 ms, and GPU and
        // CPU 0 to 998 percent.
        String[] performanceMessages = {
                "FPS: " + fakeFPS + " (Reality corruption detected)",
                "Memory: " + fakeMemory + "MB (Entity overflow)",
                "Entities: " + (random.nextInt(999999) + 1000) + " (Including invisible)",
                "Chunks loaded: " + random.nextInt(99999) + " (Some shouldn't exist)",
                "Network: " + random.nextInt(9999) + "ms latency to void",
                "GPU: " + random.nextInt(999) + "% (Rendering nightmares)",
                "CPU: " + random.nextInt(999) + "% (Processing fear)"
        };

        String message = performanceMessages[random.nextInt(performanceMessages.length)];

        Component perfMessage = Component.literal(message)
                .withStyle(style -> style.withColor(0xFFAA00)); // Laranja

        player.sendSystemMessage(perfMessage);
    }

    /**
     * Evento: Confusão de coordenadas
     */
    private static void triggerCoordinateConfusion(LocalPlayer player) {
        // Coordenadas incorretas que não batem com a posição real
        double fakeX = player.getX() + (random.nextDouble() - 0.5) * 1000;
        // nextDouble() - 0.5 lies in [-0.5, 0.5), so X and Z are moved by up to 500 blocks each
        // way and Y by up to 250 from the real position.
        double fakeY = player.getY() + (random.nextDouble() - 0.5) * 500;
        double fakeZ = player.getZ() + (random.nextDouble() - 0.5) * 1000;

        // Às vezes usa coordenadas "impossíveis"
        if (random.nextFloat() < 0.3f) {
            // In 30% of cases all three axes are replaced together. The %f format prints
            // infinities as "Infinity" or "-Infinity" and NaN as "NaN", which end up in the
            // message text.
            fakeX = random.nextBoolean() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            fakeY = random.nextBoolean() ? Double.NaN : -999999;
            fakeZ = random.nextBoolean() ? 666666 : -666666;
        }

        // Both formatted entries are built on every call, even when another entry is picked;
        // formatted uses the default locale, so the decimal separator may be a comma.
        String[] coordinateMessages = {
                "Position: %.1f, %.1f, %.1f (Dimension Unknown)".formatted(fakeX, fakeY, fakeZ),
                "GPS: Signal lost - Location: THE VOID",
                "Coordinates: [DATA CORRUPTED]",
                "Position: You are everywhere and nowhere",
                "Location: " + player.getName().getString() + "'s nightmares",
                "Dimension: -1 (You shouldn't be here)",
                "Biome: nightmare_plains at %.0f, %.0f, %.0f".formatted(fakeX, fakeY, fakeZ)
        };

        String message = coordinateMessages[random.nextInt(coordinateMessages.length)];

        Component coordMessage = Component.literal(message)
                .withStyle(style -> style.withColor(0x5555FF)); // Azul

        player.sendSystemMessage(coordMessage);
    }

    /**
     * Corrompe um nome de usuário para efeito de horror
     */
    private static String corruptUsername(String username) {
        // Each char is replaced on its own 30% roll by a block or '?', so the length matches the
        // input before any suffix; an empty name gives either "" or a bare suffix.
        char[] chars = username.toCharArray();
        StringBuilder corrupted = new StringBuilder();

        for (char c : chars) {
            // 30% de chance de substituir por caractere corrompido
            if (random.nextFloat() < 0.3f) {
                corrupted.append(random.nextBoolean() ? '\u2588' : '?');
            } else {
                corrupted.append(c);
            }
        }

        // Às vezes adiciona sufixos assustadores
        if (random.nextFloat() < 0.5f) {
            // The suffix is added half the time, e.g. "St?v" plus "_404" gives "St?v_404".
            String[] suffixes = {"_DEAD", "_MISSING", "_404", "_NULL", "_ERROR", "_GHOST"};
            corrupted.append(suffixes[random.nextInt(suffixes.length)]);
        }

        return corrupted.toString();
    }

    // ========== MÉTODOS PÚBLICOS PARA INTEGRAÇÃO ==========

    /**
     * Obtém mensagem de loading corrompida
     */
    public static String getHorrorLoadingMessage(String originalMessage) {
        // Only the loading-message flag and the master flag matter here; either being off returns
        // the caller's text unchanged.
        if (!Config.areLoadingMessagesEnabled() || !Config.isHorrorEnabled()) {
            return originalMessage;
        }

        // 30% de chance de mostrar mensagem de horror
        if (random.nextFloat() < 0.3f) {
            // Each call rolls on its own, so repeated calls for the same screen can switch between
            // horror and normal text.
            return LOADING_MESSAGES[random.nextInt(LOADING_MESSAGES.length)];
        }

        return originalMessage;
    }

    /**
     * Verifica se deve mostrar informações fake de jogadores
     */
    public static boolean shouldShowFakeMultiplayer() {
        // All three conditions must hold; the join flag is sticky, as noted where it is set.
        return Config.isFakeMultiplayerEnabled() && Config.isHorrorEnabled() && hasFakePlayersJoined;
    }

    /**
     * Obtém lista de jogadores fake ativos
     */
    public static Set<String> getActiveFakePlayers() {
        // Returns a copy, so callers can't change the internal set and later joins or leaves do
        // not affect the returned snapshot.
        return new HashSet<>(activeFakePlayers);
    }

    /**
     * Aciona manualmente corrupção do tempo do sistema
     */
    public static void triggerSystemTimeCorruption() {
        // These manual triggers check only that a player exists and that the master flag is on:
        // they skip the meta flags, the tick gate and the cooldown, and they do not update
        // lastMetaEventTime.
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        if (player != null && Config.isHorrorEnabled()) {
            triggerSystemTimeCorruption(player);
        }
    }

    /**
     * Aciona manualmente corrupção de debug
     */
    public static void triggerDebugCorruption() {
        // Same gating as the other manual triggers; the debug line drawn is random each call.
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        if (player != null && Config.isHorrorEnabled()) {
            triggerDebugCorruption(player);
        }
    }

    /**
     * Aciona manualmente mentiras de performance
     */
    public static void triggerPerformanceLies() {
        // Same gating as the other manual triggers; each call draws new fake figures.
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        if (player != null && Config.isHorrorEnabled()) {
            triggerPerformanceLies(player);
        }
    }

    /**
     * Aciona manualmente confusão de coordenadas
     */
    public static void triggerCoordinateConfusion() {
        // Same gating as the other manual triggers; the real position is read from the current
        // player.
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        if (player != null && Config.isHorrorEnabled()) {
            triggerCoordinateConfusion(player);
        }
    }

    /**
     * Às vezes obtém uma versão corrompida das coordenadas
     */
    public static String getCorruptedCoordinates(LocalPlayer player) {
        // Null means "no substitution", so the caller should show the real values. The player is
        // read only when the 10% roll succeeds, and it must not be null then.
        if (!Config.isHorrorEnabled()) {
            return null;
        }

        // 10% de chance de corromper coordenadas
        if (random.nextFloat() < 0.1f) {
            // Offsets are smaller than in the chat event: up to 10 blocks on X and Z and up to 5
            // on Y, e.g. a real X of 100.0 becomes a value in [90.0, 110.0).
            double fakeX = player.getX() + (random.nextDouble() - 0.5) * 20;
            double fakeY = player.getY() + (random.nextDouble() - 0.5) * 10;
            double fakeZ = player.getZ() + (random.nextDouble() - 0.5) * 20;

            return "%.1f / %.1f / %.1f".formatted(fakeX, fakeY, fakeZ);
        }

        return null; // Usa coordenadas normais
    }

    /**
     * Às vezes obtém um tempo corrompido
     */
    public static String getCorruptedTime() {
        if (!Config.isHorrorEnabled()) {
            return null;
        }

        // 5% de chance de mostrar tempo corrompido
        if (random.nextFloat() < 0.05f) {
            // Five percent of calls return one of these six fixed strings, each with equal odds.
            String[] corruptedTimes = {
                    "25:61:99",
                    "??:??:??",
                    "\u221e:\u221e:\u221e",
                    "ERROR",
                    "TIME_NULL",
                    "666:13:666"
            };

            return corruptedTimes[random.nextInt(corruptedTimes.length)];
        }

        return null; // Usa tempo normal
    }

    // ========== VERIFICAÇÕES DE ESTADO ==========

    private static boolean isAnyMetaHorrorEnabled() {
        // The doppelganger flag is not part of this check, so with only that flag on,
        // checkAndTriggerMetaHorror returns before any roll.
        return Config.areLoadingMessagesEnabled() ||
                Config.isFakeMultiplayerEnabled() ||
                Config.isUsernameHorrorEnabled();
    }

    // ========== CONTROLE E UTILITÁRIOS ==========

    /**
     * Reseta o estado do sistema meta
     */
    public static void cleanup() {
        // With the cooldown map cleared, the next check past the tick gate can fire at once.
        // Follow-ups already scheduled on background threads are not cancelled and still post.
        lastMetaEventTime.clear();
        activeFakePlayers.clear();
        hasFakePlayersJoined = false;
    }

    /**
     * Aciona manualmente um evento meta
     */
    public static void triggerImmediateMetaHorror() {
        // Skips the tick gate, the cooldown and the meta flags, and does not record a time; the
        // picked type's own flag and the empty-set checks still apply.
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        if (player != null && Config.isHorrorEnabled()) {
            triggerRandomMetaHorror(player);
        }
    }

    /**
     * Evento: Mensagens falsas no chat com o nome do próprio jogador
     */
    private static void triggerDoppelgangerChatMimic(LocalPlayer player) {
        // The line is built in the "<name> text" form of ordinary chat and shown in white, but it
        // is sent as a system message.
        String playerName = player.getName().getString();

        // Mensagens que o "doppelganger" pode enviar
        String[] mimicMessages = {
                "over here!",
                "come help me",
                "I found something",
                "this way",
                "help me please",
                "I'm stuck",
                "follow me",
                "look at this",
                "I need help",
                "are you there?",
                "where are you?",
                "I see something"
        };

        // The twelve phrases are picked with equal odds and contain no personal data.
        String message = mimicMessages[random.nextInt(mimicMessages.length)];

        // Envia mensagem como se fosse do próprio jogador
        Component chatMessage = Component.literal("<" + playerName + "> " + message)
                .withStyle(style -> style.withColor(0xFFFFFF)); // Branco (cor de chat normal)

        player.sendSystemMessage(chatMessage);

        // Depois de alguns segundos, adiciona uma segunda mensagem confusa
        if (random.nextFloat() < 0.3f) {
            // 30% of calls get a follow-up; nextInt(2000) puts it 3000 to 4999 ms later.
            CompletableFuture.runAsync(() -> {
                try {
                    Thread.sleep(3000 + random.nextInt(2000));
                    Component followUp = Component.literal("Wait... did I just say that?")
                            .withStyle(style -> style.withColor(0xFF6666).withItalic(true));

                    // As in the join follow-up, the message is sent to the captured player on the
                    // client thread.
                    Minecraft.getInstance().execute(() -> player.sendSystemMessage(followUp));
                } catch (InterruptedException e) {
                    // Ignora
                }
            });
        }
    }

    /**
     * Evento: Mensagens corrompidas de doppelganger
     */
    private static void triggerDoppelgangerChatCorrupted(LocalPlayer player) {
        String playerName = player.getName().getString();

        // Twelve entries, each picked with equal odds; only the display name changes with the
        // player.
        String[] corruptedMessages = {
                "h\u0337e\u0337l\u0337p\u0337 \u0337m\u0337e\u0337",
                "I\u0334'\u0334m\u0334 \u0334n\u0334o\u0334t\u0334 \u0334r\u0334e\u0334a\u0334l\u0334",
                "\u1ef3\u0336\u0330o\u0334\u0331\u035du\u0336\u0339\u0351'\u0334\u0330\u030cr\u0334\u032d\u034ce\u0335\u0326\u031a \u0337\u0330\u030en\u0336\u0330\u0357o\u0336\u031c\u030at\u0334\u0330\u0314 \u0337\u0331\u030ca\u0336\u0330\u030d\u013e\u0334\u0330o\u0336\u0330\u030an\u0334\u0330\u030b\u1e1b\u0334\u031a",
                "I\u0337 \u0338c\u0335a\u0336n\u0334 \u0337s\u0335e\u0334e\u0338 \u0335y\u0338o\u0336u\u0335",
                "w\u0336h\u0336y\u0336 \u0336d\u0336i\u0336d\u0336 \u0336y\u0336o\u0336u\u0336 \u0336c\u0336r\u0336e\u0336a\u0336t\u0336e\u0336 \u0336m\u0336e\u0336?\u0336",
                "I\u0334'\u0334m\u0334 \u0334j\u0334u\u0334s\u0334t\u0334 \u0334l\u0334i\u0334k\u0334e\u0334 \u0334y\u0334o\u0334u\u0334",
                "d\u0338o\u0336n\u0334'\u0334t\u0334 \u0338t\u0336r\u0336u\u0334s\u0338t\u0334 \u0338m\u0336e\u0336",
                "I\u0336'\u0336m\u0336 \u0336w\u0336a\u0336t\u0336c\u0336h\u0336i\u0336n\u0336g\u0336 \u0336y\u0336o\u0336u\u0336",
                "why would you hurt me?",
                "I was just helping...",
                "don't you recognize me?",
                "I'm you, aren't I?"
        };

        String message = corruptedMessages[random.nextInt(corruptedMessages.length)];

        // Usa o nome do jogador ou um nome corrompido
        String displayName = playerName;
        // A separate 40% roll from the message pick swaps in a corrupted form of the name.
        if (random.nextFloat() < 0.4f) {
            displayName = corruptUsername(playerName);
        }

        // Envia mensagem corrompida
        Component chatMessage = Component.literal("<" + displayName + "> " + message)
                .withStyle(style -> style.withColor(0xFF3333) // Vermelho
                        .withObfuscated(random.nextBoolean())); // Às vezes obfuscado

        player.sendSystemMessage(chatMessage);
    }

    /**
     * Método público para triggerar mensagens doppelganger específicas
     */
    public static void triggerDoppelgangerChat(String playerName, String message, boolean isCorrupted) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer localPlayer = minecraft.player;

        // Needs the doppelganger flag and the master flag; there is no tick gate, cooldown or
        // meta-flag check, so each call prints immediately.
        if (localPlayer == null || !Config.areDoppelgangersEnabled() || !Config.isHorrorEnabled()) {
            return;
        }

        Component chatMessage;
        if (isCorrupted) {
            chatMessage = Component.literal("<" + corruptUsername(playerName) + "> " + message)
                    .withStyle(style -> style.withColor(0xFF3333)
                            .withObfuscated(random.nextBoolean()));
        } else {
            // The plain form is indistinguishable in format from the mimic event: the name in
            // angle brackets, in white.
            chatMessage = Component.literal("<" + playerName + "> " + message)
                    .withStyle(style -> style.withColor(0xFFFFFF));
        }

        // Shown on this client as a system line; nothing is sent to the server as chat.
        localPlayer.sendSystemMessage(chatMessage);
    }
}
