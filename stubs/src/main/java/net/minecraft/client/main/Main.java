// Stand-in for Minecraft's client launcher: loads the mod as NeoForge would, then plays typed commands from a reader.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.mixin.MixinLaunch;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Main {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    public static void main(String[] args) throws Exception {
        launch(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        System.exit(0); // as the game does on quit, without waiting for the mod's sleeping threads
    }

    // Sets up Mixin with the mods' configs, then runs the game inside a class loader that applies them.
    public static void launch(BufferedReader input) throws Exception {
        ClassLoader parent = Main.class.getClassLoader();
        List<String> mixinConfigs = new ArrayList<>();
        for (Config mixin : readModsToml(parent).<List<Config>>getOrElse("mixins", List.of())) {
            mixinConfigs.add(mixin.get("config"));
        }
        ClassLoader loader = MixinLaunch.createLoader(parent, mixinConfigs);
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName(Main.class.getName(), true, loader).getMethod("run", BufferedReader.class).invoke(null, input);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static Config readModsToml(ClassLoader loader) throws Exception {
        URL url = loader.getResource(MODS_TOML);
        if (url == null) {
            throw new IllegalStateException("No mod found: " + MODS_TOML + " is not on the classpath");
        }
        return new TomlParser().parse(url);
    }

    public static void run(BufferedReader input) throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        Bootstrap.bootStrap();
        Config modsToml = readModsToml(Main.class.getClassLoader());
        String modId = modsToml.<List<Config>>get("mods").get(0).get("modId");
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().getSortedMods().add(container);
        Minecraft minecraft = new Minecraft(FMLPaths.GAMEDIR.get());

        List<ClassNode> annotated = scanModClasses();
        for (boolean clientOnly : new boolean[] {false, true}) {
            for (ClassNode node : annotated) {
                List<String> dists = enumValues(node, MOD_ANNOTATION, "dist");
                if (dists != null && dists.contains(Dist.CLIENT.name()) && clientOnly == !dists.contains(Dist.DEDICATED_SERVER.name())) {
                    construct(Class.forName(node.name.replace('/', '.')), modBus, container);
                }
            }
        }
        for (ClassNode node : annotated) {
            List<String> dists = enumValues(node, SUBSCRIBER_ANNOTATION, "value");
            if (dists != null && dists.contains(Dist.CLIENT.name())) {
                subscribe(Class.forName(node.name.replace('/', '.')), modBus);
            }
        }

        for (var registry : BuiltInRegistries.registries()) {
            modBus.post(new RegisterEvent(registry));
            List<String> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(Object::toString).toList();
            System.out.println("[registry] " + registry.key().location() + " " + ids.size() + " " + String.join(" ", ids));
        }
        Path configDir = FMLPaths.CONFIGDIR.get();
        ConfigTracker.loadConfigs(ModConfig.Type.CLIENT, configDir);
        ConfigTracker.loadConfigs(ModConfig.Type.COMMON, configDir);
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        minecraft.start();

        new Commands(minecraft).run(input);
    }

    // Finds the mod's classes that carry @Mod or @EventBusSubscriber, reading class files without loading them.
    private static List<ClassNode> scanModClasses() throws Exception {
        Path root = Path.of(Main.class.getClassLoader().getResource(MODS_TOML).toURI()).getParent().getParent();
        List<ClassNode> annotated = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream()
                        .anyMatch(a -> a.desc.equals(MOD_ANNOTATION) || a.desc.equals(SUBSCRIBER_ANNOTATION))) {
                    annotated.add(node);
                }
            }
        }
        return annotated;
    }

    // The dists an annotation names (all of them when it names none), or null when the class lacks it.
    private static List<String> enumValues(ClassNode node, String annotation, String name) {
        for (AnnotationNode a : node.visibleAnnotations) {
            if (a.desc.equals(annotation)) {
                List<String> dists = new ArrayList<>(List.of(Dist.CLIENT.name(), Dist.DEDICATED_SERVER.name()));
                for (int i = 0; a.values != null && i < a.values.size(); i += 2) {
                    if (a.values.get(i).equals(name)) {
                        dists.clear();
                        for (Object value : (List<?>) a.values.get(i + 1)) {
                            dists.add(((String[]) value)[1]);
                        }
                    }
                }
                return dists;
            }
        }
        return null;
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) throws Exception {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            args[i] = type == IEventBus.class ? modBus : type == ModContainer.class ? container : FMLEnvironment.dist;
        }
        constructor.newInstance(args);
    }

    // The class is registered whole, so the mod can unregister and register it again: on the mod bus when its events are
    // mod bus events, else on the game bus.
    private static void subscribe(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)) {
                (IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]) ? modBus : NeoForge.EVENT_BUS).register(subscriber);
                return;
            }
        }
    }
}
