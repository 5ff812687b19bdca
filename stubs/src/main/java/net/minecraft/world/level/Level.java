// Stand-in for Minecraft's Level: blocks over the flat world, light, time, entities and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final PrimaryLevelData levelData;
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean isClientSide, PrimaryLevelData levelData) {
        this.isClientSide = isClientSide;
        this.levelData = levelData;
    }

    public abstract List<? extends Player> players();

    public abstract MinecraftServer getServer();

    public abstract void onEntityRemoved(Entity entity);

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public Difficulty getDifficulty() {
        return levelData.getDifficulty();
    }

    public PrimaryLevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public long getDayTime() {
        return levelData.getDayTime();
    }

    public boolean isDay() {
        long time = getDayTime() % 24000L;
        return time < 12542L || time > 23459L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    public int getHeight() {
        return HEIGHT;
    }

    // The flat world: bedrock, stone up to 59, dirt to 62, grass at 63, a 5x5 pool of water near spawn.
    private static BlockState generated(BlockPos pos) {
        int y = pos.getY();
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        } else if (y > MIN_Y && y <= 59) {
            return Blocks.STONE.defaultBlockState();
        } else if (y > 59 && y <= 62) {
            return Blocks.DIRT.defaultBlockState();
        } else if (y == 63) {
            boolean pool = pos.getX() >= 8 && pos.getX() < 13 && pos.getZ() >= 8 && pos.getZ() < 13;
            return pool ? Blocks.WATER.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = changedBlocks.get(pos);
        return state != null ? state : generated(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() >= MIN_Y + HEIGHT) {
            return false;
        }
        BlockPos key = pos.immutable();
        changedBlocks.put(key, state);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(key, state);
        if (blockEntity != null) {
            blockEntities.putIfAbsent(key, blockEntity);
        } else {
            blockEntities.remove(key);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = 63;
        for (BlockPos pos : changedBlocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) {
                top = Math.max(top, pos.getY());
            }
        }
        for (int y = top; y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    // Sky light is 15 under open sky; block light falls by one a block from each light-emitting block.
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return canSeeSky(pos) ? 15 : 0;
        }
        int light = getBlockState(pos).getLightEmission();
        for (Map.Entry<BlockPos, BlockState> entry : changedBlocks.entrySet()) {
            int emission = entry.getValue().getLightEmission();
            if (emission > light) {
                BlockPos source = entry.getKey();
                int distance = Math.abs(source.getX() - pos.getX()) + Math.abs(source.getY() - pos.getY()) + Math.abs(source.getZ() - pos.getZ());
                light = Math.max(light, emission - distance);
            }
        }
        return light;
    }

    public int getSkyDarken() {
        return isDay() ? 0 : 11;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - getSkyDarken(), getBrightness(LightLayer.BLOCK, pos));
    }

    // Steps along the ray a tenth of a block at a time and stops at the first solid block.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = from.distanceTo(to);
        for (double travelled = 0.0; travelled <= length; travelled += 0.1) {
            Vec3 point = from.add(to.subtract(from).scale(length == 0.0 ? 0.0 : travelled / length));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (getBlockState(pos).isSolid()) {
                return new BlockHitResult(point, HitResult.Type.BLOCK, pos);
            }
        }
        return new BlockHitResult(to, HitResult.Type.MISS, BlockPos.containing(to.x, to.y, to.z));
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.printf("[sound] %s %.2f %.2f at %.1f %.1f %.1f%n", sound.getLocation(), volume, pitch, x, y, z);
    }

    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getId(), entity);
        System.out.printf("[entity+] %s at %.1f %.1f %.1f%n", entity.getType(), entity.getX(), entity.getY(), entity.getZ());
        return true;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area) {
        return getEntitiesOfClass(entityClass, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entityClass.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T typed = entityClass.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        Player nearest = null;
        double best = maxDistance < 0.0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            double distance = player.distanceToSqr(entity);
            if (!player.isSpectator() && player.isAlive() && distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }
}
