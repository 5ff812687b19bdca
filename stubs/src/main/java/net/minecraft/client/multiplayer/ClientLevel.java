// Stand-in for Minecraft's ClientLevel: the client's copies of the entities, over the blocks and time the server sends.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    // Blocks, light and time are read from the server's level, as the chunk and time packets would bring them
    private final ServerLevel serverLevel;
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(Minecraft minecraft, ServerLevel serverLevel) {
        super(true, serverLevel.getLevelData());
        this.minecraft = minecraft;
        this.serverLevel = serverLevel;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        if (entity instanceof AbstractClientPlayer player) {
            players.add(player);
        }
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        entities.remove(entity.getId());
        players.remove(entity);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return serverLevel.getBrightness(layer, pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return serverLevel.getHeight(type, x, z);
    }

    // The client plays only the sounds its own player makes; the server sends the rest
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except != null && except == minecraft.player) {
            super.playSound(except, x, y, z, sound, source, volume, pitch);
        }
    }

    public void disconnect() {
        minecraft.disconnect();
    }
}
