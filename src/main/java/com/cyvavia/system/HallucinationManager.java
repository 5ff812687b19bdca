package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModSounds;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * Gère les hallucinations sonores (bruits fantômes) tout au long de la progression du horror system.
 * - Sons ambiants toujours possibles, sons suspects selon la config
 * - Phase 2+: hurlements lointains et bruits de machines
 * - Phase 3: sons plus inquiétants privilégiés
 */
public class HallucinationManager {
    
    /**
     * Shared by the enum's sound pick and by all the rolls below.
     */
    private static final Random random = new Random();
    
    // Types de sons d'hallucination
    private enum HallucinationSound {
        // Pas fantômes
        FOOTSTEPS(new SoundEvent[]{
            SoundEvents.STONE_STEP,
            SoundEvents.GRASS_STEP,
            SoundEvents.WOOD_STEP
        }),
        // Ambiance de cave
        CAVE_AMBIENCE(new SoundEvent[]{
            SoundEvents.AMBIENT_CAVE.value(),
            SoundEvents.AMBIENT_BASALT_DELTAS_MOOD.value()
        }),
        // Cassage de blocs
        BLOCK_BREAKING(new SoundEvent[]{
            SoundEvents.STONE_BREAK,
            SoundEvents.WOOD_BREAK,
            SoundEvents.GRAVEL_BREAK
        }),
        // Portes
        DOOR_SOUNDS(new SoundEvent[]{
            SoundEvents.WOODEN_DOOR_OPEN,
            SoundEvents.WOODEN_DOOR_CLOSE,
            SoundEvents.IRON_DOOR_OPEN,
            SoundEvents.IRON_DOOR_CLOSE
        }),
        /**
         * Mod sounds are fetched when the enum constants are built, on the first use of this enum,
         * so that use must come after ModSounds can supply them.
         */
        WHISPERS(new SoundEvent[]{ModSounds.WHISPERS.get()}),               // Chuchotements
        BREATHING(new SoundEvent[]{ModSounds.BREATHING.get()}),             // Respiration
        KNOCKING(new SoundEvent[]{ModSounds.KNOCKING.get()}),               // Coups
        STATIC(new SoundEvent[]{ModSounds.STATIC.get()}),                   // Statique
        DISTANT_SCREAMS(new SoundEvent[]{ModSounds.DISTANT_SCREAMS.get()}), // Hurlements lointains
        MACHINERY(new SoundEvent[]{ModSounds.MACHINERY.get()});             // Bruits de machines
        
        private final SoundEvent[] sounds;
        
        HallucinationSound(SoundEvent[] sounds) {
            this.sounds = sounds;
        }
        
        /**
         * Each array must be non-empty, because nextInt throws on a zero length.
         */
        public SoundEvent getRandomSound() {
            return sounds[random.nextInt(sounds.length)];
        }
    }
    
