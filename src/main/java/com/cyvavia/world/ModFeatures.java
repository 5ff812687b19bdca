/*
 * Registers the mod's eleven world-generation features in the game's feature registry under the
 * "cyvavia" namespace, all through one shared DeferredRegister. Each public field pairs a registry
 * name with a supplier that builds the feature with NoneFeatureConfiguration.CODEC, so no feature
 * object is created when the class loads. register(IEventBus) must be called with the mod event
 * bus; the suppliers run only when that registry event fires, and each holder resolves to its
 * feature only after that.
 */
package com.cyvavia.world;

import com.cyvavia.world.features.BloodAltarFeature;
import com.cyvavia.world.features.CryingObsidianShrineFeature;
import com.cyvavia.world.features.CursedCircleFeature;
import com.cyvavia.world.features.FloatingBookshelfFeature;
import com.cyvavia.world.features.FrozenCampfireFeature;
import com.cyvavia.world.features.GlitchedCabinFeature;
import com.cyvavia.world.features.InfiniteHallwayFeature;
import com.cyvavia.world.features.MirroredVillageFeature;
import com.cyvavia.world.features.StrangePillarFeature;
import com.cyvavia.world.features.UpsideDownHouseFeature;
import com.cyvavia.world.features.VoidPortalFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModFeatures {
    /**
     * All holders below are created from this register while the class initializes, which finishes
     * before register(IEventBus) can be called, so every one of them is queued wherever it sits in
     * the file.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "cyvavia");

    // Horror Structures
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> GLITCHED_CABIN =
            FEATURES.register("glitched_cabin", () -> new GlitchedCabinFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> INFINITE_HALLWAY =
            FEATURES.register("infinite_hallway", () -> new InfiniteHallwayFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> UPSIDE_DOWN_HOUSE =
            FEATURES.register("upside_down_house", () -> new UpsideDownHouseFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> FROZEN_CAMPFIRE =
            FEATURES.register("frozen_campfire", () -> new FrozenCampfireFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> MIRRORED_VILLAGE =
            FEATURES.register("mirrored_village", () -> new MirroredVillageFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> BLOOD_ALTAR =
            FEATURES.register("blood_altar", () -> new BloodAltarFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> CRYING_OBSIDIAN_SHRINE =
            FEATURES.register("crying_obsidian_shrine", () -> new CryingObsidianShrineFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> FLOATING_BOOKSHELF =
            FEATURES.register("floating_bookshelf", () -> new FloatingBookshelfFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Attaches the deferred register to the given bus so the queued suppliers are registered when
     * the bus fires the registry event; without this call none of the holders in this class
     * resolve.
     */
    public static void register(IEventBus eventBus) {
        FEATURES.register(eventBus);
    }

    /**
     * These last three are declared after register(IEventBus) but are still static initializers,
     * so they are queued before that method can first run.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> STRANGE_PILLAR =
            FEATURES.register("strange_pillar", () -> new StrangePillarFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> CURSED_CIRCLE =
            FEATURES.register("cursed_circle", () -> new CursedCircleFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> VOID_PORTAL =
            FEATURES.register("void_portal", () -> new VoidPortalFeature(NoneFeatureConfiguration.CODEC));
}
