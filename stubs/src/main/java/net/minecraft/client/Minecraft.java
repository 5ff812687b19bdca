// Stand-in for Minecraft's client: the open screen, the client level and player kept in step with the integrated server, one recorded frame a tick, and the client typed commands.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

public class Minecraft {
    private static final List<ResourceLocation> GUI_LAYERS = List.of(VanillaGuiLayers.CAMERA_OVERLAYS,
            VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR, VanillaGuiLayers.CHAT);
    private static final float PARTIAL_TICK = 1.0F;
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Window window = new Window(427, 240);
    private final User user = new User("Player");
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable
    private MinecraftServer singleplayerServer;
    @Nullable
    private ServerPlayer serverPlayer;
    @Nullable
    private ClientPacketListener connection;
    private boolean pause;
    private boolean playerWasDead;
    private int mouseX;
    private int mouseY;
    private List<String> lastFrame = List.of();

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gameRenderer = new GameRenderer(this, this.renderBuffers);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // Called by the launcher once the mods are loaded
    public void start() {
        setScreen(new TitleScreen());
    }

    public User getUser() {
        return user;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isPaused() {
        return pause;
    }

    public void pauseGame(boolean pauseOnly) {
        if (this.screen == null) {
            setScreen(new PauseScreen(!pauseOnly));
        }
    }

    public void setScreen(@Nullable Screen guiScreen) {
        if (guiScreen == null && this.level == null) {
            guiScreen = new TitleScreen();
        } else if (guiScreen == null && this.player.isDeadOrDying()) {
            guiScreen = new DeathScreen(null, false);
        }
        if (guiScreen != null && NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(guiScreen)).isCanceled()) {
            return;
        }
        Screen old = this.screen;
        this.screen = guiScreen;
        if (guiScreen != null) {
            System.out.println("[screen] " + guiScreen.getClass().getSimpleName());
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else if (old != null) {
            System.out.println("[screen] none");
        }
    }

    public void joinWorld(MinecraftServer server, ServerPlayer serverPlayer) {
        this.singleplayerServer = server;
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(server, serverPlayer);
        this.level = new ClientLevel(this, serverPlayer.serverLevel());
        this.player = new LocalPlayer(this.level, this.connection, serverPlayer.getGameProfile());
        this.player.setId(serverPlayer.getId());
        this.level.addEntity(this.player);
        this.playerWasDead = false;
        updateClientLevel();
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(this.level));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        setScreen(null);
    }

