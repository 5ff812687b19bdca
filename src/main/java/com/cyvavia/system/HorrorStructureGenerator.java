/*
 * Builds small block structures at random near a server player, with the cooldown, the chance and
 * the set of structure types all scaled by the player's horror phase. A periodic caller passes the
 * player to checkAndGenerateHorrorStructure, which checks two config flags, a per-player cooldown
 * and one random roll, then calls generateHorrorStructure. That method picks a type, samples up to
 * 30 nearby spots until one passes a clearance check, dispatches to the matching builder and
 * records the positions the builder returns. Two static maps keyed by player UUID hold the last
 * attempt time and the accumulated structure positions; cleanupPlayer clears both and
 * getPlayerStructures reads the second.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * All fields are static, so the Random and both maps are shared by every player this server
 * handles, and per-player data is kept apart only by the UUID key.
 */
public class HorrorStructureGenerator {
    /**
     * This one generator feeds every random decision in the class: the spawn roll, the type
     * choice, location sampling and per-block variation inside the builders.
     */
    private static final Random random = new Random();
    /**
     * Game time in ticks of the last successful roll per player. A missing entry reads as 0, so a
     * player's first check passes once the level's game time reaches the phase cooldown.
     */
    private static final Map<UUID, Long> lastStructureSpawnTime = new ConcurrentHashMap<>();
    /**
     * Positions recorded from every structure built for a player, accumulated across structures.
     * Inner sets come from ConcurrentHashMap.newKeySet and are removed only as a whole, by
     * cleanupPlayer.
     */
    private static final Map<UUID, Set<BlockPos>> playerStructures = new ConcurrentHashMap<>();
    
    /**
     * Проверка и генерация ужасающих структур
     */
    public static void checkAndGenerateHorrorStructure(ServerPlayer player) {
        // Both the structure toggle and the general horror toggle must be on. With either one off
        // nothing is read or written, so stored cooldown timestamps stay as they were.
        if (!Config.areHorrorStructuresEnabled() || !Config.isHorrorEnabled()) {
            return;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        // The cooldowns below are compared against this level tick counter, so a cooldown of 12000
        // means 12000 game ticks since the recorded attempt.
        long currentTime = player.level().getGameTime();
        UUID playerId = player.getUUID();
        
        // Проверяем кулдаун (в зависимости от фазы)
        long lastSpawn = lastStructureSpawnTime.getOrDefault(playerId, 0L);
        // Example: phase 2, last attempt at tick 10000, now tick 12500. The difference of 2500 is
        // below 3000, so the call returns without rolling.
        long timeSinceLastStructure = currentTime - lastSpawn;
        // Phases outside 0..3 fall back to the phase 0 values, and the chance switch below does
        // the same.
        long cooldown = switch (progress.getPhase()) {
            case 0 -> 12000L; // 10 минут
            case 1 -> 6000L;  // 5 минут
            case 2 -> 3000L;  // 2.5 минуты
            case 3 -> 1500L;  // 1.25 минуты
            default -> 12000L;
        };
        
        // The cooldown gate runs before the random roll, so no random number is drawn while a
        // player is cooling down.
        if (timeSinceLastStructure < cooldown) {
            return;
        }
        
        // Шанс спавна структуры (зависит от фазы)
        float spawnChance = switch (progress.getPhase()) {
            case 0 -> 0.002f; // 0.2%
            case 1 -> 0.005f; // 0.5%
            case 2 -> 0.008f; // 0.8%
            case 3 -> 0.015f; // 1.5%
            default -> 0.002f;
        };
        
        // Each call past the cooldown is one independent roll. At the phase 3 chance of 1.5% that
        // averages about one structure attempt per 67 such calls.
        if (random.nextFloat() < spawnChance) {
            generateHorrorStructure(player, progress);
            // The timestamp is written after generateHorrorStructure returns, whether or not it
            // found a location, so a roll that built nothing still restarts the cooldown.
            lastStructureSpawnTime.put(playerId, currentTime);
        }
    }
    
    /**
     * Генерация ужасающей структуры рядом с игроком
     */
    private static void generateHorrorStructure(ServerPlayer player, HorrorProgress.HorrorProgressData progress) {
        // The builders and height lookups take a ServerLevel, so the player's level is cast once
        // here and passed down.
        ServerLevel level = (ServerLevel) player.level();
        
        // Выбираем тип структуры в зависимости от фазы
        HorrorStructureType structureType = chooseStructureType(progress.getPhase());
        
        // Ищем подходящее место для структуры
        BlockPos structurePos = findStructureLocation(player, level, structureType);
        // A null position means all 30 sampled spots failed the clearance check. The method then
        // returns without building or recording anything.
        if (structurePos == null) {
            return;
        }
        
        // Генерируем структуру
        Set<BlockPos> structureBlocks = generateStructure(level, structurePos, structureType, progress.getPhase());
        
        // Запоминаем блоки структуры для отслеживания
        playerStructures.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet())
                       .addAll(structureBlocks);
    }
    
