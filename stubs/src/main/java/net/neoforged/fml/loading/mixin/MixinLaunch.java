// Stand-in for FML's Mixin start-up: boots Mixin once per JVM and hands out transforming class loaders.
package net.neoforged.fml.loading.mixin;

import java.lang.reflect.Method;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinLaunch {

    private static IMixinTransformer transformer;
    private static List<String> configs;

    private MixinLaunch() {
    }

    public static synchronized ClassLoader createLoader(ClassLoader parent, List<String> mixinConfigs) {
        if (transformer == null) {
            MixinBootstrap.init();
            for (String config : mixinConfigs) {
                Mixins.addConfiguration(config);
            }
            gotoPhase(MixinEnvironment.Phase.INIT);
            gotoPhase(MixinEnvironment.Phase.DEFAULT);
            if (StandInMixinService.transformerFactory == null) {
                throw new IllegalStateException("Mixin offered no transformer factory to " + MixinService.getService().getName());
            }
            transformer = StandInMixinService.transformerFactory.createTransformer();
            configs = List.copyOf(mixinConfigs);
        } else if (!configs.equals(mixinConfigs)) {
            throw new IllegalStateException("Mixin is already set up with " + configs + ", not " + mixinConfigs);
        }
        return new MixinClassLoader(parent, transformer, (StandInMixinService) MixinService.getService());
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not take Mixin to phase " + phase, e);
        }
    }
}