    /**
     * Vérifie et déclenche une hallucination sonore pour un joueur si les conditions sont remplies.
     * 
     * @param player Le joueur concerné
     */
    public static void checkAndPlayHallucination(ServerPlayer player) {
        // Vérifications de sécurité
        if (player == null || player.hasDisconnected() || !player.isAlive()) {
            return;
        }
        
        // Ne pas exécuter côté client (ServerLevel n'existe pas côté client)
        if (player.level().isClientSide) {
            // ServerLevel exists only on the server. The client-side case returns before any cast
            // or scheduling.
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        if (progress == null) {
            return;
        }
        
        long currentTime = player.level().getGameTime();
        // The cooldown is read from and written to the progress data, not to a local map.
        long timeSinceLastHallucination = currentTime - progress.getLastHallucinationTime();
        long cooldown = Config.getHallucinationCooldown(progress.getPhase());
        
        // Vérifier le cooldown
        if (timeSinceLastHallucination < cooldown) {
            return;
        }
        
        // Calculer la probabilité d'hallucination basée sur la phase
        double chance = Config.getHallucinationChance(progress.getPhase());
        
        // The time is recorded and synced only when playHallucination returns true. A false result
        // lets the next check try again at once.
        if (random.nextDouble() < chance) {
            // Déclencher une hallucination
            if (playHallucination(player, progress)) {
                progress.setLastHallucinationTime(currentTime);
                NetworkHandler.syncHorrorProgressToClient(player);
            }
        }
    }
    
    /**
     * Joue une hallucination sonore aléatoire pour le joueur.
     */
    private static boolean playHallucination(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        if (player == null || progress == null || player.hasDisconnected()) {
            return false;
        }
        
        // Vérifier que le joueur est dans un contexte valide
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        
        // Sélectionner un type de hallucination basé sur la phase
        List<HallucinationSound> availableSounds = new ArrayList<>();
        
        // Sons légers, toujours disponibles
        availableSounds.add(HallucinationSound.FOOTSTEPS);
        availableSounds.add(HallucinationSound.CAVE_AMBIENCE);
        availableSounds.add(HallucinationSound.BLOCK_BREAKING);
        // The four base types are always present. Config-gated types only widen the pool, and
        // every type has equal weight.
        availableSounds.add(HallucinationSound.DOOR_SOUNDS);
        
        // Sons plus suspects (si activés dans la config)
        if (Config.areWhispersEnabled()) {
            availableSounds.add(HallucinationSound.WHISPERS);
        }
        if (Config.isBreathingEnabled()) {
            availableSounds.add(HallucinationSound.BREATHING);
        }
        if (Config.isKnockingEnabled()) {
            availableSounds.add(HallucinationSound.KNOCKING);
        }
        if (Config.isStaticEnabled()) {
            availableSounds.add(HallucinationSound.STATIC);
        }
        
        // Phase 2: Hantise - sons plus inquiétants
        if (progress.getPhase() >= 2) {
            availableSounds.add(HallucinationSound.DISTANT_SCREAMS);
            availableSounds.add(HallucinationSound.MACHINERY);
        }
        
        if (availableSounds.isEmpty()) {
            return false;
        }
        
        // Sélectionner un son aléatoire
        HallucinationSound chosenType = availableSounds.get(random.nextInt(availableSounds.size()));
        
        // Phase 3: Effondrement - présences démoniaques
        if (progress.getPhase() >= 3 && random.nextFloat() < 0.4f) { // 40% chance en phase 3
            // In phase 3, 40% of picks are replaced by one drawn from whispers and breathing, if
            // enabled, and distant screams, which is always included.
            List<HallucinationSound> unsettlingSounds = new ArrayList<>();
            if (Config.areWhispersEnabled()) {
                unsettlingSounds.add(HallucinationSound.WHISPERS);
            }
            if (Config.isBreathingEnabled()) {
                unsettlingSounds.add(HallucinationSound.BREATHING);
            }
            unsettlingSounds.add(HallucinationSound.DISTANT_SCREAMS);
            if (!unsettlingSounds.isEmpty()) {
                chosenType = unsettlingSounds.get(random.nextInt(unsettlingSounds.size()));
            }
        }
        
        // Générer une position aléatoire proche du joueur
        double distance = 5.0 + random.nextDouble() * 20.0; // 5-25 blocs
        double angle = random.nextDouble() * Math.PI * 2;
        double height = -5.0 + random.nextDouble() * 10.0; // -5 à +5 blocs verticalement
        
        Vec3 playerPos = player.position();
        Vec3 soundPos = new Vec3(
            playerPos.x + Math.cos(angle) * distance,
            playerPos.y + height,
            playerPos.z + Math.sin(angle) * distance
        );
        
        SoundEvent soundToPlay = chosenType.getRandomSound();
        
        // Volume variable (0.5-1.0)
        float baseVolume = 0.5f + random.nextFloat() * 0.5f;
        float volume = (float)(baseVolume * Config.getHallucinationVolume());
        
        // Pitch légèrement variable pour plus de réalisme
        float pitch = 0.8f + random.nextFloat() * 0.4f; // 0.8 à 1.2
        
        // Jouer le son via le réseau vers le client
        String soundType = switch (chosenType) {
            // The switch has no default, so a new enum constant will not compile until it gets a
            // key here. This key is the only sound information sent to the client.
            case FOOTSTEPS -> "footsteps";
            case CAVE_AMBIENCE -> "cave";
            case BLOCK_BREAKING -> "break";
            case DOOR_SOUNDS -> "door";
            case WHISPERS -> "whispers";
            case BREATHING -> "breathing";
            case KNOCKING -> "knocking";
            case STATIC -> "static";
            case DISTANT_SCREAMS -> "distant_screams";
            case MACHINERY -> "machinery";
        };
        
        NetworkHandler.sendHorrorEventToClient(player, "sound_hallucination", soundType);
        
        // Selon le type, envoyer des sons supplémentaires pour créer un effet en chaîne
        switch (chosenType) {
            case FOOTSTEPS -> {
                // Parfois, les pas se répètent (effet de marche)
                if (random.nextFloat() < 0.5f) {
                    // Half the time, 3 to 7 more steps follow, 6 ticks apart and starting 6 ticks
                    // out. For example, 5 steps land at +6 up to +30 ticks.
                    int steps = 3 + random.nextInt(5);
                    for (int i = 1; i <= steps; i++) {
                        final int stepIndex = i;
                        // Queued tasks run later on the server thread, so the player is checked
                        // again when each one runs.
                        player.serverLevel().getServer().tell(new TickTask(
                            player.serverLevel().getServer().getTickCount() + (6 * stepIndex),
                            () -> {
                                if (player.isAlive() && !player.hasDisconnected()) {
                                    NetworkHandler.sendHorrorEventToClient(player, "sound_hallucination", "footsteps");
                                }
                            }
                        ));
                    }
                }
            }
            case BREATHING -> {
                // Respiration en chaîne
                int breaths = 2 + random.nextInt(3);
                for (int i = 0; i < breaths; i++) {
                    final int breathIndex = i;
                    player.serverLevel().getServer().tell(new TickTask(
                        player.serverLevel().getServer().getTickCount() + (30 * breathIndex),
                        () -> {
                            if (player.isAlive() && !player.hasDisconnected()) {
                                NetworkHandler.sendHorrorEventToClient(player, "sound_hallucination", "breathing");
                            }
                        }
                    ));
                }
            }
            case KNOCKING -> {
                // Succession de cognements
                int knocks = 3 + random.nextInt(4);
                for (int i = 0; i < knocks; i++) {
                    final int knockIndex = i;
                    player.serverLevel().getServer().tell(new TickTask(
                        player.serverLevel().getServer().getTickCount() + (8 * knockIndex),
                        () -> {
                            if (player.isAlive() && !player.hasDisconnected()) {
                                NetworkHandler.sendHorrorEventToClient(player, "sound_hallucination", "knocking");
                            }
                        }
                    ));
                }
            }
            case STATIC -> {
                // Statique avec crépitement
                StaticManager.playStaticCrackling(player);
            }
        }
        
        // Augmenter la corruption du monde lors d'une hallucination
        progress.increaseCorruption(0.005f + (progress.getPhase() * 0.002f));
        
        return true;
    }
}
