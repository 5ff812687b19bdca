// Stand-in for Minecraft's ServerLevel: the server's overworld, its players and entities, ticked each game tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.PrimaryLevelData;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, PrimaryLevelData levelData) {
        super(false, levelData);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (filter.test(player)) {
                found.add(player);
            }
        }
        return found;
    }

    public void setDayTime(long time) {
        levelData.setDayTime(time);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        entities.put(player.getId(), player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        entities.remove(player.getId());
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        if (entities.remove(entity.getId()) != null && !(entity instanceof ServerPlayer)) {
            System.out.println("[entity-] " + entity.getType());
        }
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        System.out.println("[particles] " + type.getType() + " " + count);
        return count;
    }

    public void tick() {
        levelData.setGameTime(levelData.getGameTime() + 1);
        levelData.setDayTime(levelData.getDayTime() + 1);
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer) {
                continue;
            }
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
