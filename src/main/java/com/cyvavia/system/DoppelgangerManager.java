/*
 * Decides whether and where to spawn a doppelganger entity near a server player, and removes
 * doppelgangers whose target is no longer valid. checkAndSpawnDoppelganger applies config,
 * cooldown and a phase-based random roll. spawnDoppelganger then enforces the per-player cap,
 * picks a target with selectDoppelgangerTarget, and finds a hidden spot through
 * findDoppelgangerSpawnPosition, isValidDoppelgangerPosition and hasDirectLineOfSight, before
 * adding the entity turned away from the player. forceSpawnDoppelganger reuses the position search
 * but skips the cooldown, roll and cap. The only shared state is the static Random used by every
 * roll and pick.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.ModEntities;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.DoppelgangerEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * ゴーストプレイヤーの生成と管理クラス
 */
public class DoppelgangerManager {
    /**
     * Shared by all rolls in this class: the spawn chance, the 70% target choice, and the random
     * picks among targets and positions.
     */
    private static final Random random = new Random();
    /**
     * Compared against doppelgangers whose target is this player, so with 1 a second spawn is
     * refused while one targeting the player is still inside the search box.
     */
    private static final int MAX_DOPPELGANGERS_PER_PLAYER = 1;
    /**
     * Together with MAX_SPAWN_DISTANCE, this bounds accepted spawn spots to 30..60 blocks from the
     * player's block position; the ring radii are derived from it.
     */
    private static final double MIN_SPAWN_DISTANCE = 30.0;
    private static final double MAX_SPAWN_DISTANCE = 60.0;
    
    /**
     * プレイヤーを確認してドッペルゲンガー生成のチャンスを判定
     */
    public static void checkAndSpawnDoppelganger(ServerPlayer player) {
        // Dead or disconnected players are skipped before any progress data is read or any random
        // number is drawn.
        if (player == null || player.hasDisconnected() || !player.isAlive()) return;
        if (!Config.areDoppelgangersEnabled() || !Config.isHorrorEnabled()) return;
        
        // クライアント側ではスポーンしない
        if (player.level().isClientSide) return;
        
        // ServerLevelでない場合はスポーンしない
        if (!(player.level() instanceof ServerLevel)) return;
        
        // Without horror progress there is no phase or cooldown timestamp to work from, so nothing
        // can spawn.
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        if (progress == null) return;
        
        // クールダウンチェック
        long currentTime = player.level().getGameTime();
        // Game time is in ticks, so the elapsed value and the configured cooldown must share that
        // unit for the comparison on the next lines to hold.
        long timeSinceLastDoppelganger = currentTime - progress.getLastDoppelgangerSpawn();
        long cooldown = Config.getDoppelgangerCooldown(progress.getPhase());
        
        if (timeSinceLastDoppelganger < cooldown) return;
        
        // フェーズに応じた出現確率
        double chance = Config.getDoppelgangerChance(progress.getPhase());
        
        // The roll happens only after the cooldown has passed; a failed roll leaves the timestamp
        // untouched, so the player gets another roll on the next check.
        if (random.nextDouble() < chance) {
            if (spawnDoppelganger(player, progress)) {
                // The timestamp is set only when an entity was actually added, so a failed
                // placement does not start a new cooldown.
                progress.setLastDoppelgangerSpawn(currentTime);
                // データを同期
                com.cyvavia.network.NetworkHandler.syncHorrorProgressToClient(player);
                
                // 恐怖イベントを送信
                com.cyvavia.network.NetworkHandler.sendHorrorEventToClient(player, 
                    "doppelganger_spawn", ""); // 位置情報は送らない
            }
        }
    }
    
