// Stand-in for Minecraft's ServerPlayer: the player on the server, with its game mode, connection and chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public boolean hasDisconnected() {
        return connection == null || connection.isDisconnected();
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.printf("[sound] %s %.2f %.2f at %.1f %.1f %.1f%n", sound.getLocation(), volume, pitch, getX(), getY(), getZ());
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public Either<BedSleepingProblem, Unit> startSleepInBed(BlockPos pos) {
        if (!(level().getBlockState(pos).getBlock() instanceof BedBlock)) {
            return Either.left(BedSleepingProblem.NOT_POSSIBLE_HERE);
        }
        if (level().isDay()) {
            return Either.left(BedSleepingProblem.NOT_POSSIBLE_NOW);
        }
        startSleeping(pos);
        return Either.right(Unit.INSTANCE);
    }

    @Override
    public void stopSleepInBed(boolean wakeImmediately, boolean updateSleepingPlayers) {
        super.stopSleepInBed(wakeImmediately, updateSleepingPlayers);
    }

    @Override
    protected void onDeath() {
        System.out.println("[death] " + getName().getString() + " died");
    }
}
