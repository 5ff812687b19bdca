// Stand-in for FML's ConfigTracker: writes, reads and corrects the mods' TOML config files, and reads them again when they change.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);
    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    // Loaded configs: their file and the file's last-modified time and size when last read or written
    private static final Map<ModConfig, Path> FILES = new LinkedHashMap<>();
    private static final Map<ModConfig, String> STAMPS = new LinkedHashMap<>();

    public static ModConfig registerConfig(ModConfig.Type type, ModConfigSpec spec, ModContainer container) {
        ModConfig config = new ModConfig(type, spec, container);
        CONFIGS.add(config);
        return config;
    }

    public static List<ModConfig> getModConfigs(String modId) {
        List<ModConfig> found = new ArrayList<>();
        for (ModConfig config : CONFIGS) {
            if (config.container.getModId().equals(modId)) {
                found.add(config);
            }
        }
        return found;
    }

    public static void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : CONFIGS) {
            if (config.getType() == type) {
                FILES.put(config, configDir.resolve(config.getFileName()));
                load(config);
                config.container.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    public static void checkForChanges() {
        for (Map.Entry<ModConfig, Path> entry : FILES.entrySet()) {
            ModConfig config = entry.getKey();
            if (!stamp(entry.getValue()).equals(STAMPS.get(config))) {
                LOGGER.info("Config file {} changed, reading it again", config.getFileName());
                load(config);
                config.container.getEventBus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    private static void load(ModConfig config) {
        Path file = FILES.get(config);
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        boolean write = !Files.exists(file);
        try {
            if (!write) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createParser().parse(reader, data, ParsingMode.REPLACE);
                } catch (ParsingException e) {
                    Path backup = file.resolveSibling(config.getFileName() + ".bak");
                    LOGGER.warn("Config file {} does not parse ({}); set aside as {} and written again with defaults",
                            config.getFileName(), e.getMessage(), backup.getFileName());
                    Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                    data = TomlFormat.newConfig(LinkedHashMap::new);
                    write = true;
                }
            }
            int corrected = config.getSpec().correct(data);
            if (corrected > 0 && !write) {
                LOGGER.warn("Config file {}: {} value(s) missing or invalid, set to their defaults", config.getFileName(), corrected);
            }
            if (write || corrected > 0) {
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createWriter().write(data, writer);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load config file " + file, e);
        }
        config.getSpec().acceptConfig(data);
        STAMPS.put(config, stamp(file));
    }

    private static String stamp(Path file) {
        try {
            return Files.getLastModifiedTime(file) + " " + Files.size(file);
        } catch (IOException e) {
            return "missing";
        }
    }
}
