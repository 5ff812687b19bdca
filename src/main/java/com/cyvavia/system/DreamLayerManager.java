/*
 * Runs per-player dream episodes. When a player sleeps, a phase-based roll may start a dream that
 * adds status effects, notifies the client with DreamStatePacket, and swaps some nearby blocks to
 * black stained glass while recording their originals. tickDreamStates is meant to run every
 * server tick for each level, driving particles, sounds and the timed exit. Waking, logging out or
 * timing out all go through exitDreamWorld, which removes effects, restores blocks, applies
 * lingering debuffs and updates HorrorProgress. All state sits in one singleton's UUID→DreamState
 * map, and entries are reused across dreams rather than removed.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.network.DreamStatePacket;
import com.cyvavia.network.NetworkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 不穏な夢シーケンスのマネージャー
 * プレイヤーの夢の中で特殊な恐怖体験を提供
 */
@EventBusSubscriber(modid = "cyvavia")
public class DreamLayerManager {
    /**
     * The static logout handler reaches the shared map through this single instance, so every
     * caller must use getInstance to see the same dream states.
     */
    private static final DreamLayerManager INSTANCE = new DreamLayerManager();
    
    /**
     * Keyed by player UUID. The entry stays after a dream ends and is reused by computeIfAbsent on
     * the next dream, so replacedBlocks can carry leftovers forward.
     */
    private final Map<UUID, DreamState> playerDreamStates = new HashMap<>();
    private final Random random = new Random();
    
    public static DreamLayerManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * 夢の状態を保持するクラス
     */
    public static class DreamState {
        public boolean isInDream = false;
        public long dreamStartTime = 0;
        public long dreamDuration = 0;
        /**
         * The centre for both block replacement and restoration, so it must stay unchanged until
         * exitDreamWorld has restored the blocks.
         */
        public BlockPos sleepPos = BlockPos.ZERO;
        /**
         * The phase at dream start, later reused for message corruption, the length of the wake-up
         * debuffs and the corruption increase, even if the phase has changed since.
         */
        public int dreamIntensity = 0;
        public boolean hasSeenExitClue = false;
        /**
         * Maps each swapped position to its block before the first swap. Restoration consumes
         * entries from this map.
         */
        public final Map<BlockPos, BlockState> replacedBlocks = new HashMap<>();
    }
    
    /**
     * プレイヤーがベッドで寝た時に呼ばれる
     */
    public void onPlayerSleep(ServerPlayer player, BlockPos bedPos) {
        HorrorProgress.HorrorProgressData progress = HorrorProgress.get(player);
        if (progress == null) return;
        
        // 一定時間以上プレイしていないと夢の恐怖は発生しない
        if (progress.getTotalPlaytime() < 360000) return;
        
        int phase = progress.getPhase();
        double dreamChance = getDreamChance(phase);
        
        // フェーズに応じた確率で夢の恐怖イベント発生
        if (random.nextDouble() < dreamChance) {
            enterDreamWorld(player, bedPos, phase);
        }
    }
    
    /**
     * プレイヤーが起床した時に呼ばれる
     */
    public void onPlayerWakeUp(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Players who never dreamed have no entry, so waking with no entry does nothing.
        DreamState state = playerDreamStates.get(playerId);
        
        if (state != null && state.isInDream) {
            // 夢の世界から通常世界へ戻る
            exitDreamWorld(player, false);
        }
    }
    
    /**
     * プレイヤーが退出した時：夢を終わらせ、ブロックと効果を元に戻す
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logging out counts as a forced wake (natural=false), so blocks are restored and
            // effects cleared before the player leaves.
            INSTANCE.onPlayerWakeUp(player);
        }
    }
    
    /**
     * 夢の世界に入る
     */
    private void enterDreamWorld(ServerPlayer player, BlockPos bedPos, int phase) {
        UUID playerId = player.getUUID();
        // The entry must exist before createDreamEnvironment runs, because that method reads the
        // map without a null check.
        DreamState state = playerDreamStates.computeIfAbsent(playerId, k -> new DreamState());
        
        // 夢の状態を初期化
        state.isInDream = true;
        // The start time and duration are in game ticks and are compared against game time in
        // tickDreamStates.
        state.dreamStartTime = player.level().getGameTime();
        state.dreamDuration = getDreamDuration(phase);
        state.sleepPos = bedPos;
        state.dreamIntensity = phase;
        state.hasSeenExitClue = false;
        
        // 夢の効果を適用
        applyDreamEffects(player, phase);
        
        // クライアントに夢の世界に入ったことを通知
        NetworkHandler.sendToPlayer(new DreamStatePacket(true, phase), player);
        
        // 夢の世界の環境を生成（ブロックの幻影）
        createDreamEnvironment(player, bedPos);
        
        // メッセージを表示
        player.displayClientMessage(
            Component.literal(getCorruptedText("You drift into uneasy sleep...", phase)), 
            true
        );
        
        // 音を再生
        player.level().playSound(null, player.blockPosition(), 
            SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.5f, 0.5f);
    }
    
