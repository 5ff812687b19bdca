// Stand-in for Minecraft's integrated server: one overworld and its players, ticked on the caller's thread, saved as text.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldDirectory;
    private final PrimaryLevelData worldData;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<TickTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running = true;
    private volatile boolean shutdown;
    private final Thread serverThread = Thread.currentThread();
    private GameProfile owner;

    public MinecraftServer(Path serverDirectory, String worldName) {
        this.worldDirectory = serverDirectory.resolve("saves").resolve(worldName);
        CompoundTag saved = read(worldDirectory.resolve("level.txt"));
        this.worldData = new PrimaryLevelData(
                saved.contains("GameType") ? GameType.byName(saved.getString("GameType")) : GameType.SURVIVAL,
                saved.contains("Difficulty") ? Difficulty.byName(saved.getString("Difficulty")) : Difficulty.NORMAL);
        worldData.setGameTime(saved.getLong("GameTime"));
        worldData.setDayTime(saved.getLong("DayTime"));
        this.overworld = new ServerLevel(this, worldData);
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    private static CompoundTag read(Path file) {
        try {
            return Files.exists(file) ? TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8)) : new CompoundTag();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static void write(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, tag.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerPlayer login(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(uuid, name));
        // The integrated server is opened by its owner, who joins it first
        if (owner == null) {
            owner = player.getGameProfile();
        }
        Path file = worldDirectory.resolve("playerdata").resolve(uuid + ".txt");
        if (Files.exists(file)) {
            player.load(read(file));
        } else {
            // New players start at a fixed point, not at the world spawn as in Minecraft.
            player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        }
        // The world's mode replaces any saved one, where Minecraft keeps a player's saved mode
        // unless the mode is forced.
        player.setGameMode(worldData.getGameType());
        playerList.placeNewPlayer(player);
        return player;
    }

    public void savePlayer(ServerPlayer player) {
        write(worldDirectory.resolve("playerdata").resolve(player.getUUID() + ".txt"), player.saveWithoutId(new CompoundTag()));
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (int i = pendingTasks.size(); i > 0; i--) {
            TickTask task = pendingTasks.poll();
            if (task.getTick() <= tickCount) {
                task.run();
            } else {
                pendingTasks.add(task);
            }
        }
        overworld.tick();
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stopServer() {
        if (!running) {
            return;
        }
        running = false;
        // The client's player leaves first, then the server stops
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.connection.disconnect(net.minecraft.network.chat.Component.literal("Saving world"));
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        CompoundTag level = new CompoundTag();
        level.putString("GameType", worldData.getGameType().getName());
        level.putString("Difficulty", worldData.getDifficulty().getKey());
        level.putLong("GameTime", worldData.getGameTime());
        level.putLong("DayTime", worldData.getDayTime());
        write(worldDirectory.resolve("level.txt"), level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(overworld));
        ServerLifecycleHooks.setCurrentServer(null);
        shutdown = true;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return owner != null && owner.getId().equals(profile.getId());
    }

    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    /**
     * The task is always queued, even on the server thread, where Minecraft runs it at once.
     */
    public void execute(Runnable runnable) {
        pendingTasks.add(new TickTask(tickCount, runnable));
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    /**
     * The forced flag is ignored and no difficulty lock is checked, unlike Minecraft.
     */
    public void setDifficulty(Difficulty difficulty, boolean forced) {
        worldData.setDifficulty(difficulty);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.getId());
    }
}
