// Stand-in for Minecraft's Blocks: the vanilla blocks used here, registered with their minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission()));

    // Full, solid blocks
    public static final Block STONE = solid("stone");
    public static final Block GRANITE = solid("granite");
    public static final Block DIORITE = solid("diorite");
    public static final Block ANDESITE = solid("andesite");
    public static final Block DEEPSLATE = solid("deepslate");
    public static final Block TUFF = solid("tuff");
    public static final Block BEDROCK = solid("bedrock");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block DIRT = solid("dirt");
    public static final Block COARSE_DIRT = solid("coarse_dirt");
    public static final Block PODZOL = solid("podzol");
    public static final Block MYCELIUM = solid("mycelium");
    public static final Block SAND = solid("sand");
    public static final Block GRAVEL = solid("gravel");
    public static final Block COBBLESTONE = solid("cobblestone");
    public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone");
    public static final Block STONE_BRICKS = solid("stone_bricks");
    public static final Block MOSSY_STONE_BRICKS = solid("mossy_stone_bricks");
    public static final Block CRACKED_STONE_BRICKS = solid("cracked_stone_bricks");
    public static final Block DEEPSLATE_BRICKS = solid("deepslate_bricks");
    public static final Block POLISHED_DEEPSLATE = solid("polished_deepslate");
    public static final Block BLACKSTONE = solid("blackstone");
    public static final Block POLISHED_BLACKSTONE = solid("polished_blackstone");
    public static final Block END_STONE_BRICKS = solid("end_stone_bricks");
    public static final Block DARK_PRISMARINE = solid("dark_prismarine");
    public static final Block NETHERRACK = solid("netherrack");
    public static final Block SOUL_SAND = solid("soul_sand");
    public static final Block SOUL_SOIL = solid("soul_soil");
    public static final Block OBSIDIAN = solid("obsidian");
    public static final Block BLUE_ICE = solid("blue_ice");
    public static final Block BLACK_CONCRETE = solid("black_concrete");
    public static final Block REDSTONE_BLOCK = solid("redstone_block");
    public static final Block OAK_PLANKS = solid("oak_planks");
    public static final Block SPRUCE_PLANKS = solid("spruce_planks");
    public static final Block BIRCH_PLANKS = solid("birch_planks");
    public static final Block DARK_OAK_PLANKS = solid("dark_oak_planks");
    public static final Block OAK_LOG = solid("oak_log");
    public static final Block DARK_OAK_LOG = solid("dark_oak_log");
    public static final Block STRIPPED_OAK_LOG = solid("stripped_oak_log");
    public static final Block STRIPPED_SPRUCE_LOG = solid("stripped_spruce_log");
    public static final Block STRIPPED_BIRCH_LOG = solid("stripped_birch_log");
    public static final Block STRIPPED_JUNGLE_LOG = solid("stripped_jungle_log");
    public static final Block STRIPPED_ACACIA_LOG = solid("stripped_acacia_log");
    public static final Block STRIPPED_DARK_OAK_LOG = solid("stripped_dark_oak_log");
    public static final Block CRIMSON_STEM = solid("crimson_stem");
    public static final Block CRIMSON_HYPHAE = solid("crimson_hyphae");
    public static final Block BOOKSHELF = solid("bookshelf");
    public static final Block CRAFTING_TABLE = solid("crafting_table");
    public static final Block FURNACE = solid("furnace");
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().lightLevel(state -> 10)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().lightLevel(state -> 15)));
    public static final Block BLACK_STAINED_GLASS = register("black_stained_glass", new Block(Properties.of().noOcclusion()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().noOcclusion()));

    // Blocks whose shape is not a full cube
    public static final Block OAK_SLAB = partial("oak_slab");
    public static final Block DARK_OAK_STAIRS = partial("dark_oak_stairs");
    public static final Block BLACKSTONE_STAIRS = partial("blackstone_stairs");
    public static final Block OAK_FENCE = partial("oak_fence");
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(Properties.of().partialShape().lightLevel(state -> 7)));
    public static final Block GLASS_PANE = register("glass_pane", new Block(Properties.of().partialShape().noOcclusion()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().partialShape().noOcclusion()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(Properties.of().partialShape().noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().partialShape().noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().partialShape()));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Block(Properties.of().partialShape().forceSolidOff()));
    public static final Block BLACK_CANDLE = register("black_candle", new Block(Properties.of().partialShape().noOcclusion().forceSolidOff()));
    public static final Block LANTERN = register("lantern", new LanternBlock(Properties.of().partialShape().noOcclusion().forceSolidOn().lightLevel(state -> 15)));
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(Properties.of().partialShape().noOcclusion().forceSolidOn().lightLevel(state -> 10)));
    public static final Block END_ROD = register("end_rod", new Block(Properties.of().partialShape().noOcclusion().forceSolidOff().lightLevel(state -> 14)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Properties.of().partialShape().noOcclusion()
            .lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0)));

    // Torches and other blocks one walks through
    public static final Block TORCH = register("torch", new TorchBlock(Properties.of().noCollission().lightLevel(state -> 14)));
    public static final Block WALL_TORCH = register("wall_torch", new WallTorchBlock(Properties.of().noCollission().lightLevel(state -> 14)));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(Properties.of().noCollission().lightLevel(state -> 7)));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new RedstoneWallTorchBlock(Properties.of().noCollission().lightLevel(state -> 7)));
    public static final Block OAK_BUTTON = register("oak_button", new ButtonBlock(Properties.of().noCollission()));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().forceSolidOn()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().noCollission().lightLevel(state -> 15)));
    public static final Block SHORT_GRASS = plant("short_grass");
    public static final Block TALL_GRASS = plant("tall_grass");
    public static final Block DEAD_BUSH = plant("dead_bush");
    public static final Block DANDELION = plant("dandelion");
    public static final Block POPPY = plant("poppy");
    public static final Block BLUE_ORCHID = plant("blue_orchid");
    public static final Block ALLIUM = plant("allium");
    public static final Block AZURE_BLUET = plant("azure_bluet");
    public static final Block RED_TULIP = plant("red_tulip");
    public static final Block ORANGE_TULIP = plant("orange_tulip");
    public static final Block WHITE_TULIP = plant("white_tulip");
    public static final Block PINK_TULIP = plant("pink_tulip");
    public static final Block OXEYE_DAISY = plant("oxeye_daisy");
    public static final Block CORNFLOWER = plant("cornflower");
    public static final Block LILY_OF_THE_VALLEY = plant("lily_of_the_valley");
    public static final Block WITHER_ROSE = plant("wither_rose");
    public static final Block SUNFLOWER = plant("sunflower");
    public static final Block LILAC = plant("lilac");
    public static final Block ROSE_BUSH = plant("rose_bush");
    public static final Block PEONY = plant("peony");
    public static final Block WHEAT = plant("wheat");
    public static final Block CARROTS = plant("carrots");
    public static final Block POTATOES = plant("potatoes");
    public static final Block BEETROOTS = plant("beetroots");
    public static final Block PUMPKIN_STEM = plant("pumpkin_stem");
    public static final Block MELON_STEM = plant("melon_stem");

    private static Block solid(String id) {
        return register(id, new Block(Properties.of()));
    }

    private static Block partial(String id) {
        return register(id, new Block(Properties.of().partialShape()));
    }

    private static Block plant(String id) {
        return register(id, new Block(Properties.of().noCollission()));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