    /**
     * 夢の世界から出る
     */
    private void exitDreamWorld(ServerPlayer player, boolean natural) {
        UUID playerId = player.getUUID();
        DreamState state = playerDreamStates.get(playerId);
        
        // Guards against double exits, for example a timeout followed by a wake-up event in the
        // same dream.
        if (state == null || !state.isInDream) return;
        
        // 夢の状態をクリア
        state.isInDream = false;
        
        // 夢の効果を解除
        removeDreamEffects(player);
        
        // クライアントに夢から覚めたことを通知
        NetworkHandler.sendToPlayer(new DreamStatePacket(false, 0), player);
        
        // 夢の世界のブロックを削除
        restoreEnvironment(player, state.sleepPos);
        
        // メッセージを表示
        String message = natural ? 
            "You wake with a lingering sense of dread..." :
            "Something jolts you awake!";
        
        player.displayClientMessage(
            Component.literal(getCorruptedText(message, state.dreamIntensity)), 
            true
        );
        
        // 精神的影響を適用
        applyPersistentEffects(player, state.dreamIntensity);
        
        // 統計を更新
        HorrorProgress.HorrorProgressData progress = HorrorProgress.get(player);
        if (progress != null) {
            progress.incrementTotalDreams();
            // Corruption grows with intensity: phase 0 adds 0.01, and phase 3 adds
            // 0.01+0.015=0.025.
            progress.increaseCorruption(0.01f + 0.005f * state.dreamIntensity);
        }
    }
    
    /**
     * 夢の状態を更新（サーバーティックごとに呼ばれる）
     */
    public void tickDreamStates(ServerLevel level) {
        long currentTime = level.getGameTime();
        
        for (ServerPlayer player : level.players()) {
            UUID playerId = player.getUUID();
            DreamState state = playerDreamStates.get(playerId);
            
            if (state != null && state.isInDream) {
                // 夢の持続時間を確認
                if (currentTime - state.dreamStartTime >= state.dreamDuration) {
                    exitDreamWorld(player, true);
                    continue;
                }
                
                // 夢の中の恐怖イベントを発生
                if (currentTime % 20 == 0) {  // 1秒ごと
                    applyOngoingDreamEffects(player, state);
                }
                
                // ランダムに夢の存在を出現させる
                if (currentTime % 100 == 0) {  // 5秒ごと
                    // A 10% roll every 100 ticks, so on average one dream sound about every 1000
                    // ticks.
                    if (random.nextDouble() < 0.1) {
                        spawnDreamEntity(player, state.dreamIntensity);
                    }
                }
            }
        }
    }
    
