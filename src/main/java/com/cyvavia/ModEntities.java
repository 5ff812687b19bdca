package com.cyvavia;

import com.cyvavia.entity.DoppelgangerEntity;
import com.cyvavia.entity.FakePlayerEntity;
import com.cyvavia.entity.FlatOneEntity;
import com.cyvavia.entity.JournalPageEntity;
import com.cyvavia.entity.NPCMimicEntity;
import com.cyvavia.entity.RedEyesEntity;
import com.cyvavia.entity.WatcherEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE,
            cyvavia.MODID);

    public static final DeferredHolder<EntityType<?>, EntityType<WatcherEntity>> WATCHER = ENTITY_TYPES.register("watcher",
            () -> EntityType.Builder.of(WatcherEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).build("watcher"));

    public static final DeferredHolder<EntityType<?>, EntityType<NPCMimicEntity>> NPC_MIMIC = ENTITY_TYPES.register("npc_mimic",
            () -> EntityType.Builder.of(NPCMimicEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("npc_mimic"));

    public static final DeferredHolder<EntityType<?>, EntityType<RedEyesEntity>> RED_EYES = ENTITY_TYPES.register("red_eyes",
            () -> EntityType.Builder.of(RedEyesEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).build("red_eyes"));

    public static final DeferredHolder<EntityType<?>, EntityType<DoppelgangerEntity>> DOPPELGANGER = ENTITY_TYPES.register("doppelganger",
            () -> EntityType.Builder.of(DoppelgangerEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).build("doppelganger"));

    public static final DeferredHolder<EntityType<?>, EntityType<FakePlayerEntity>> FAKE_PLAYER = ENTITY_TYPES.register("fake_player",
            () -> EntityType.Builder.of(FakePlayerEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).build("fake_player"));

    public static final DeferredHolder<EntityType<?>, EntityType<FlatOneEntity>> FLAT_ONE = ENTITY_TYPES.register("flat_one",
            () -> EntityType.Builder.of(FlatOneEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("flat_one"));

    public static final DeferredHolder<EntityType<?>, EntityType<JournalPageEntity>> JOURNAL_PAGE = ENTITY_TYPES.register("journal_page",
            () -> EntityType.Builder.<JournalPageEntity>of(JournalPageEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("journal_page"));

    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