    /**
     * Выбор типа структуры в зависимости от фазы хоррора
     */
    private static HorrorStructureType chooseStructureType(int phase) {
        // The pool grows with phase. Phase 0 has two types. Phases 1 to 3 have eight, and the same
        // five types (cabin, hallway, upside-down house, campfire, village) appear in all three.
        // Any other phase gets only the bookshelf.
        HorrorStructureType[] availableTypes = switch (phase) {
            case 0 -> new HorrorStructureType[]{
                HorrorStructureType.FLOATING_BOOKSHELF,
                HorrorStructureType.STRANGE_PILLAR
            };
            case 1 -> new HorrorStructureType[]{
                HorrorStructureType.FLOATING_BOOKSHELF,
                HorrorStructureType.STRANGE_PILLAR,
                HorrorStructureType.CRYING_OBSIDIAN_SHRINE,
                HorrorStructureType.GLITCHED_CABIN,
                HorrorStructureType.INFINITE_HALLWAY,
                HorrorStructureType.UPSIDE_DOWN_HOUSE,
                HorrorStructureType.FROZEN_CAMPFIRE,
                HorrorStructureType.MIRRORED_VILLAGE
            };
            case 2 -> new HorrorStructureType[]{
                HorrorStructureType.CRYING_OBSIDIAN_SHRINE,
                HorrorStructureType.BLOOD_ALTAR,
                HorrorStructureType.CURSED_CIRCLE,
                HorrorStructureType.GLITCHED_CABIN,
                HorrorStructureType.INFINITE_HALLWAY,
                HorrorStructureType.UPSIDE_DOWN_HOUSE,
                HorrorStructureType.FROZEN_CAMPFIRE,
                HorrorStructureType.MIRRORED_VILLAGE
            };
            case 3 -> new HorrorStructureType[]{
                HorrorStructureType.BLOOD_ALTAR,
                HorrorStructureType.CURSED_CIRCLE,
                HorrorStructureType.VOID_PORTAL,
                HorrorStructureType.GLITCHED_CABIN,
                HorrorStructureType.INFINITE_HALLWAY,
                HorrorStructureType.UPSIDE_DOWN_HOUSE,
                HorrorStructureType.FROZEN_CAMPFIRE,
                HorrorStructureType.MIRRORED_VILLAGE
            };
            default -> new HorrorStructureType[]{HorrorStructureType.FLOATING_BOOKSHELF};
        };
        
        // С вероятностью 70% выбираем одну из исходных структур фазы
        if (phase >= 1 && random.nextFloat() < 0.7f) {
            // This branch runs only for phase 1 and above, and only when the roll is under 0.7.
            // Picks come from a three-type core list here; otherwise they come from the full pool,
            // which holds the core types again. Example for phase 1: FLOATING_BOOKSHELF has a
            // chance of 0.7/3 + 0.3/8 ≈ 0.27, while GLITCHED_CABIN has only 0.3/8 = 0.0375.
            HorrorStructureType[] originalTypes = switch (phase) {
                case 1 -> new HorrorStructureType[]{
                    HorrorStructureType.FLOATING_BOOKSHELF,
                    HorrorStructureType.STRANGE_PILLAR,
                    HorrorStructureType.CRYING_OBSIDIAN_SHRINE
                };
                case 2 -> new HorrorStructureType[]{
                    HorrorStructureType.CRYING_OBSIDIAN_SHRINE,
                    HorrorStructureType.BLOOD_ALTAR,
                    HorrorStructureType.CURSED_CIRCLE
                };
                case 3 -> new HorrorStructureType[]{
                    HorrorStructureType.BLOOD_ALTAR,
                    HorrorStructureType.CURSED_CIRCLE,
                    HorrorStructureType.VOID_PORTAL
                };
                // A phase above 3 also reaches this switch and reuses availableTypes, which is
                // then the single-bookshelf default, so the result is still the bookshelf.
                default -> availableTypes;
            };
            return originalTypes[random.nextInt(originalTypes.length)];
        }
        
        // Phase 0, a negative phase and the 30% case all end here, with a uniform pick over the
        // pool.
        return availableTypes[random.nextInt(availableTypes.length)];
    }
    
    /**
     * Поиск подходящего места для структуры
     */
    private static BlockPos findStructureLocation(ServerPlayer player, ServerLevel level, HorrorStructureType structureType) {
        // Tries up to 30 random points in a ring around the player and returns the first one that
        // isValidStructureLocation accepts, or null if none does.
        BlockPos playerPos = player.blockPosition();
        
        // Ищем место в радиусе 30-80 блоков от игрока
        for (int attempt = 0; attempt < 30; attempt++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            // Distance is uniform in [30, 80) blocks and the angle is uniform over a full turn.
            // Points are therefore not uniform by area: nearer parts of the ring get more samples
            // per block than farther ones.
            double distance = 30 + random.nextDouble() * 50; // 30-80 блоков
            
            // The int cast truncates toward zero rather than flooring. Example: player x of -10
            // with an offset of -45.7 gives -55.7, which casts to -55, whereas floor would give
            // -56.
            int x = (int) (playerPos.getX() + Math.cos(angle) * distance);
            int z = (int) (playerPos.getZ() + Math.sin(angle) * distance);
            
            // Разные типы структур требуют разной высоты
            int y = switch (structureType) {
                // Air-placed types are offset from the player's own Y, not from the terrain: the
                // bookshelf goes 5..14 above, the portal 10..24 and the upside-down house 3..7.
                // The hallway sits 5 below the WORLD_SURFACE heightmap value of the sampled
                // column, and every other type sits at that value.
                case FLOATING_BOOKSHELF -> playerPos.getY() + 5 + random.nextInt(10); // в небе
                case VOID_PORTAL -> playerPos.getY() + 10 + random.nextInt(15); // высоко в небе
                case INFINITE_HALLWAY -> level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 5; // под землей
                case UPSIDE_DOWN_HOUSE -> playerPos.getY() + 3 + random.nextInt(5); // в воздухе
                default -> level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z); // на поверхности
            };
            
            BlockPos checkPos = new BlockPos(x, y, z);
            
            // Each candidate gets one check. On failure the loop draws a fresh angle and distance
            // rather than adjusting this point.
            if (isValidStructureLocation(level, checkPos, structureType)) {
                return checkPos;
            }
        }
        