    /**
     * 夢の効果を適用
     */
    private void applyDreamEffects(ServerPlayer player, int phase) {
        // 基本的な夢の効果
        if (phase >= 0) {
            // Effects stack by phase: phase 2 gets darkness, slowness, nausea and blindness, and
            // phase 3 adds a short wither.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0, false, false));
        }
        
        if (phase >= 1) {
            // Integer.MAX_VALUE makes these effects last until removeDreamEffects clears them on
            // exit.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, Integer.MAX_VALUE, 0, false, false));
        }
        
        if (phase >= 2) {
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, Integer.MAX_VALUE, 0, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
        }
        
        if (phase >= 3) {
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0, false, false));
        }
    }
    
    /**
     * 夢の効果を解除
     */
    private void removeDreamEffects(ServerPlayer player) {
        // Removes all five effect types outright, including any the player had from other sources.
        player.removeEffect(MobEffects.DARKNESS);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.CONFUSION);
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.WITHER);
    }
    
    /**
     * 夢の環境を生成
     */
    private void createDreamEnvironment(ServerPlayer player, BlockPos bedPos) {
        ServerLevel level = player.serverLevel();
        Map<BlockPos, BlockState> replaced = playerDreamStates.get(player.getUUID()).replacedBlocks;
        // Scans a 21×7×21 cube (3087 positions). With a 2% roll and then a coin flip, about 1% of
        // non-air candidates, roughly 31 positions if all were eligible, become glass.
        int radius = 10;
        
        // 夢の世界のブロックを配置（サーバーとクライアント両方）
        for (int x = -radius; x <= radius; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (random.nextDouble() < 0.02) {  // 2%の確率で歪んだブロック
                        BlockPos pos = bedPos.offset(x, y, z);
                        // 中身を持つブロック（チェスト、ベッド）はそのまま
                        if (!level.getBlockState(pos).isAir() && 
                            !level.getBlockState(pos).is(Blocks.BEDROCK) && level.getBlockEntity(pos) == null) {
                            // ブロックを一時的に変更（視覚的な歪み）、元のブロックを記録
                            if (random.nextBoolean()) {
                                // putIfAbsent keeps the earliest original, so an already-glass
                                // position is not recorded as glass.
                                replaced.putIfAbsent(pos, level.getBlockState(pos));
                                // Flag 3 triggers block updates and sends the change to clients.
                                level.setBlock(pos, Blocks.BLACK_STAINED_GLASS.defaultBlockState(), 3);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 環境を復元
     */
    private void restoreEnvironment(ServerPlayer player, BlockPos bedPos) {
        ServerLevel level = player.serverLevel();
        Map<BlockPos, BlockState> replaced = playerDreamStates.get(player.getUUID()).replacedBlocks;
        
        // 夢の世界で置き換えたブロックを元に戻す
        int radius = 10;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = bedPos.offset(x, y, z);
                    // Each entry is removed whether or not it is restored, so the map empties for
                    // positions inside the cube.
                    BlockState original = replaced.remove(pos);
                    // A position is restored only if it is still black stained glass. If the
                    // player broke or replaced it during the dream, it is left as it is.
                    if (original != null && level.getBlockState(pos).is(Blocks.BLACK_STAINED_GLASS)) {
                        level.setBlock(pos, original, 3);
                    }
                }
            }
        }
    }
    
    /**
     * 夢の中での継続的な効果
     */
    private void applyOngoingDreamEffects(ServerPlayer player, DreamState state) {
        ServerLevel level = player.serverLevel();
        
        // パーティクル効果
        Vec3 pos = player.position();
        for (int i = 0; i < 5; i++) {
            // Each of the 5 particles lands within ±5 blocks horizontally and 0..3 blocks above
            // the player's feet.
            double offsetX = (random.nextDouble() - 0.5) * 10;
            double offsetY = random.nextDouble() * 3;
            double offsetZ = (random.nextDouble() - 0.5) * 10;
            
            level.sendParticles(ParticleTypes.PORTAL, 
                pos.x + offsetX, pos.y + offsetY, pos.z + offsetZ,
                1, 0, 0, 0, 0.1);
        }
        
        // 音の幻聴
        if (random.nextDouble() < 0.05) {
            level.playSound(null, player.blockPosition(),
                SoundEvents.AMBIENT_SOUL_SAND_VALLEY_MOOD.value(),
                SoundSource.AMBIENT, 0.3f, 0.5f + random.nextFloat() * 0.5f);
        }
    }
    
    /**
     * 永続的な効果を適用
     */
    private void applyPersistentEffects(ServerPlayer player, int intensity) {
        // 夢から覚めた後の一時的な弱体化
        player.addEffect(new MobEffectInstance(
            net.minecraft.world.effect.MobEffects.WEAKNESS, 
            600 + intensity * 200,  // 30秒 + 強度による追加時間
            intensity,
            false, 
            false
        ));
        
        if (intensity >= 2) {
            player.addEffect(new MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN,
                1200,  // 1分
                0,
                false,
                false
            ));
        }
    }
    
    /**
     * 夢の中で恐怖Mobを出現させる
     */
    private void spawnDreamEntity(ServerPlayer player, int intensity) {
        // 音だけ再生（エンティティは実際には生成しない）
        player.level().playSound(null, player.blockPosition(),
            net.minecraft.sounds.SoundEvents.ENDERMAN_STARE,
            SoundSource.HOSTILE, 0.5f, 0.5f);
    }
    
    /**
     * フェーズに応じた夢発生確率を取得
     */
    private double getDreamChance(int phase) {
        return Config.getDreamChance(phase);
    }
    
    /**
     * フェーズに応じた夢の持続時間を取得
     */
    private long getDreamDuration(int phase) {
        // The default covers phase 3 and above, and also any negative phase.
        return switch (phase) {
            case 0 -> 6000;   // 5分
            case 1 -> 9000;   // 7.5分
            case 2 -> 12000;  // 10分
            default -> 18000; // 15分
        };
    }
    
    /**
     * テキストを腐敗させる
     */
    private String getCorruptedText(String original, int phase) {
        if (phase == 0) return original;
        
        StringBuilder corrupted = new StringBuilder();
        for (char c : original.toCharArray()) {
            // Each character is shifted by −2..+2 with probability 0.1×phase. For example, phase 3
            // alters about 30% of characters, and phase 10 or above alters every one; a shift of 0
            // leaves a character unchanged.
            if (random.nextDouble() < 0.1 * phase) {
                corrupted.append((char)(c + random.nextInt(5) - 2));
            } else {
                corrupted.append(c);
            }
        }
        return corrupted.toString();
    }
    
    /**
     * プレイヤーが夢の中にいるかどうかを確認
     */
    public boolean isPlayerInDream(ServerPlayer player) {
        DreamState state = playerDreamStates.get(player.getUUID());
        // Returns false both for players with no entry and for players whose last dream has ended.
        return state != null && state.isInDream;
    }
    
    /**
     * プレイヤーの夢状態を取得
     */
    public DreamState getPlayerDreamState(ServerPlayer player) {
        return playerDreamStates.get(player.getUUID());
    }
}
