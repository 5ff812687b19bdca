package com.cyvavia.client;

import com.cyvavia.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Gestiona la corrupció dels noms del món i la introducció de mons fantasma
 * quan el jugador tingui la funció "World Corruption" activada
 */
@OnlyIn(Dist.CLIENT)
public class WorldCorruptionHandler {
    private static final Random random = new Random();
    /**
     * Keyed by original world name. Lookups fall back to the input, so unmapped names pass through
     * unchanged.
     */
    private static final Map<String, String> corruptedWorldNames = new ConcurrentHashMap<>();
    /**
     * Stamped per player UUID, and only after a successful roll.
     */
    private static final Map<UUID, Long> lastCorruptionTime = new ConcurrentHashMap<>();
    
    // Noms aterridors de mons
    private static final String[] CORRUPTED_WORLD_NAMES = {
        "He Is Watching",
        "You Cannot Hide",
        "They Are Coming",
        "The End Is Near",
        "I See You",
        "Don't Look Behind",
        "Welcome Home",
        "You Shouldn't Be Here",
        "The Game Knows",
        "Reality.exe Corrupted",
        "ERROR_WORLD_NOT_FOUND",
        "UNKNOWN_DIMENSION",
        "███████████",
        "...",
        "Help Me",
        "GET OUT NOW",
        "This Isn't Real",
        "Wake Up",
        "He Found Me"
    };
    
    // Mons falsos creats
    private static final List<FakeWorldData> fakeWorlds = new ArrayList<>();
    /**
     * Guards createFakeWorldDuplicates only. Mystery worlds are added regardless and accumulate
     * until cleanup.
     */
    private static boolean hasFakeWorlds = false;
    
    public static void checkAndCorruptWorldNames() {
        if (!Config.isWorldCorruptionEnabled() || !Config.isHorrorEnabled()) return;
        
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        
        UUID playerId = player.getUUID();
        long currentTime = System.currentTimeMillis();
        long timeSinceLastCorruption = currentTime - lastCorruptionTime.getOrDefault(playerId, 0L);
        
        // Corromp els noms del món com a màxim cada 5 minuts
        long cooldown = 300000L; // 5 minutes
        // 300,000 ms is 5 minutes. A missing entry counts as time 0, so the first call always
        // passes.
        if (timeSinceLastCorruption < cooldown) return;
        
        // Estima la fase del jugador a partir del temps de joc, en mil·lisegons (aproximació)
        int estimatedPhase = estimatePlayerPhase(ClientHorrorProgressData.getTotalPlaytime() * 50);
        // The factor 50 treats playtime as ticks at 20 per second, e.g. 72,000 gives 3,600,000 ms,
        // one hour, phase 0. Chance rises from 10% to 30%, 50% and then 80% from phase 3 on.
        float chance = (estimatedPhase == 0) ? 0.1f : 
                      (estimatedPhase == 1) ? 0.3f :
                      (estimatedPhase == 2) ? 0.5f : 0.8f;
        
        if (random.nextFloat() < chance) {
            performWorldCorruption(estimatedPhase);
            // Only a successful roll starts the cooldown, so failed rolls retry on the next call.
            lastCorruptionTime.put(playerId, currentTime);
        }
    }
    
    private static void performWorldCorruption(int phase) {
        // Selecciona un tipus de corrupció a l'atzar
        WorldCorruptionType corruptionType = WorldCorruptionType.values()[random.nextInt(WorldCorruptionType.values().length)];
        
        // A partir de la fase 3, mostra nivells avançats de corrupció
        if (phase >= 3 && random.nextFloat() < 0.6f) {
            // From phase 3, 60% of the time the choice narrows to these two types; the other 40%
            // stays uniform across all four. Each of these two ends up at 40% overall, the others
            // at 10%.
            corruptionType = random.nextBoolean() ? WorldCorruptionType.CREATE_FAKE_WORLDS : 
                           WorldCorruptionType.CORRUPT_ALL_NAMES;
        }
        
        switch (corruptionType) {
            case CORRUPT_CURRENT_WORLD:
                corruptCurrentWorldName();
                break;
            case CREATE_FAKE_WORLDS:
                createFakeWorldDuplicates();
                break;
            case CORRUPT_ALL_NAMES:
                corruptAllWorldNames();
                break;
            case CREATE_MYSTERY_WORLD:
                createMysteryWorld(phase);
                break;
        }
    }
    
    private static void corruptCurrentWorldName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            // Fixed key "World": only a world listed under exactly that name gets the replacement.
            String worldName = "World"; // Nom per defecte
            String corruptedName = CORRUPTED_WORLD_NAMES[random.nextInt(CORRUPTED_WORLD_NAMES.length)];
            
