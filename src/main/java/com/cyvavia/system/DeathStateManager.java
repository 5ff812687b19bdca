package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.cyvavia;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Gestisce i death states "rotti" che mandano il player in limbo
 * invece del normale respawn
 */
@EventBusSubscriber(modid = "cyvavia")
public class DeathStateManager {
    
    private static final Random random = new Random();
    private static final Map<UUID, BrokenDeathData> brokenDeathStates = new HashMap<>();
    
    private static class BrokenDeathData {
        public final BlockPos originalPosition;
        public final Level originalLevel;
        public final long deathTime;
        public final boolean isInLimbo;
        
        public BrokenDeathData(BlockPos position, Level level, long deathTime, boolean inLimbo) {
            this.originalPosition = position;
            this.originalLevel = level;
            this.deathTime = deathTime;
            this.isInLimbo = inLimbo;
        }
    }
    
    /**
     * Controlla se questo death dovrebbe essere "rotto"
     */
    public static boolean shouldTriggerBrokenDeath(ServerPlayer player) {
        if (!Config.isBrokenDeathEnabled() || !Config.isHorrorEnabled()) {
            return false;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        long currentTime = player.level().getGameTime();
        long timeSinceLastBrokenDeath = currentTime - progress.getLastBrokenDeathTime();
        
        // Controlla cooldown
        long cooldown = Config.getBrokenDeathCooldown(progress.getPhase());
        if (timeSinceLastBrokenDeath < cooldown) {
            return false;
        }
        
        // Calcola la probabilita'
        double chance = Config.getBrokenDeathChance(progress.getPhase());
        return random.nextDouble() < chance;
    }
    
    /**
     * Trigger del broken death - manda il player in limbo
     */
    public static void triggerBrokenDeath(ServerPlayer player) {
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        progress.setLastBrokenDeathTime(player.level().getGameTime());
        
        // Salva i dati originali
        BlockPos deathPos = player.blockPosition();
        Level deathLevel = player.level();
        
        BrokenDeathData deathData = new BrokenDeathData(deathPos, deathLevel, player.level().getGameTime(), true);
        brokenDeathStates.put(player.getUUID(), deathData);
        
        // Manda al limbo invece di respawnare
        sendToLimbo(player);
        
        cyvavia.LOGGER.debug("Triggered broken death for player {}", player.getName().getString());
    }
    
    /**
     * Manda il player in un'area limbo nella stessa dimensione
     */
    private static void sendToLimbo(ServerPlayer player) {
        ServerLevel serverLevel = (ServerLevel) player.level();
        
        // Prova a teleportare in una location "sbagliata"
        BlockPos limboPos = findLimboPosition(serverLevel);
        
        // Crea una "bolla" temporanea per il player
        createLimboArea(serverLevel, limboPos);
        
        // Teleporta
        player.teleportTo(serverLevel, limboPos.getX() + 0.5, limboPos.getY() + 1, limboPos.getZ() + 0.5,
                         player.getYRot(), player.getXRot());
        
        // Imposta gamemode adventure per evitare interazioni
        player.setGameMode(GameType.ADVENTURE);
        
        // Aggiungi effetti horror
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 1));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 2));
        
        // Messaggio spaventoso
        player.sendSystemMessage(Component.literal("\u00a78You feel disconnected from reality..."));
        
        // Schedula il "ritorno"
        scheduleLimboEscape(player, limboPos);
    }
    
    /**
     * Trova una posizione limbo appropriata
     */
    private static BlockPos findLimboPosition(ServerLevel level) {
        // Prova posizioni random lontane dall'origine
        int x = random.nextInt(2000) - 1000 + 10000; // 9000-10999
        int z = random.nextInt(2000) - 1000 + 10000;
        int y = random.nextInt(10) + 5; // Y 5-14
        
        return new BlockPos(x, y, z);
    }
    
    /**
     * Crea una piccola area di limbo
     */
    private static void createLimboArea(ServerLevel level, BlockPos center) {
        // Crea una piccola piattaforma di blackstone
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y <= 4; y++) {
                for (int z = -3; z <= 3; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    if (y == 0) {
                        // Pavimento di blackstone
                        level.setBlock(pos, Blocks.BLACKSTONE.defaultBlockState(), 3);
                    } else if (y == 4 || Math.abs(x) == 3 || Math.abs(z) == 3) {
                        // Bordi di obsidian
                        level.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), 3);
                    } else {
                        // Centro vuoto - aria
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
        
        // Mette alcune soul lanterns per atmosfera
        level.setBlock(center.offset(0, 1, 2), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        level.setBlock(center.offset(2, 1, 0), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        level.setBlock(center.offset(-2, 1, 0), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        level.setBlock(center.offset(0, 1, -2), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        
        // Mette un crying obsidian al centro
        level.setBlock(center, Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
    }
    
    /**
     * Prepara il "ritorno" dal limbo
     */
    private static void scheduleLimboEscape(ServerPlayer player, BlockPos limboPos) {
        // Il task non viene schedulato: il ritorno avviene tramite checkLimboEscape
        Runnable escapeTask = () -> {
            if (player.isAlive() && !player.hasDisconnected()) {
                escapeLimbo(player);
            }
        };
        
        int delayTicks = 200 + random.nextInt(400); // 10-30 secondi
        
        BrokenDeathData deathData = brokenDeathStates.get(player.getUUID());
        if (deathData != null) {
            // Conferma lo stato limbo
            BrokenDeathData updatedData = new BrokenDeathData(deathData.originalPosition, deathData.originalLevel, 
                                                            deathData.deathTime, true);
            brokenDeathStates.put(player.getUUID(), updatedData);
        }
    }
    
    /**
     * Controlla se il player dovrebbe scappare dal limbo (chiamato periodicamente)
     */
    public static void checkLimboEscape(ServerPlayer player) {
        BrokenDeathData deathData = brokenDeathStates.get(player.getUUID());
        if (deathData == null || !deathData.isInLimbo) {
            return;
        }
        
        long currentTime = player.level().getGameTime();
        long timeInLimbo = currentTime - deathData.deathTime;
        
        // Dopo 10-30 secondi possono scappare
        if (timeInLimbo > (200 + random.nextInt(400))) { // 10-30 sec
            escapeLimbo(player);
        }
    }
    
    /**
     * Fa scappare il player dal limbo
     */
    private static void escapeLimbo(ServerPlayer player) {
        BrokenDeathData deathData = brokenDeathStates.get(player.getUUID());
        if (deathData == null) {
            return;
        }
        
        BlockPos returnPos = deathData.originalPosition;
        Level returnLevel = deathData.originalLevel;
        
        // Effetto teletrasporto
        if (returnLevel instanceof ServerLevel serverLevel) {
            // Piccolo effetto visivo
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
            
            // Teleporta alla posizione originale
            player.teleportTo(serverLevel, returnPos.getX() + 0.5, returnPos.getY() + 1, returnPos.getZ() + 0.5,
                             player.getYRot(), player.getXRot());
            
            // Ripristina gamemode
            player.setGameMode(GameType.SURVIVAL);
            
            // Rimuovi alcuni effetti
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            player.removeEffect(MobEffects.WEAKNESS);
            
            // Messaggio confuso
            player.sendSystemMessage(Component.literal("\u00a77You feel a strange sense of deja vu..."));
            
            // Rimuovi dal tracking
            brokenDeathStates.remove(player.getUUID());
            
            cyvavia.LOGGER.debug("Player {} escaped limbo", player.getName().getString());
        }
    }
    
    /**
     * Assicurati di pulire quando il player si disconnette
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        escapeLimbo((ServerPlayer) event.getEntity());
        brokenDeathStates.remove(event.getEntity().getUUID());
    }
    
    /**
     * Checks if the given player is currently in a "broken death" state
     */
    public static boolean isPlayerInLimbo(ServerPlayer player) {
        BrokenDeathData deathData = brokenDeathStates.get(player.getUUID());
        return deathData != null && deathData.isInLimbo;
    }
}