        return null;
    }
    
    /**
     * Проверка, подходит ли место для генерации структуры
     */
    private static boolean isValidStructureLocation(ServerLevel level, BlockPos pos, HorrorStructureType structureType) {
        // Clearance is tested in a box centred on pos horizontally, 2·checkRadius+1 wide, running
        // from pos.y up to pos.y+checkHeight. Example: the default radius 3 and height 3 test
        // 7·7·4 = 196 positions, while MIRRORED_VILLAGE tests 25·25·4 = 2500.
        int checkRadius = switch (structureType) {
            case GLITCHED_CABIN, UPSIDE_DOWN_HOUSE -> 5;
            case INFINITE_HALLWAY -> 8;
            case FROZEN_CAMPFIRE -> 6;
            case MIRRORED_VILLAGE -> 12;
            default -> 3;
        };
        
        int checkHeight = switch (structureType) {
            case GLITCHED_CABIN -> 6;
            case UPSIDE_DOWN_HOUSE -> 5;
            default -> 3;
        };
        
        for (int x = -checkRadius; x <= checkRadius; x++) {
            for (int z = -checkRadius; z <= checkRadius; z++) {
                for (int y = 0; y <= checkHeight; y++) {
                    BlockPos checkPos = pos.offset(x, y, z);
                    // A position fails only when its block is none of air, grass block, dirt,
                    // stone or water. Natural ground of those kinds counts as clear, and any other
                    // block, such as leaves, sand or logs, rejects the whole spot on the first
                    // hit.
                    if (!level.getBlockState(checkPos).isAir() && 
                        !level.getBlockState(checkPos).is(Blocks.GRASS_BLOCK) &&
                        !level.getBlockState(checkPos).is(Blocks.DIRT) &&
                        !level.getBlockState(checkPos).is(Blocks.STONE) &&
                        !level.getBlockState(checkPos).is(Blocks.WATER)) {
                        return false;
                    }
                }
            }
        }
        
        return true;
    }
    
    /**
     * Генерация конкретной структуры
     */
    private static Set<BlockPos> generateStructure(ServerLevel level, BlockPos center, HorrorStructureType structureType, int phase) {
        // Dispatches on the type and copies the builder's positions into a fresh set. Every enum
        // constant has its own branch here, so each type reaches a builder.
        Set<BlockPos> structureBlocks = new HashSet<>();
        
        switch (structureType) {
            case BLOOD_ALTAR -> {
                structureBlocks.addAll(generateBloodAltar(level, center, phase));
            }
            case CRYING_OBSIDIAN_SHRINE -> {
                structureBlocks.addAll(generateCryingObsidianShrine(level, center, phase));
            }
            case FLOATING_BOOKSHELF -> {
                structureBlocks.addAll(generateFloatingBookshelf(level, center, phase));
            }
            case STRANGE_PILLAR -> {
                structureBlocks.addAll(generateStrangePillar(level, center, phase));
            }
            case CURSED_CIRCLE -> {
                structureBlocks.addAll(generateCursedCircle(level, center, phase));
            }
            case VOID_PORTAL -> {
                structureBlocks.addAll(generateVoidPortal(level, center, phase));
            }
            case GLITCHED_CABIN -> {
                structureBlocks.addAll(generateGlitchedCabin(level, center, phase));
            }
            case INFINITE_HALLWAY -> {
                structureBlocks.addAll(generateInfiniteHallway(level, center, phase));
            }
            case UPSIDE_DOWN_HOUSE -> {
                structureBlocks.addAll(generateUpsideDownHouse(level, center, phase));
            }
            case FROZEN_CAMPFIRE -> {
                structureBlocks.addAll(generateFrozenCampfire(level, center, phase));
            }
            case MIRRORED_VILLAGE -> {
                structureBlocks.addAll(generateMirroredVillage(level, center, phase));
            }
        }
        
        return structureBlocks;
    }
    
    /**
     * Генерация алтаря крови
     */
    private static Set<BlockPos> generateBloodAltar(ServerLevel level, BlockPos center, int phase) {
        // Layout relative to center: a 5×5 blackstone floor one block below, the altar block at
        // center, and at each corner a blackstone pillar three high capped by a soul lantern.
        Set<BlockPos> blocks = new HashSet<>();
        
        // Платформа из чернокамня
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos pos = center.offset(x, -1, z);
                // Flag 3 on this and every other setBlock in the class both notifies neighbouring
                // blocks and sends the change to clients.
                level.setBlock(pos, Blocks.BLACKSTONE.defaultBlockState(), 3);
                blocks.add(pos);
            }
        }
        
        // Центральный алтарь
        BlockPos altarPos = center;
        level.setBlock(altarPos, Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
        blocks.add(altarPos);
        
        // Колонны по углам
        for (int x = -2; x <= 2; x += 4) {
            // This loop and the x loop both start at -2 and step by 4, so each visits only -2 and
            // 2, which gives the four corners (±2, ±2).
            for (int z = -2; z <= 2; z += 4) {
                for (int y = 0; y <= 2; y++) {
                    BlockPos pillarPos = center.offset(x, y, z);
                    level.setBlock(pillarPos, Blocks.BLACKSTONE.defaultBlockState(), 3);
                    blocks.add(pillarPos);
                }
                // Фонари душ наверху
                BlockPos lanternPos = center.offset(x, 3, z);
                level.setBlock(lanternPos, Blocks.SOUL_LANTERN.defaultBlockState(), 3);
                blocks.add(lanternPos);
            }
        }
        
        // В поздних фазах добавляем кровавые элементы
        if (phase >= 2) {
            // Кровавые дорожки (имитация красным камнем)
            for (int i = 0; i < 4; i++) {
                // Angles 0, π/2, π and 3π/2 at radius 1.5 truncate to offsets (1,0), (0,1), (-1,0)
                // and (0,-1). The tiny cosine and sine residues on the axes cast to 0, and ±1.5
                // casts to ±1, so the four redstone blocks sit right beside the altar at its own
                // level.
                double angle = i * Math.PI / 2;
                int x = (int) (Math.cos(angle) * 1.5);
                int z = (int) (Math.sin(angle) * 1.5);
                BlockPos bloodPos = center.offset(x, 0, z);
                level.setBlock(bloodPos, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
                blocks.add(bloodPos);
            }
        }
        
        return blocks;
    }
    
    /**
     * Генерация плачущего обсидианового святилища
     */
    private static Set<BlockPos> generateCryingObsidianShrine(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Центральный блок с плачущим обсидианом
        level.setBlock(center, Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        blocks.add(center);
        
        // Окружающие блоки
        for (int angle = 0; angle < 360; angle += 45) {
            // The eight 45° steps at radius 2 truncate to (2,0), (1,1), (0,2), (-1,1), (-2,0),
            // (-1,-1), (0,-2) and (1,-1). Each diagonal becomes 1 because 2·0.707 casts to 1,
            // giving a ring of eight distinct cells around the centre.
            double radians = Math.toRadians(angle);
            int x = (int) (Math.cos(radians) * 2);
            int z = (int) (Math.sin(radians) * 2);
            
            BlockPos ringPos = center.offset(x, 0, z);
            level.setBlock(ringPos, Blocks.OBSIDIAN.defaultBlockState(), 3);
            blocks.add(ringPos);
        }
        
        // Свечи по кругу
        for (int angle = 0; angle < 360; angle += 90) {
            // The candles use the four axis angles at radius 3, that is (±3,0) and (0,±3), one
            // block outside the ring's axis cells.
            double radians = Math.toRadians(angle);
            int x = (int) (Math.cos(radians) * 3);
            int z = (int) (Math.sin(radians) * 3);
            
            BlockPos candlePos = center.offset(x, 0, z);
            level.setBlock(candlePos, Blocks.BLACK_CANDLE.defaultBlockState(), 3);
            blocks.add(candlePos);
        }
        
        return blocks;
    }
    
    /**
     * Генерация парящей книжной полки
     */
    private static Set<BlockPos> generateFloatingBookshelf(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Несколько полок в воздухе
        int[][] positions = {
            {0, 0, 0}, {1, 1, 0}, {-1, 1, 0}, {0, 1, 1}, {0, 1, -1},
            {1, 2, 1}, {-1, 2, -1}, {0, 3, 0}
        };
        
        // Eight fixed offsets form a loose column from y 0 to y 3 around the centre, which for
        // this type lies 5 to 14 blocks above the player's height.
        for (int[] pos : positions) {
            BlockPos bookshelfPos = center.offset(pos[0], pos[1], pos[2]);
            level.setBlock(bookshelfPos, Blocks.BOOKSHELF.defaultBlockState(), 3);
            blocks.add(bookshelfPos);
        }
        
        // В поздних фазах добавляем зачарованный стол
        if (phase >= 1) {
            // From phase 1 on, the enchanting table goes directly above the top bookshelf at
            // (0,3,0).
            level.setBlock(center.above(4), Blocks.ENCHANTING_TABLE.defaultBlockState(), 3);
            blocks.add(center.above(4));
        }
        
        return blocks;
    }
    
    /**
     * Генерация странной колонны
     */
    private static Set<BlockPos> generateStrangePillar(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Высокая колонна
        int height = 5 + random.nextInt(5);
        // Height is 5..9. One block state is chosen for the whole column, so a pillar is either
        // all blackstone or all dark prismarine.
        BlockState pillarBlock = random.nextBoolean() ? 
            Blocks.BLACKSTONE.defaultBlockState() : 
            Blocks.DARK_PRISMARINE.defaultBlockState();
        
        for (int y = 0; y < height; y++) {
            BlockPos pillarPos = center.offset(0, y, 0);
            level.setBlock(pillarPos, pillarBlock, 3);
            blocks.add(pillarPos);
        }
        
        // Странный блок на вершине
        BlockPos topPos = center.above(height);
        // The end rod sits at y = height, just above the last column block at height-1. Example:
        // height 7 fills y 0..6 and puts the rod at 7, eight blocks in all.
        level.setBlock(topPos, Blocks.END_ROD.defaultBlockState(), 3);
        blocks.add(topPos);
        
        return blocks;
    }
    
    /**
     * Генерация проклятого круга
     */
    private static Set<BlockPos> generateCursedCircle(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Большой круг из песка души
        for (int angle = 0; angle < 360; angle += 15) {
            // The 24 steps of 15° at radius 4 truncate toward zero: 0° gives (4,0), and 15° gives
            // (3,1) because 3.86 and 1.04 both truncate. Neighbouring angles can share a cell, and
            // the ring lies on or inside the true circle. The HashSet keeps each cell once, while
            // setBlock simply writes it again.
            double radians = Math.toRadians(angle);
            int x = (int) (Math.cos(radians) * 4);
            int z = (int) (Math.sin(radians) * 4);
            
            BlockPos circlePos = center.offset(x, 0, z);
            level.setBlock(circlePos, Blocks.SOUL_SAND.defaultBlockState(), 3);
            blocks.add(circlePos);
        }
        
        // Внутренний круг
        for (int angle = 0; angle < 360; angle += 30) {
            // Axis angles give exactly (±2,0) and (0,±2). Every other angle has one component of
            // at least 1.73 before truncation and both below 2, so it lands on one of the eight
            // cells around the centre and never on the centre itself, where the skull goes.
            double radians = Math.toRadians(angle);
            int x = (int) (Math.cos(radians) * 2);
            int z = (int) (Math.sin(radians) * 2);
            
            BlockPos innerPos = center.offset(x, 0, z);
            level.setBlock(innerPos, Blocks.SOUL_SOIL.defaultBlockState(), 3);
            blocks.add(innerPos);
        }
        
        // Центр с черепом
        level.setBlock(center, Blocks.WITHER_SKELETON_SKULL.defaultBlockState(), 3);
        blocks.add(center);
        
        return blocks;
    }
    
    /**
     * Генерация портала в пустоту
     */
    private static Set<BlockPos> generateVoidPortal(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Рама портала
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 3; y++) {
                if (x == -1 || x == 1 || y == 0 || y == 3) {
                    BlockPos framePos = center.offset(x, y, 0);
                    level.setBlock(framePos, Blocks.END_STONE_BRICKS.defaultBlockState(), 3);
                    blocks.add(framePos);
                }
            }
        }
        
        // Центр портала - черный бетон
        for (int y = 1; y <= 2; y++) {
            BlockPos voidPos = center.offset(0, y, 0);
            level.setBlock(voidPos, Blocks.BLACK_CONCRETE.defaultBlockState(), 3);
            blocks.add(voidPos);
        }
        
        return blocks;
    }
    
    /**
     * Генерация избушки с глюками
     */
    private static Set<BlockPos> generateGlitchedCabin(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Основание 7x7
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Each foundation cell is rolled on its own: planks with chance 1/2, cobblestone
                // 1/4 and netherrack 1/4.
                BlockPos foundationPos = center.offset(x, -1, z);
                // Глюки в фундаменте
                BlockState foundationBlock = random.nextBoolean() ? 
                    Blocks.OAK_PLANKS.defaultBlockState() : 
                    random.nextBoolean() ? 
                        Blocks.COBBLESTONE.defaultBlockState() : 
                        Blocks.NETHERRACK.defaultBlockState();
                level.setBlock(foundationPos, foundationBlock, 3);
                blocks.add(foundationPos);
            }
        }
        
        // Стены с глюками (высота 4 блока)
        for (int y = 0; y <= 3; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    // Only the 24 perimeter cells of the 7×7 square are walls, over four rows y
                    // 0..3. The doorway cells at (0,-3) for y 0 and 1 are skipped and neither
                    // placed nor recorded. The four window cells at x ±3, z ±1, y 1 get a glass
                    // pane or blackstone at even odds and are recorded.
                    if (x == -3 || x == 3 || z == -3 || z == 3) {
                        BlockPos wallPos = center.offset(x, y, z);
                        // Не размещаем блоки в дверном проеме и окнах
                        if ((x == 0 && z == -3 && (y == 0 || y == 1)) ||
                            ((x == -3 || x == 3) && (z == -1 || z == 1) && y == 1)) {
                            // Дверь или окно
                            if (x == -3 || x == 3) {
                                // Окно в боковой стене
                                level.setBlock(wallPos, random.nextBoolean() ? 
                                    Blocks.GLASS_PANE.defaultBlockState() :
                                    Blocks.BLACKSTONE.defaultBlockState(), 3); // Глюк - должно быть стекло
                            } else {
                                // Дверной проем остается пустым
                                continue;
                            }
                        } else {
                            // Случайные блоки с глюками
                            BlockState wallBlock = switch (random.nextInt(4)) {
                                case 0 -> Blocks.OAK_LOG.defaultBlockState();
                                case 1 -> Blocks.DARK_OAK_LOG.defaultBlockState();
                                case 2 -> Blocks.CRIMSON_HYPHAE.defaultBlockState();
                                case 3 -> Blocks.BLACKSTONE.defaultBlockState();
                                default -> Blocks.OAK_LOG.defaultBlockState();
                            };
                            level.setBlock(wallPos, wallBlock, 3);
                        }
                        blocks.add(wallPos);
                    }
                }
            }
        }
        
        // Крыша (пирамидная)
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // roofHeight uses integer division: |x| of 0–1 gives y 6, 2–3 gives y 5 and 4
                // gives y 4, so the roof steps down toward the x edges. The diamond test |x|+|z| ≤
                // 6 trims the corners: (3,3) is kept at y 5, but (4,3) is dropped.
                int roofHeight = 6 - Math.abs(x) / 2;
                if (Math.abs(x) + Math.abs(z) <= 6) {
                    BlockPos roofPos = center.offset(x, roofHeight, z);
                    // Случайные блоки крыши
                    BlockState roofBlock = random.nextBoolean() ? 
                        Blocks.DARK_OAK_STAIRS.defaultBlockState() :
                        Blocks.BLACKSTONE_STAIRS.defaultBlockState();
                    level.setBlock(roofPos, roofBlock, 3);
                    blocks.add(roofPos);
                }
            }
        }
        
        // Интерьер
        level.setBlock(center, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        // The crafting table at center, this furnace and the chest are placed without being added
        // to blocks, so they are not tracked in playerStructures.
        level.setBlock(center.offset(2, 0, 0), Blocks.FURNACE.defaultBlockState(), 3);
        level.setBlock(center.offset(-2, 0, 0), Blocks.CHEST.defaultBlockState(), 3);
        
        // В поздних фазах добавляем больше глюков
        if (phase >= 2) {
            // Случайные "появляющиеся" блоки
            for (int i = 0; i < 5; i++) {
                // From phase 2 on, five obsidian blocks land at random within x and z -3..3 and y
                // 0..3. They can overwrite wall or interior blocks, and they are not recorded
                // either.
                int x = center.getX() + random.nextInt(7) - 3;
                int y = center.getY() + random.nextInt(4);
                int z = center.getZ() + random.nextInt(7) - 3;
                BlockPos glitchPos = new BlockPos(x, y, z);
                level.setBlock(glitchPos, Blocks.OBSIDIAN.defaultBlockState(), 3);
            }
        }
        
        return blocks;
    }
    
    /**
     * Генерация бесконечного коридора
     */
    private static Set<BlockPos> generateInfiniteHallway(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Входная рамка 3x3x3
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == -1 || x == 1 || y == 2) {
                        BlockPos framePos = center.offset(x, y, z);
                        level.setBlock(framePos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                        blocks.add(framePos);
                    } else {
                        // Проход сквозь рамку
                        level.setBlock(center.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
        
        // Коридор длиной 10 блоков
        for (int i = 1; i <= 10; i++) {
            // Пол
            for (int x = -1; x <= 1; x++) {
                // Slices i = 1..10 run along +z. Each gets a floor at y -1, walls at x ±2 and a
                // ceiling at y 3, then its interior is cleared, so the corridor inside is three
                // wide (x -1..1) and three high.
                BlockPos floorPos = center.offset(x, -1, i);
                level.setBlock(floorPos, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 3);
                blocks.add(floorPos);
            }
            
            // Стены
            for (int y = 0; y <= 2; y++) {
                BlockPos leftWall = center.offset(-2, y, i);
                BlockPos rightWall = center.offset(2, y, i);
                level.setBlock(leftWall, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                level.setBlock(rightWall, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                blocks.add(leftWall);
                blocks.add(rightWall);
            }
            
            // Потолок
            for (int x = -1; x <= 1; x++) {
                BlockPos ceilingPos = center.offset(x, 3, i);
                level.setBlock(ceilingPos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                blocks.add(ceilingPos);
            }
            
            // Пустой проход (рамку входа не трогаем)
            for (int x = -1; x <= 1; x++) {
                for (int y = 0; y <= 2; y++) {
                    BlockPos passagePos = center.offset(x, y, i);
                    // Cells already in blocks are kept. This matters only at i = 1, where the
                    // entrance frame's z 1 layer overlaps the corridor and its frame blocks would
                    // otherwise be cleared. For i ≥ 2 all nine cells become air.
                    if (!blocks.contains(passagePos)) {
                        level.setBlock(passagePos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
            
            // Источники света
            if (i % 3 == 0) {
                // Torches are set after the same slice's clearing step, so they survive it. At i =
                // 3, 6 and 9 they sit at x ±1, y 1 inside the passage and are not recorded.
                level.setBlock(center.offset(-1, 1, i), Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
                level.setBlock(center.offset(1, 1, i), Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
            }
        }
        
        // Конец коридора (глухая стена)
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                // z 11 is one past the last slice and closes the corridor with a 3×3 concrete
                // wall. The side walls, floor and ceiling stop at z 10.
                BlockPos endWall = center.offset(x, y, 11);
                level.setBlock(endWall, Blocks.BLACK_CONCRETE.defaultBlockState(), 3);
                blocks.add(endWall);
            }
        }
        
        return blocks;
    }
    
    /**
     * Генерация дома вверх ногами
     */
    private static Set<BlockPos> generateUpsideDownHouse(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Перевернутый дом 7x7, высота 5 блоков (перевернутый)
        // Основание (крыша сверху)
        for (int x = -3; x <= 3; x++) {
            // Layers from y 0 upward: a full 7×7 dark oak layer, three rows of perimeter walls,
            // then a full stone layer at y 4, forming a closed 7×7×5 box.
            for (int z = -3; z <= 3; z++) {
                BlockPos roofPos = center.offset(x, 0, z);
                level.setBlock(roofPos, Blocks.DARK_OAK_PLANKS.defaultBlockState(), 3);
                blocks.add(roofPos);
            }
        }
        
        // Стены
        for (int y = 1; y <= 3; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    if (x == -3 || x == 3 || z == -3 || z == 3) {
                        BlockPos wallPos = center.offset(x, y, z);
                        // Окна
                        if ((x == -3 || x == 3) && z == 0 && y == 2) {
                            // Windows are the two cells at x ±3, z 0, y 2, the middle of each side
                            // wall's middle row.
                            level.setBlock(wallPos, Blocks.GLASS_PANE.defaultBlockState(), 3);
                        } else {
                            level.setBlock(wallPos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                        }
                        blocks.add(wallPos);
                    }
                }
            }
        }
        
        // Потолок (пол дома, но перевернутый)
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos floorPos = center.offset(x, 4, z);
                level.setBlock(floorPos, Blocks.STONE.defaultBlockState(), 3);
                blocks.add(floorPos);
            }
        }
        
        // Интерьер (перевернутый)
        BlockPos tablePos = center.offset(0, 3, 0);
        level.setBlock(tablePos, Blocks.OAK_FENCE.defaultBlockState(), 3);
        blocks.add(tablePos);
        
        // Фонарь (не подвешенный)
        level.setBlock(center.offset(0, 1, 0), Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, false), 3);
        
        // Дверь в нижней части (сверху)
        BlockPos doorBottom = center.offset(0, 3, -3);
        // The lantern set just above at (0,1,0) is not recorded, unlike the fence at (0,3,0).
        BlockPos doorTop = center.offset(0, 2, -3);
        // The block named doorBottom, at y 3, gets the UPPER half, and doorTop, at y 2, gets the
        // LOWER half, so the door stands upside down. Both replace wall planks at z -3 whose
        // positions are already in blocks.
        level.setBlock(doorBottom, Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        level.setBlock(doorTop, Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 3);
        
        return blocks;
    }
    
    /**
     * Генерация замерзшего костра
     */
    private static Set<BlockPos> generateFrozenCampfire(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Круг из камней
        for (int angle = 0; angle < 360; angle += 30) {
            // Axis angles give (±2,0) and (0,±2). The other eight angles each have one component
            // of at least 1.73, which truncates to ±1, so they fall on the eight cells around the
            // centre or fewer, never on the centre. The whole ring is one block below the
            // campfire.
            double radians = Math.toRadians(angle);
            int x = (int) (Math.cos(radians) * 2);
            int z = (int) (Math.sin(radians) * 2);
            
            BlockPos stonePos = center.offset(x, -1, z);
            level.setBlock(stonePos, Blocks.COBBLESTONE.defaultBlockState(), 3);
            blocks.add(stonePos);
        }
        
        // Замерзший костер в центре
        BlockState campfireState = Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false);
        // The campfire is placed unlit, with LIT set to false, at centre level.
        level.setBlock(center, campfireState, 3);
        blocks.add(center);
        
        // Бревна вокруг
        BlockPos[] logPositions = {
            center.offset(3, 0, 0),
            center.offset(-3, 0, 0),
            center.offset(0, 0, 3),
            center.offset(0, 0, -3)
        };
        
        for (BlockPos logPos : logPositions) {
            // The logs stand at radius 3 on the four axes, level with the campfire.
            level.setBlock(logPos, Blocks.OAK_LOG.defaultBlockState(), 3);
            blocks.add(logPos);
        }
        
        // В поздних фазах добавляем ледяные элементы
        if (phase >= 2) {
            // Ледяные блоки по краям
            for (int i = 0; i < 4; i++) {
                double angle = i * Math.PI / 2;
                // As in the altar, the axis angles at radius 4 truncate to (4,0), (0,4), (-4,0)
                // and (0,-4), one block outside each log.
                int x = (int) (Math.cos(angle) * 4);
                int z = (int) (Math.sin(angle) * 4);
                BlockPos icePos = center.offset(x, 0, z);
                level.setBlock(icePos, Blocks.BLUE_ICE.defaultBlockState(), 3);
                blocks.add(icePos);
            }
        }
        
        // Мертвые растения вместо обычной травы
        for (int i = 0; i < 6; i++) {
            // Six tries at random columns within ±5 of the centre, each at that column's
            // WORLD_SURFACE height, which already counts the blocks just placed. A dead bush is
            // set only where the block below is a grass block, so between 0 and 6 positions are
            // recorded; repeated columns reduce the count further.
            int x = center.getX() + random.nextInt(11) - 5;
            int z = center.getZ() + random.nextInt(11) - 5;
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            BlockPos plantPos = new BlockPos(x, y, z);
            if (level.getBlockState(plantPos.below()).is(Blocks.GRASS_BLOCK)) {
                level.setBlock(plantPos, Blocks.DEAD_BUSH.defaultBlockState(), 3);
                blocks.add(plantPos);
            }
        }
        
        return blocks;
    }
    
    /**
     * Генерация зеркального поселка
     */
    private static Set<BlockPos> generateMirroredVillage(ServerLevel level, BlockPos center, int phase) {
        Set<BlockPos> blocks = new HashSet<>();
        
        // Зеркальные дома (один дом отражен от другого)
        generateMirroredHouse(level, center.offset(-8, 0, 0), blocks, true);
        generateMirroredHouse(level, center.offset(8, 0, 0), blocks, false);
        
        // Зеркальный колодец
        generateMirroredWell(level, center, blocks);
        
        // Зеркальная дорожка
        for (int x = -10; x <= 10; x++) {
            // The path is laid after the houses and well. Along z 0 and 1 it replaces those
            // houses' foundation cells at x -10..-8 and 8..10 with gravel; those positions are
            // already in the set.
            BlockPos pathPos = center.offset(x, -1, 0);
            level.setBlock(pathPos, Blocks.GRAVEL.defaultBlockState(), 3);
            blocks.add(pathPos);
            
            pathPos = center.offset(x, -1, 1);
            level.setBlock(pathPos, Blocks.GRAVEL.defaultBlockState(), 3);
            blocks.add(pathPos);
        }
        
        // В поздних фазах добавляем странные элементы
        if (phase >= 2) {
            // Зеркальные фонари
            level.setBlock(center.offset(-5, 1, 0), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
            // This lantern and the one at x -5 stand at y 1, two blocks above the gravel row.
            // Neither is added to blocks.
            level.setBlock(center.offset(5, 1, 0), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        }
        
        return blocks;
    }
    
    /**
     * Генерация одного зеркального дома
     */
    private static void generateMirroredHouse(ServerLevel level, BlockPos corner, Set<BlockPos> blocks, boolean leftSide) {
        // Основание 5x5
        for (int x = 0; x <= 4; x++) {
            // leftSide flips the sign of every local x, so both houses share one layout, with
            // local x 0 on the side nearest the village centre and x 4 on the side farthest from
            // it.
            for (int z = 0; z <= 4; z++) {
                BlockPos foundationPos = corner.offset(leftSide ? -x : x, -1, z);
                level.setBlock(foundationPos, Blocks.COBBLESTONE.defaultBlockState(), 3);
                blocks.add(foundationPos);
            }
        }
        
        // Стены высотой 4 блока
        for (int y = 0; y <= 3; y++) {
            for (int x = 0; x <= 4; x++) {
                for (int z = 0; z <= 4; z++) {
                    if (x == 0 || x == 4 || z == 0 || z == 4) {
                        BlockPos wallPos = corner.offset(leftSide ? -x : x, y, z);
                        
                        // Дверь и окно в зависимости от стороны
                        if ((leftSide && x == 4) || (!leftSide && x == 0)) {
                            // The door wall is local x 4 for the left house and local x 0 for the
                            // right one, which is x -12 and x 8 from the village centre, at local
                            // z 2. y 0 gets the LOWER half and y 1 the UPPER half, with the hinge
                            // LEFT or RIGHT depending on the side.
                            if (z == 2 && (y == 0 || y == 1)) {
                                // Дверь
                                if (y == 0) {
                                    level.setBlock(wallPos, Blocks.OAK_DOOR.defaultBlockState()
                                        .setValue(DoorBlock.HINGE, leftSide ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT)
                                        .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 3);
                                } else {
                                    level.setBlock(wallPos, Blocks.OAK_DOOR.defaultBlockState()
                                        .setValue(DoorBlock.HINGE, leftSide ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT)
                                        .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
                                }
                                blocks.add(wallPos);
                                // continue skips the window and plank branch so the door cell is
                                // not overwritten in the same pass; its position was already
                                // added.
                                continue;
                            }
                        }
                        
                        // Only the wall opposite the door reaches a window here, at local z 2, y
                        // 1. On the door wall that cell has already taken the upper door half and
                        // continued.
                        if ((x == 0 || x == 4) && z == 2 && y == 1) {
                            // Окно
                            level.setBlock(wallPos, Blocks.GLASS_PANE.defaultBlockState(), 3);
                        } else {
                            // Обычный блок стены
                            level.setBlock(wallPos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                        }
                        blocks.add(wallPos);
                    }
                }
            }
        }
        
        // Крыша
        for (int x = -1; x <= 5; x++) {
            for (int z = -1; z <= 5; z++) {
                // The slab roof spans local -1..5 on both axes, giving a one-block overhang on
                // every side. It sits at y 4, directly on the four-high walls at y 0..3.
                BlockPos roofPos = corner.offset(leftSide ? -x : x, 4, z);
                level.setBlock(roofPos, Blocks.OAK_SLAB.defaultBlockState(), 3);
                blocks.add(roofPos);
            }
        }
    }
    
    /**
     * Генерация зеркального колодца
     */
    private static void generateMirroredWell(ServerLevel level, BlockPos center, Set<BlockPos> blocks) {
        // Основание колодца
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // A ring of the eight cells around the centre at y 0. The water set at the centre
                // afterwards, the posts and the crossbar are placed but not recorded.
                if (x == -1 || x == 1 || z == -1 || z == 1) {
                    BlockPos wellPos = center.offset(x, 0, z);
                    level.setBlock(wellPos, Blocks.COBBLESTONE.defaultBlockState(), 3);
                    blocks.add(wellPos);
                }
            }
        }
        
        // Вода в центре
        level.setBlock(center, Blocks.WATER.defaultBlockState(), 3);
        
        // Стойка
        level.setBlock(center.offset(-1, 1, -1), Blocks.OAK_FENCE.defaultBlockState(), 3);
        // Posts stand only on two diagonal corners, (-1,-1) and (1,1), at y 1. The crossbar planks
        // at (0,2,0) and (0,3,0) are stacked directly above the water.
        level.setBlock(center.offset(1, 1, 1), Blocks.OAK_FENCE.defaultBlockState(), 3);
        
        // Перекладина
        for (int y = 2; y <= 3; y++) {
            level.setBlock(center.offset(0, y, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
    }
    
    /**
     * Очистка данных о структурах игрока
     */
    public static void cleanupPlayer(UUID playerId) {
        // Removes both entries. Afterwards the player's next check reads lastSpawn as 0 and
        // getPlayerStructures returns an empty set, while the placed blocks stay in the world.
        lastStructureSpawnTime.remove(playerId);
        playerStructures.remove(playerId);
    }
    
    /**
     * Получение блоков структур игрока
     */
    public static Set<BlockPos> getPlayerStructures(UUID playerId) {
        // Returns the live stored set, which later structures keep adding to, or the immutable
        // Collections.emptySet() when the player has none. Callers get no copy.
        return playerStructures.getOrDefault(playerId, Collections.emptySet());
    }
    
    /**
     * Типы ужасающих структур
     */
    private enum HorrorStructureType {
        /**
         * A new constant is reachable only once it is listed in chooseStructureType's arrays, and
         * it gets blocks only from a branch in generateStructure. For types they do not list,
         * findStructureLocation and isValidStructureLocation fall back to surface height, radius 3
         * and height 3.
         */
        BLOOD_ALTAR,
        CRYING_OBSIDIAN_SHRINE,
        FLOATING_BOOKSHELF,
        STRANGE_PILLAR,
        CURSED_CIRCLE,
        VOID_PORTAL,
        GLITCHED_CABIN,
        INFINITE_HALLWAY,
        UPSIDE_DOWN_HOUSE,
        FROZEN_CAMPFIRE,
        MIRRORED_VILLAGE
    }
}
