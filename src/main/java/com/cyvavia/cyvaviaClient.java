package com.cyvavia;

import com.cyvavia.client.ConfigProtectionHandler;
import com.cyvavia.client.renderer.DoppelgangerRenderer;
import com.cyvavia.client.renderer.FakePlayerRenderer;
import com.cyvavia.client.renderer.FlatOneRenderer;
import com.cyvavia.client.renderer.JournalPageRenderer;
import com.cyvavia.client.renderer.NPCMimicRenderer;
import com.cyvavia.client.renderer.RedEyesRenderer;
import com.cyvavia.client.renderer.WatcherRenderer;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = cyvavia.MODID, dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = cyvavia.MODID, value = Dist.CLIENT)
public class cyvaviaClient {
    /**
     * This constructor runs only on the physical client, in addition to the common cyvavia
     * constructor.
     */
    public cyvaviaClient(IEventBus modEventBus, ModContainer container) {
        // Allow NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        // Do not forget to add translations for your config options to the en_us.json file.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // Register entity renderers
        modEventBus.addListener(this::registerEntityRenderers);
    }

    /**
     * This is picked up by the EventBusSubscriber annotation above, so it must stay static.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Some client setup code
        cyvavia.LOGGER.info("HELLO FROM CLIENT SETUP");
        // Minecraft.getInstance() is reachable here only because this class never loads on a
        // dedicated server.
        cyvavia.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());

        // Initialize config protection
        ConfigProtectionHandler.initializeConfigProtection();
    }

    /**
     * Each get() resolves at event time, after registration has finished. Every entity type shown
     * on the client, the journal page included, needs a renderer entry here.
     */
    private void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.WATCHER.get(), WatcherRenderer::new);
        event.registerEntityRenderer(ModEntities.FAKE_PLAYER.get(), FakePlayerRenderer::new);
        event.registerEntityRenderer(ModEntities.RED_EYES.get(), RedEyesRenderer::new);
        event.registerEntityRenderer(ModEntities.JOURNAL_PAGE.get(), JournalPageRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC_MIMIC.get(), NPCMimicRenderer::new);
        event.registerEntityRenderer(ModEntities.DOPPELGANGER.get(), DoppelgangerRenderer::new);
        event.registerEntityRenderer(ModEntities.FLAT_ONE.get(), FlatOneRenderer::new);
    }
}