    /**
     * ドッペルゲンガーを生成
     */
    private static boolean spawnDoppelganger(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        // A disconnected player yields false, and the caller then skips the timestamp, the sync
        // and the client event.
        if (player == null || progress == null || player.hasDisconnected()) return false;
        
        // The caller has already checked that the level is a ServerLevel, which makes this cast
        // valid.
        ServerLevel level = (ServerLevel) player.level();
        if (level == null) return false;
        
        // 既存のドッペルゲンガーの数をチェック
        List<DoppelgangerEntity> existingDoppelgangers = level.getEntitiesOfClass(
            DoppelgangerEntity.class,
            player.getBoundingBox().inflate(MAX_SPAWN_DISTANCE)
        ).stream()
            .filter(dg -> {
                ServerPlayer target = dg.getTargetPlayer();
                return target != null && target.equals(player);
            })
            .toList();
        
        if (existingDoppelgangers.size() >= MAX_DOPPELGANGERS_PER_PLAYER) return false;
        
        // プレイヤーを選択（マルチプレイヤーの場合はランダム要素を追加）
        ServerPlayer doppelgangerTarget = selectDoppelgangerTarget(player, level);
        if (doppelgangerTarget == null) return false;
        
        // スポーン位置を決定
        BlockPos spawnPos = findDoppelgangerSpawnPosition(player, level);
        if (spawnPos == null) return false;
        
        // ドッペルゲンガーを生成
        DoppelgangerEntity doppelganger = ModEntities.DOPPELGANGER.get().create(level);
        if (doppelganger != null) {
            // Adding 0.5 to X and Z centres the entity on the chosen block; Y is the air block
            // above solid ground.
            doppelganger.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            doppelganger.setTargetPlayer(doppelgangerTarget);
            
            // プレイヤーに背を向けさせる
            Vec3 directionAwayFromPlayer = doppelganger.position()
                .subtract(player.position())
                .normalize();
            // This is Minecraft's standard vector-to-yaw conversion, so the entity faces along the
            // player-to-doppelganger vector and shows its back. For example, a doppelganger due +Z
            // of the player gives atan2(1,0)=90°, and 90−90 gives yaw 0, which faces +Z.
            float yaw = (float)(Math.atan2(directionAwayFromPlayer.z, directionAwayFromPlayer.x) * 180.0 / Math.PI) - 90.0F;
            doppelganger.setYRot(yaw);
            doppelganger.setYHeadRot(yaw);
            
            level.addFreshEntity(doppelganger);
            
            // 腐敗度を上昇
            progress.increaseCorruption(0.01f + (progress.getPhase() * 0.005f));
            
            return true;
        }
        
        return false;
    }
    
    /**
     * ドッペルゲンガーのターゲットプレイヤーを選択
     */
    private static ServerPlayer selectDoppelgangerTarget(ServerPlayer observer, ServerLevel level) {
        if (observer == null || level == null || observer.hasDisconnected()) return null;
        
        // Candidate players are gathered from the same 60-block box used for the cap and the spawn
        // distance.
        List<ServerPlayer> nearbyPlayers = level.getEntitiesOfClass(
            ServerPlayer.class,
            observer.getBoundingBox().inflate(MAX_SPAWN_DISTANCE)
        );
        
        // 自分自身を除外
        nearbyPlayers.removeIf(player -> player == null || player.equals(observer) || player.hasDisconnected());
        
        // マルチプレイヤーの場合、70%の確率で他のプレイヤーの複製を選択
        if (!nearbyPlayers.isEmpty() && random.nextFloat() < 0.7f) {
            List<ServerPlayer> validPlayers = nearbyPlayers.stream()
                .filter(player -> player != null && !player.hasDisconnected() && player.isAlive())
                .toList();
            if (!validPlayers.isEmpty()) {
                return validPlayers.get(random.nextInt(validPlayers.size()));
            }
        }
        
        // それ以外は自分の複製
        return (observer.isAlive() && !observer.hasDisconnected()) ? observer : null;
    }
    
