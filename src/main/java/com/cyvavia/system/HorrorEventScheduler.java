package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.system.handlers.EntitySpawnHandler;
import com.cyvavia.system.handlers.EnvironmentalEffectHandler;
import com.cyvavia.system.handlers.MetaHorrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orchestrateur central pour la planification et l'exécution des événements d'horreur.
 * Implémente la délégation aux handlers spécialisés avec une boucle de tick commune.
 */
public class HorrorEventScheduler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(HorrorEventScheduler.class);
    
    // Singleton pour accès global
    private static HorrorEventScheduler instance;
    
    // Maps pour tracker l'état des joueurs
    private final Map<UUID, PlayerScheduleData> playerSchedules = new HashMap<>();
    
    // Handlers pour chaque système d'horreur
    private final EntitySpawnHandler entitySpawnHandler;
    private final EnvironmentalEffectHandler environmentalEffectHandler;
    private final MetaHorrorHandler metaHorrorHandler;
    
    private HorrorEventScheduler() {
        // Initialiser les handlers
        this.entitySpawnHandler = new EntitySpawnHandler();
        this.environmentalEffectHandler = new EnvironmentalEffectHandler();
        this.metaHorrorHandler = new MetaHorrorHandler();
    }
    
    public static HorrorEventScheduler getInstance() {
        // Built on the first call. shutdown() clears it, so the next call creates fresh handlers.
        if (instance == null) {
            instance = new HorrorEventScheduler();
        }
        return instance;
    }
    
    /**
     * Appelé chaque tick pour chaque joueur serveur.
     * Coordonne l'exécution des différents gestionnaires selon la fréquence appropriée.
     */
    public void processPlayerTick(ServerPlayer player) {
        // Ignorer si horreur désactivée
        if (!Config.isHorrorEnabled()) {
            return;
        }
        
        UUID playerId = player.getUUID();
        // A schedule is created on a player's first tick, and again after cleanupPlayer removes
        // it.
        PlayerScheduleData schedule = playerSchedules.computeIfAbsent(playerId, k -> new PlayerScheduleData());
        
        // Playtime advances on every tick, before the interval gate below.
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        
        // Incrémenter le playtime
        progress.incrementPlaytime();
        
        // Mettre à jour l'intervalle de vérification selon la phase du joueur
        schedule.updateCheckInterval(progress.getPhase());
        
        // Vérifier si on doit effectuer une vérification
        schedule.tickCounter++;
        // The interval is refreshed every tick while the counter keeps running, so a phase change
        // takes effect at the next multiple of the new value. For example, at counter 450 a move
        // to phase 2 puts the next check at 500.
        if (schedule.tickCounter % schedule.checkInterval != 0) {
            return;
        }
        
        // === EXÉCUTION DES ÉVÉNEMENTS D'HORREUR ===
        
        // Nettoyage du coordinateur multijoueur
        MultiplayerHorrorCoordinator.cleanup(player.serverLevel());
        
        // 1. Spawn d'entités (vérification toutes les N ticks)
        if (schedule.shouldRunEntitySpawn()) {
            // Each last*Tick starts at 0. At phase 0, entity spawns first run at tick 200,
            // environment at 400 and meta-horror at 600, then every 200, 400 and 600 ticks. These
            // systems only run on check ticks.
            entitySpawnHandler.tick(player, progress);
            schedule.lastEntitySpawnTick = schedule.tickCounter;
        }
        
        // 2. Effets environnementaux (vérification toutes les N ticks)
        if (schedule.shouldRunEnvironmentalEffects()) {
            environmentalEffectHandler.tick(player, progress);
            schedule.lastEnvironmentalTick = schedule.tickCounter;
        }
        
        // 3. Meta-horreur (vérification toutes les N ticks)
        if (schedule.shouldRunMetaHorror()) {
            metaHorrorHandler.tick(player, progress, player.serverLevel());
            schedule.lastMetaHorrorTick = schedule.tickCounter;
        }
        
        // === MISE À JOUR DES SYSTÈMES EN ARRIÈRE-PLAN ===
        
        // Mettre à jour les dream states (si activé)
        if (Config.areDreamsEnabled()) {
            // Dream states and the reveal handler update the whole level but run once per player
            // check, so several players mean several updates per level.
            DreamLayerManager.getInstance().tickDreamStates(player.serverLevel());
        }
        
        // Mettre à jour la révélation progressive
        ProgressiveRevealHandler.getInstance().tick(player.serverLevel());
    }
    
    /**
     * Nettoie les données d'un joueur.
     */
    public void cleanupPlayer(UUID playerId) {
        playerSchedules.remove(playerId);
    }
    
    /**
     * Arrête et nettoie le scheduler.
     */
    public void shutdown() {
        playerSchedules.clear();
        instance = null;
    }
    
    /**
     * Données de planification pour un joueur spécifique.
     * Tracks le temps écoulé et la fréquence de chaque système d'horreur.
     */
    private static class PlayerScheduleData {
        private int tickCounter = 0;
        private int checkInterval = 200; // Default: vérifier toutes les 200 ticks (~10 secondes)
        
        // Timestamps du dernier déclenchement de chaque système
        private long lastEntitySpawnTick = 0;
        private long lastEnvironmentalTick = 0;
        private long lastMetaHorrorTick = 0;
        
        // Multiplicateurs pour différencier les fréquences de déclenchement
        // Ces valeurs permettent à différents systèmes de s'exécuter à des fréquences différentes
        // mais contrôlées par la même boucle centrale
        private static final int ENTITY_SPAWN_MULTIPLIER = 1;      // Tous les N * checkInterval
        private static final int ENVIRONMENTAL_MULTIPLIER = 2;     // Tous les N * checkInterval
        private static final int META_HORROR_MULTIPLIER = 3;       // Tous les N * checkInterval
        
        /**
         * Met à jour l'intervalle de vérification selon la phase du joueur.
         * Les joueurs en phase avancée ont des vérifications plus fréquentes.
         */
        void updateCheckInterval(int phase) {
            // Unknown phases use the phase 0 interval.
            this.checkInterval = switch (phase) {
                case 0 -> 200;  // Paradis: vérifications rares
                case 1 -> 150;  // Anomalie: plus fréquentes
                case 2 -> 100;  // Hantise: fréquentes
                case 3 -> 80;   // Effondrement: très fréquentes
                default -> 200;
            };
        }
        
        /**
         * Vérifie si le spawn d'entité peut être exécuté.
         */
        boolean shouldRunEntitySpawn() {
            return (this.tickCounter - this.lastEntitySpawnTick) >= (this.checkInterval * ENTITY_SPAWN_MULTIPLIER);
        }
        
        /**
         * Vérifie si les effets environnementaux peuvent être exécutés.
         * N'est vérifié que tous les 2x checkInterval.
         */
        boolean shouldRunEnvironmentalEffects() {
            return (this.tickCounter - this.lastEnvironmentalTick) >= (this.checkInterval * ENVIRONMENTAL_MULTIPLIER);
        }
        
        /**
         * Vérifie si la meta-horreur peut être exécutée.
         * N'est vérifié que tous les 3x checkInterval.
         */
        boolean shouldRunMetaHorror() {
            return (this.tickCounter - this.lastMetaHorrorTick) >= (this.checkInterval * META_HORROR_MULTIPLIER);
        }
    }
}
