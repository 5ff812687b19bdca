// Stand-in for FML's transforming class loader: the game's and the mod's classes pass through Mixin.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    private static final List<String> TRANSFORMED = List.of(
        "net.minecraft.", "net.neoforged.fml.", "net.neoforged.neoforge.", "com.mojang.", "com.cyvavia.");

    private final IMixinTransformer transformer;
    private final StandInMixinService service;

    MixinClassLoader(ClassLoader parent, IMixinTransformer transformer, StandInMixinService service) {
        super("cyvavia-game", parent);
        this.transformer = transformer;
        this.service = service;
    }

    static boolean isTransformed(String name) {
        if (name.startsWith("net.neoforged.fml.loading.mixin.")) {
            return false;
        }
        for (String prefix : TRANSFORMED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isTransformed(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = service.readClassFile(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        try {
            bytes = transformer.transformClassBytes(name, name, bytes);
        } catch (Error e) {
            // Mixin refuses to let a mixin class be loaded as a class (IllegalClassLoadError).
            throw new ClassNotFoundException(name + ": " + e.getMessage(), e);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