    /**
     * ドッペルゲンガーのスポーン位置を探す
     */
    private static BlockPos findDoppelgangerSpawnPosition(ServerPlayer player, ServerLevel level) {
        if (player == null || level == null || player.hasDisconnected()) return null;
        
        BlockPos playerPos = player.blockPosition();
        if (playerPos == null) return null;
        
        // 複数の距離帯で試す
        List<BlockPos> validPositions = new ArrayList<>();
        
        // Rings have radii 40, 50 and 60 blocks. Each ring tests 24 angles at 15° steps and 11
        // heights, giving 264 positions. The search stops at the first ring that yields any valid
        // position, so nearer rings are preferred.
        for (int ring = 1; ring <= 3; ring++) {
            int distance = (int)(MIN_SPAWN_DISTANCE + ring * 10);
            
            // 指定距離の円周上をチェック
            for (int angle = 0; angle < 360; angle += 15) {
                double radians = Math.toRadians(angle);
                // The int cast truncates toward zero, so off-axis points land slightly inside the
                // nominal radius; at 45° on ring 40 both X and Z become 28.
                int x = (int)(distance * Math.cos(radians));
                int z = (int)(distance * Math.sin(radians));
                
                // 高さを変えて試す
                for (int y = -5; y <= 5; y++) {
                    BlockPos checkPos = playerPos.offset(x, y, z);
                    
                    if (isValidDoppelgangerPosition(level, checkPos, player)) {
                        validPositions.add(checkPos);
                    }
                }
            }
            
            if (!validPositions.isEmpty()) break;
        }
        
        if (validPositions.isEmpty()) return null;
        
        // ランダムに位置を選択
        return validPositions.get(random.nextInt(validPositions.size()));
    }
    
