package com.cyvavia;

import com.mojang.logging.LogUtils;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.entity.DoppelgangerEntity;
import com.cyvavia.entity.FakePlayerEntity;
import com.cyvavia.entity.FlatOneEntity;
import com.cyvavia.entity.NPCMimicEntity;
import com.cyvavia.entity.RedEyesEntity;
import com.cyvavia.entity.WatcherEntity;
import com.cyvavia.network.NetworkHandler;
import com.cyvavia.system.EventManager;
import com.cyvavia.system.LogManipulationHandler;
import com.cyvavia.world.ModFeatures;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod(cyvavia.MODID)
public class cyvavia {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "cyvavia";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();
    // Create a Deferred Register to hold Blocks which will all be registered under the "cyvavia" namespace
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    // Create a Deferred Register to hold Items which will all be registered under the "cyvavia" namespace
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    // Create a Deferred Register to hold CreativeModeTabs which will all be registered under the "cyvavia" namespace
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // The constructor for the mod class is the first code that is run when your mod is loaded.
    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public cyvavia(IEventBus modEventBus, ModContainer modContainer) {
        // Register the commonSetup method for modloading
        modEventBus.addListener(this::commonSetup);

        // Register the Deferred Register to the mod event bus so blocks get registered
        BLOCKS.register(modEventBus);
        // Register the Deferred Register to the mod event bus so items get registered
        ITEMS.register(modEventBus);
        // Register the Deferred Register to the mod event bus so tabs get registered
        CREATIVE_MODE_TABS.register(modEventBus);

        // Register entities, items, sounds, attachments and world features
        ModEntities.register(modEventBus);
        // ModItems has its own item register besides cyvavia.ITEMS. Both must be attached to the
        // mod bus, or items in the missing one never exist.
        ModItems.register(modEventBus);
        ModSounds.register(modEventBus);
        // Attachment types must be registered before any code attaches HorrorProgress to a player.
        HorrorProgress.ATTACHMENT_TYPES.register(modEventBus);
        ModFeatures.register(modEventBus);

        // Register ourselves for server and other game events we are interested in.
        // Note that this is necessary if and only if we want *this* class to respond directly to events.
        // Do not add this line if there are no @SubscribeEvent-annotated functions in this class, like onServerStarting() below.
        NeoForge.EVENT_BUS.register(this);

        // Register attribute event for horror entities to use defined attributes
        modEventBus.addListener(this::entityAttributeEvent);
        // Network payload registration runs as a mod bus event. Payloads not registered here
        // cannot be sent.
        modEventBus.addListener(NetworkHandler::registerNetworking);

        // Register our mod's ModConfigSpec so that FML can create and load the config file for us
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // As a CLIENT config, this file is only loaded on the physical client. On a dedicated
        // server, HorrorConfig.isConfigLoaded stays false and its getters return their fixed
        // defaults.
        modContainer.registerConfig(ModConfig.Type.CLIENT, HorrorConfig.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Some common setup code
        LOGGER.info("Something Feels Off mod initializing...");
        LOGGER.info("Prepare for psychological horror!");

        // enqueueWork moves these steps onto the main thread after parallel setup. initialize must
        // come before updateEventRegistrations, and the same update runs again on every
        // HorrorConfig load or reload.
        event.enqueueWork(() -> {
            // Initialize log manipulation system
            LogManipulationHandler.initialize();

            // Initialize the horror event system
            EventManager.getInstance().initialize();

            // Update event registrations based on configuration
            EventManager.getInstance().updateEventRegistrations();
        });
    }

    /**
     * This is only delivered because the constructor registers this instance on
     * NeoForge.EVENT_BUS.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Something Feels Off mod active on server");
    }

    /**
     * Each living entity type needs its attribute set here. A mob type added to ModEntities
     * without an entry cannot be spawned.
     */
    private void entityAttributeEvent(EntityAttributeCreationEvent event) {
        event.put(ModEntities.WATCHER.get(), WatcherEntity.createAttributes().build());
        event.put(ModEntities.NPC_MIMIC.get(), NPCMimicEntity.createAttributes().build());
        event.put(ModEntities.RED_EYES.get(), RedEyesEntity.createAttributes().build());
        event.put(ModEntities.DOPPELGANGER.get(), DoppelgangerEntity.createAttributes().build());
        event.put(ModEntities.FAKE_PLAYER.get(), FakePlayerEntity.createAttributes().build());
        event.put(ModEntities.FLAT_ONE.get(), FlatOneEntity.createAttributes().build());
    }
}
