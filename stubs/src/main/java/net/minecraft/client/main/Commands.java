// Stand-in for the player's and the game's input: the typed commands of the stand-in host, one a line.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.PlaceCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

public class Commands {
    private final Minecraft minecraft;
    private MinecraftServer server;
    private ServerPlayer player;

    public Commands(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void run(BufferedReader input) throws IOException {
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("exit")) {
                break;
            }
            try {
                if (!execute(words) && !minecraft.handleCommand(words)) {
                    System.out.println("[error] unknown command: " + line.trim());
                }
            } catch (RuntimeException e) {
                System.out.println("[error] " + line.trim() + ": " + e);
                e.printStackTrace();
            }
        }
        if (server != null) {
            minecraft.disconnect();
        }
    }

    private boolean execute(String[] w) {
        leaveIfGone();
        switch (w[0]) {
            case "play" -> play(w.length > 1 ? w[1] : "world");
            case "quit" -> {
                minecraft.disconnect();
                leaveIfGone();
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    tick();
                }
            }
            default -> {
                if (player == null) {
                    return false;
                }
                return executeInWorld(w);
            }
        }
        return true;
    }

    private void play(String worldName) {
        if (server != null) {
            minecraft.disconnect();
        }
        server = new MinecraftServer(FMLPaths.GAMEDIR.get(), worldName);
        player = server.login(minecraft.getUser().getName());
        minecraft.joinWorld(server, player);
        System.out.println("[world] joined " + worldName);
    }

    // The player was kicked, or the game left the world by itself (ClientLevel.disconnect()).
    private void leaveIfGone() {
        if (server != null && (!server.isRunning() || player.hasDisconnected())) {
            minecraft.disconnect();
            server = null;
            player = null;
        }
    }

    private void tick() {
        leaveIfGone();
        if (server != null && !minecraft.isPaused()) {
            server.tick();
        }
        ConfigTracker.checkForChanges();
        minecraft.tick();
    }

    private boolean executeInWorld(String[] w) {
        ServerLevel level = player.serverLevel();
        switch (w[0]) {
            case "tp" -> player.teleportTo(level, d(w[1]), d(w[2]), d(w[3]), player.getYRot(), player.getXRot());
            case "look" -> {
                player.setYRot(Float.parseFloat(w[1]));
                player.setXRot(Float.parseFloat(w[2]));
                player.setYHeadRot(player.getYRot());
            }
            case "time" -> level.setDayTime(Long.parseLong(w[2]));
            case "gamemode" -> player.setGameMode(GameType.byName(w[1]));
            case "difficulty" -> server.setDifficulty(Difficulty.byName(w[1]), true);
            case "setblock" -> level.setBlock(pos(w, 1), BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[4])).defaultBlockState(), 3);
            case "block" -> System.out.println("[block] " + String.join(" ", Arrays.copyOfRange(w, 1, 4)) + " " + level.getBlockState(pos(w, 1)));
            case "summon" -> {
                Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1])).create(level);
                entity.moveTo(w.length > 4 ? d(w[2]) : player.getX(), w.length > 4 ? d(w[3]) : player.getY(),
                        w.length > 4 ? d(w[4]) : player.getZ(), 0.0F, 0.0F);
                level.addFreshEntity(entity);
            }
            case "place" -> {
                BlockPos at = w.length > 5 ? pos(w, 3) : player.blockPosition();
                boolean placed = PlaceCommand.placeFeature(level, ResourceLocation.parse(w[2]), at);
                System.out.println("[place] " + w[2] + (placed ? " placed at " : " failed at ") + at.getX() + " " + at.getY() + " " + at.getZ());
            }
            case "give" -> {
                ItemStack stack = item(String.join(" ", Arrays.copyOfRange(w, 1, w.length)));
                player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                System.out.println("[give] " + stack);
            }
            case "use" -> {
                ItemStack stack = player.getMainHandItem();
                if (!stack.isEmpty() && !player.getCooldowns().isOnCooldown(stack.getItem())) {
                    InteractionResultHolder<ItemStack> result = stack.use(level, player, InteractionHand.MAIN_HAND);
                    player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
                    System.out.println("[use] " + result.getResult() + " " + result.getObject());
                } else {
                    System.out.println("[use] nothing to use");
                }
            }
            case "say" -> {
                String text = String.join(" ", Arrays.copyOfRange(w, 1, w.length));
                ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.literal(text)));
                if (!event.isCanceled()) {
                    System.out.println("[chat] <" + player.getName().getString() + "> " + event.getMessage().getString());
                }
            }
            case "sleep" -> System.out.println("[sleep] " + player.startSleepInBed(pos(w, 1)).map(Enum::name, unit -> "sleeping"));
            case "wake" -> player.stopSleepInBed(false, true);
            case "attack" -> attack();
            case "die" -> player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
            case "status" -> status();
            case "entities" -> entities();
            default -> {
                return false;
            }
        }
        return true;
    }

    // Hits the first entity on the player's line of sight, up to 5 blocks away.
    private void attack() {
        player.swing(InteractionHand.MAIN_HAND);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        for (double reach = 0.0; reach <= 5.0; reach += 0.1) {
            Vec3 point = eye.add(look.scale(reach));
            for (Entity entity : player.serverLevel().getAllEntities()) {
                if (entity != player && entity.getBoundingBox().contains(point.x, point.y, point.z)) {
                    boolean hurt = entity.hurt(player.damageSources().playerAttack(player), 1.0F);
                    System.out.println("[attack] " + entity.getType() + (hurt ? " hurt" : " unharmed"));
                    return;
                }
            }
        }
        System.out.println("[attack] nothing");
    }

    private void status() {
        System.out.printf("[status] %s at %.1f %.1f %.1f mode %s health %.1f/%.1f effects %s%n", player.getName().getString(),
                player.getX(), player.getY(), player.getZ(), player.gameMode.getGameModeForPlayer().getName(),
                player.getHealth(), player.getMaxHealth(), player.getActiveEffects());
        System.out.printf("[status] time %d day %d difficulty %s%n", player.level().getGameTime(), player.level().getDayTime(),
                player.level().getDifficulty().getKey());
        CompoundTag attachments = player.serializeAttachments(null);
        for (String id : attachments.getAllKeys()) {
            System.out.println("[status] " + id + " " + attachments.get(id));
        }
    }

    private void entities() {
        for (Entity entity : player.serverLevel().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(128.0))) {
            if (entity == player) {
                continue;
            }
            EntityType<?> type = entity.getType();
            String health = entity instanceof LivingEntity living ? String.format(" health %.1f/%.1f", living.getHealth(), living.getMaxHealth()) : "";
            System.out.printf("[entity] %s %s %.2fx%.2f at %.1f %.1f %.1f%s facing %.1f %.1f%n", type, entity.getClass().getSimpleName(),
                    entity.getBbWidth(), entity.getBbHeight(), entity.getX(), entity.getY(), entity.getZ(), health,
                    entity.getYRot(), entity.getXRot());
        }
    }

    // An item argument as /give reads it: id[custom_data={...}] count, the components and the count optional.
    private static ItemStack item(String argument) {
        int open = argument.indexOf('[');
        int close = argument.lastIndexOf(']');
        String id = open < 0 ? argument.split(" ")[0] : argument.substring(0, open);
        String count = (open < 0 ? argument.substring(id.length()) : argument.substring(close + 1)).trim();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        ItemStack stack = new ItemStack(item, Math.min(count.isEmpty() ? 1 : Integer.parseInt(count), item.getDefaultMaxStackSize()));
        if (open >= 0) {
            String components = argument.substring(open + 1, close);
            if (!components.startsWith("custom_data=")) {
                throw new IllegalArgumentException("Unknown item component: " + components);
            }
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(TagParser.parseTag(components.substring("custom_data=".length()))));
        }
        return stack;
    }

    private static double d(String word) {
        return Double.parseDouble(word);
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