            corruptedWorldNames.put(worldName, corruptedName);
        }
    }
    
    private static void corruptAllWorldNames() {
        // Corrumper el món actual i afegir alguns duplicats possibles
        corruptCurrentWorldName();
        
        // Create multiple corrupted versions
        for (int i = 0; i < 3 + random.nextInt(3); i++) {
            // The loop bound is redrawn on every check, so the count is not fixed in advance:
            // always at least 3 entries and at most 5. Keys "World 1" to "World 5" overwrite
            // earlier entries.
            String fakeName = "World " + (i + 1);
            String corruptedName = CORRUPTED_WORLD_NAMES[random.nextInt(CORRUPTED_WORLD_NAMES.length)];
            corruptedWorldNames.put(fakeName, corruptedName);
        }
    }
    
    private static void createFakeWorldDuplicates() {
        if (hasFakeWorlds) return; // Only create once until cleanup
        
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            String currentWorldName = "World"; // Nom per defecte
            
            // Crea mons fantasma amb variacions sospitoses
            int duplicateCount = 2 + random.nextInt(3);
            for (int i = 0; i < duplicateCount; i++) {
                // Two to four entries named like "World (1)". lastPlayed falls up to 86,400,000 ms
                // (24 h) back, a bound that fits in an int.
                FakeWorldData fakeWorld = new FakeWorldData(
                    currentWorldName + " (" + (i + 1) + ")",
                    "Survival",
                    "Unknown",
                    random.nextBoolean() ? "Corrupted" : "ERROR",
                    System.currentTimeMillis() - random.nextInt(86400000) // Random time up to 24h ago
                );
                
                fakeWorlds.add(fakeWorld);
            }
            
            hasFakeWorlds = true;
        }
    }
    
    private static void createMysteryWorld(int phase) {
        // Crea una entrada de món "misteriosa" amb un nom i característiques sinistres
        String[] mysteryNames = {
            "Unknown Entity",
            "???",
            "█████████",
            "ERROR_404",
            "THEY_ARE_HERE",
            "DO_NOT_ENTER"
        };
        
        String mysteryName = mysteryNames[random.nextInt(mysteryNames.length)];
        
        // A lastPlayed of 0 is the epoch start, not the current time.
        FakeWorldData mysteryWorld = new FakeWorldData(
            mysteryName,
            phase >= 3 ? "NIGHTMARE" : "Unknown",
            "Corrupted",
            "CANNOT_DELETE",
            0L // Cap marca de temps – "misteriosa"
        );
        
        fakeWorlds.add(mysteryWorld);
    }
    
    public static String getCorruptedWorldName(String originalName) {
        return corruptedWorldNames.getOrDefault(originalName, originalName);
    }
    
    public static List<FakeWorldData> getFakeWorlds() {
        // Returns a copy, so callers cannot change the stored list. The entries are shared, but
        // their fields are final.
        return new ArrayList<>(fakeWorlds);
    }
    
    public static boolean shouldShowCorruptedWorldList() {
        return Config.isWorldCorruptionEnabled() && Config.isHorrorEnabled() && (!corruptedWorldNames.isEmpty() || !fakeWorlds.isEmpty());
    }
    
    private static int estimatePlayerPhase(long playtimeMillis) {
        // Aproximació molt bàsica d'estimació de fase a partir del temps passat com a paràmetre.
        long playTime = playtimeMillis / 1000; // en segons
        
        // Thresholds are in seconds: 36,000 is 10 h, 90,000 is 25 h and 180,000 is 50 h. The
        // comparisons are strict, so exactly 10 h is still phase 0.
        if (playTime > 180000) return 3;      // 50+ hours
        else if (playTime > 90000) return 2;  // 25-50 hours
        else if (playTime > 36000) return 1;  // 10-25 hours
        else return 0;                        // <10 hours
    }
    
    public static void cleanup() {
        corruptedWorldNames.clear();
        fakeWorlds.clear();
        hasFakeWorlds = false;
        lastCorruptionTime.clear();
    }
    
    // Mètode per afegir immediatament la corrupció
    public static void triggerImmediateCorruption() {
        if (Config.isWorldCorruptionEnabled() && Config.isHorrorEnabled()) {
            // Skips the cooldown check and does not stamp it.
            performWorldCorruption(2); // Utilitza la fase mitjana per a la corrupció immediata
        }
    }
    
    // Enumeració per als tipus de corrupció del món
    private enum WorldCorruptionType {
        CORRUPT_CURRENT_WORLD,
        CREATE_FAKE_WORLDS,
        CORRUPT_ALL_NAMES,
        CREATE_MYSTERY_WORLD
    }
    
    // Classe de dades per als mons falsos
    public static class FakeWorldData {
        public final String name;
        public final String gameMode;
        public final String version;
        public final String status;
        public final long lastPlayed;
        
        public FakeWorldData(String name, String gameMode, String version, String status, long lastPlayed) {
            this.name = name;
            this.gameMode = gameMode;
            this.version = version;
            this.status = status;
            this.lastPlayed = lastPlayed;
        }
        
        /**
         * Rolls on every call, so a list redrawn each frame flickers between clean and garbled
         * names.
         */
        public String getDisplayName() {
            // Afegeix una corrupció addicional a la visualització del món
            if (random.nextFloat() < 0.3f) {
                return corruptText(name);
            }
            return name;
        }
        
        /**
         * Each character is replaced with 20% chance and the length is kept, e.g. about 2 of 10
         * characters change.
         */
        private String corruptText(String text) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (random.nextFloat() < 0.2f) {
                    chars[i] = random.nextBoolean() ? '█' : '?';
                }
            }
            return new String(chars);
        }
    }
}