    public void disconnect() {
        ClientLevel oldLevel = this.level;
        if (oldLevel == null && this.singleplayerServer == null) {
            return;
        }
        if (this.singleplayerServer != null) {
            this.singleplayerServer.stopServer();
        }
        if (oldLevel != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(oldLevel));
        }
        this.level = null;
        this.player = null;
        this.connection = null;
        this.serverPlayer = null;
        this.singleplayerServer = null;
        this.pause = false;
        setScreen(new TitleScreen());
    }

    // One client tick (after the server's), then one frame
    public void tick() {
        for (int i = tasks.size(); i > 0; i--) {
            tasks.poll().run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (this.screen != null) {
            this.screen.tick();
        }
        if (this.level != null) {
            updateClientLevel();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        this.pause = this.singleplayerServer != null && this.screen != null && this.screen.isPauseScreen();
        renderFrame();
    }

    // Brings the client's copies in step with the server: entities made through their type, same id, position, rotation and synched data
    private void updateClientLevel() {
        Set<Integer> present = new HashSet<>();
        for (Entity entity : this.serverPlayer.serverLevel().getAllEntities()) {
            if (entity instanceof ServerPlayer || entity.isRemoved()) {
                continue;
            }
            present.add(entity.getId());
            Entity copy = this.level.getEntity(entity.getId());
            if (copy == null) {
                copy = entity.getType().create(this.level);
                if (copy == null) {
                    continue;
                }
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.setPos(entity.getX(), entity.getY(), entity.getZ());
                this.level.addEntity(copy);
            }
            copyState(entity, copy);
        }
        for (Entity copy : this.level.getAllEntities()) {
            if (copy != this.player && !present.contains(copy.getId())) {
                copy.remove(Entity.RemovalReason.DISCARDED);
            }
        }
        copyState(this.serverPlayer, this.player);
        this.player.setGameMode(this.serverPlayer.gameMode.getGameModeForPlayer());
        syncHeldItem();
        // The server tells the client when its player dies and when it has respawned
        boolean dead = this.serverPlayer.isDeadOrDying();
        if (dead && !this.playerWasDead && !(this.screen instanceof DeathScreen)) {
            setScreen(new DeathScreen(null, false));
        } else if (!dead && this.playerWasDead && this.screen instanceof DeathScreen) {
            setScreen(null);
        }
        this.playerWasDead = dead;
    }

    private void syncHeldItem() {
        this.player.setItemInHand(InteractionHand.MAIN_HAND, this.serverPlayer.getMainHandItem().copy());
    }

    private static void copyState(Entity from, Entity to) {
        to.xOld = to.getX();
        to.zOld = to.getZ();
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.tickCount = from.tickCount;
        to.setCustomName(from.getCustomName());
        to.setCustomNameVisible(from.isCustomNameVisible());
        to.getEntityData().assignValues(from.getEntityData().getNonDefaultValues());
        if (from instanceof LivingEntity living && to instanceof LivingEntity copy) {
            copy.yBodyRot = living.yBodyRot;
            copy.yHeadRot = living.yHeadRot;
        }
    }

    // The level, the HUD layers when in a world, then the open screen; what the GUI drew is kept for the frame command
    private void renderFrame() {
        List<String> drawn = new ArrayList<>();
        this.gameRenderer.renderLevel(PARTIAL_TICK);
        if (this.level != null) {
            for (ResourceLocation layer : GUI_LAYERS) {
                GuiGraphics guiGraphics = new GuiGraphics(drawn);
                if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(guiGraphics, layer)).isCanceled()) {
                    NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(guiGraphics, layer));
                }
            }
        }
        Screen shown = this.screen;
        if (shown != null) {
            GuiGraphics guiGraphics = new GuiGraphics(drawn);
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(shown, guiGraphics, mouseX, mouseY, PARTIAL_TICK)).isCanceled()) {
                shown.render(guiGraphics, mouseX, mouseY, PARTIAL_TICK);
            }
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(shown, guiGraphics, mouseX, mouseY, PARTIAL_TICK));
        }
        this.lastFrame = drawn;
    }

    // The client typed commands: screen, click, key, frame, tooltip
    public boolean handleCommand(String[] words) {
        switch (words[0]) {
            case "screen" -> {
                switch (words.length > 1 ? words[1] : "") {
                    case "title" -> setScreen(new TitleScreen());
                    case "worlds" -> setScreen(new SelectWorldScreen(this.screen));
                    case "create" -> setScreen(new CreateWorldScreen(this.screen));
                    case "config" -> openConfigScreen();
                    default -> {
                        return false;
                    }
                }
            }
            case "click" -> click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "key" -> {
                if (words.length < 2 || !words[1].equals("esc")) {
                    return false;
                }
                if (this.screen != null) {
                    this.screen.keyPressed(256, 1, 0);
                } else if (this.level != null) {
                    pauseGame(false);
                }
            }
            case "frame" -> {
                this.lastFrame.forEach(System.out::println);
                this.gameRenderer.lastFrameLines().forEach(System.out::println);
            }
            case "tooltip" -> {
                if (this.player == null) {
                    return false;
                }
                showTooltip();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    // The mod's registered config screen, or NeoForge's plain one
    private void openConfigScreen() {
        ModContainer mod = ModList.get().getSortedMods().get(0);
        IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class).orElse(ConfigurationScreen::new);
        setScreen(factory.createScreen(mod, this.screen));
    }

    private void click(int x, int y) {
        this.mouseX = x;
        this.mouseY = y;
        Screen clicked = this.screen;
        if (clicked == null) {
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(clicked, x, y, 0)).isCanceled()) {
            clicked.mouseClicked(x, y, 0);
            NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(clicked, x, y, 0));
        }
    }

    private void showTooltip() {
        // The server sends inventory changes at once, so a stack given since the last tick is already in hand
        syncHeldItem();
        ItemStack stack = this.player.getMainHandItem();
        if (stack.isEmpty()) {
            System.out.println("[tooltip] nothing in hand");
            return;
        }
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, this.player, TooltipFlag.NORMAL);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this.player, lines));
        for (Component line : lines) {
            System.out.println("[tooltip] " + line.getString());
        }
    }
}