    /**
     * ドッペルゲンガーが配置可能かどうかを判定
     */
    private static boolean isValidDoppelgangerPosition(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // 地面があり、2ブロックの空間があるか
        if (!level.getBlockState(pos.below()).isSolid() ||
            !level.getBlockState(pos).isAir() ||
            !level.getBlockState(pos.above()).isAir()) {
            return false;
        }
        
        // プレイヤーとの距離をチェック
        double distance = Math.sqrt(pos.distSqr(player.blockPosition()));
        if (distance < MIN_SPAWN_DISTANCE || distance > MAX_SPAWN_DISTANCE) {
            return false;
        }
        
        // プレイヤーから直接見える位置は避ける
        Vec3 playerEyePos = player.getEyePosition();
        // The target point is one block above the feet and centred on the block, roughly the body
        // of the entity.
        Vec3 checkPos = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        if (hasDirectLineOfSight(level, playerEyePos, checkPos)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * 直接的な視線があるかチェック
     */
    private static boolean hasDirectLineOfSight(ServerLevel level, Vec3 from, Vec3 to) {
        // ブロックに遮られなければ視線が通っている
        var hitResult = level.clip(new net.minecraft.world.level.ClipContext(
            from, to, 
            net.minecraft.world.level.ClipContext.Block.COLLIDER,
            net.minecraft.world.level.ClipContext.Fluid.NONE,
            (net.minecraft.world.entity.Entity)null
        ));
        
        return hitResult.getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }
    /**
     * マルチプレイヤーで特定のプレイヤーがドッペルゲンガーをトリガー
     */
    public static boolean shouldTriggerMultiplayerDoppelganger(ServerPlayer player) {
        // Unlike checkAndSpawnDoppelganger, this does not check Config.isHorrorEnabled.
        if (!Config.areDoppelgangersEnabled() || player == null || player.hasDisconnected()) return false;
        
        if (player.level() instanceof ServerLevel level) {
            // 周囲に他のプレイヤーがいないかチェック
            List<ServerPlayer> nearbyPlayers = level.getEntitiesOfClass(
                ServerPlayer.class, 
                player.getBoundingBox().inflate(32)
            );
            nearbyPlayers.removeIf(p -> p == null || p.equals(player) || p.hasDisconnected());
        
            // 孤立したプレイヤーは狙われやすい
            if (nearbyPlayers.isEmpty()) {
                // Being alone is not enough: the player must also be in the dark and free of
                // nearby hostiles.
                return isIsolatedAndVulnerable(player, level);
            }
        }
        
        return false;
    }
    
    /**
     * プレイヤーが孤立していて脆弱かどうかを判定
     */
    private static boolean isIsolatedAndVulnerable(ServerPlayer player, ServerLevel level) {
        // 明るさ
        int lightLevel = level.getMaxLocalRawBrightness(player.blockPosition());
        // Raw brightness of 7 or more counts as lit, so only readings 0..6 can qualify.
        if (lightLevel >= 7) return false;
        
        // 近くに敵性Mobがいないかチェック
        List<Mob> nearbyMobs = level.getEntitiesOfClass(
            Mob.class, 
            player.getBoundingBox().inflate(16)
        );
        
        // Counts any Monster, plus any other mob currently targeting the player, within 16 blocks;
        // a single one rules the player out.
        long hostileMobs = nearbyMobs.stream()
            .filter(mob -> mob.getTarget() == player || mob instanceof Monster)
            .count();
        
        return hostileMobs == 0;
    }
    
    /**
     * ドッペルゲンガーのクリーンアップ（ターゲットが無効になったドッペルゲンガーを削除）
     */
    public static void cleanupDoppelgangers(ServerLevel level) {
        if (level == null) return;
        
        // Doppelgangers are collected first and discarded in a second loop, so entities are not
        // removed while the level's entity view is being iterated.
        List<DoppelgangerEntity> doppelgangers = new ArrayList<>();
        for (var entity : level.getAllEntities()) {
            if (entity instanceof DoppelgangerEntity) {
                doppelgangers.add((DoppelgangerEntity) entity);
            }
        }
        
        for (DoppelgangerEntity doppelgangerEntity : doppelgangers) {
            if (doppelgangerEntity == null || doppelgangerEntity.isRemoved()) continue;
            
            ServerPlayer target = doppelgangerEntity.getTargetPlayer();
            
            // ターゲットプレイヤーが存在しないか、死亡しているか、異なるディメンションにいる場合は削除
            if (target == null || target.hasDisconnected() || !target.isAlive() || 
                !target.serverLevel().equals(level)) {
                doppelgangerEntity.discard();
            }
        }
    }
    
    /**
     * 特定のプレイヤーの近くにドッペルゲンガーを強制的にスポーン
     */
    public static void forceSpawnDoppelganger(ServerPlayer player, ServerPlayer target) {
        // Skips the doppelganger config flag, the cooldown, the chance roll, the per-player cap
        // and the corruption increase that the normal path applies.
        if (!Config.isHorrorEnabled() || player == null || target == null) return;
        if (player.hasDisconnected() || target.hasDisconnected()) return;
        
        if (player.level() instanceof ServerLevel level) {
            // The spot and the facing are based on `player`, while the copied identity comes from
            // `target`.
            BlockPos spawnPos = findDoppelgangerSpawnPosition(player, level);
            if (spawnPos == null) return;
            
            DoppelgangerEntity doppelganger = ModEntities.DOPPELGANGER.get().create(level);
            if (doppelganger != null) {
                doppelganger.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
                doppelganger.setTargetPlayer(target);
                
                // プレイヤーに背を向けさせる
                Vec3 directionAwayFromPlayer = doppelganger.position()
                    .subtract(player.position())
                    .normalize();
                float yaw = (float)(Math.atan2(directionAwayFromPlayer.z, directionAwayFromPlayer.x) * 180.0 / Math.PI) - 90.0F;
                doppelganger.setYRot(yaw);
                doppelganger.setYHeadRot(yaw);
                
                level.addFreshEntity(doppelganger);
            }
        }
    }
}
