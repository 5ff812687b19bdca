// Stand-in for FML's ModList: the loaded mods' containers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<ModContainer> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public List<ModContainer> getSortedMods() {
        // Nothing fills this list here, unlike FML, which lists loaded mods.
        return mods;
    }
}
