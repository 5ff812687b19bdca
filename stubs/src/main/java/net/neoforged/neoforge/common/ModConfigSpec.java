// Stand-in for NeoForge's ModConfigSpec: typed values with comments and sections, read from a loaded TOML config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig data;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public boolean isLoaded() {
        return data != null;
    }

    // Called by ConfigTracker once the file's contents are read and corrected
    public void acceptConfig(CommentedConfig data) {
        this.data = data;
    }

    // Puts defaults in place of missing, mistyped or out-of-range values and sets the comments; answers how many values were replaced
    public int correct(CommentedConfig config) {
        int corrected = 0;
        for (ConfigValue<?> value : values) {
            for (int i = 1; i < value.path.size(); i++) {
                List<String> parent = value.path.subList(0, i);
                if (!(config.get(parent) instanceof Config)) {
                    config.set(parent, config.createSubConfig());
                }
            }
            if (!value.validator.test(config.get(value.path))) {
                config.set(value.path, value.rawDefault);
                corrected++;
            }
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        sectionComments.forEach((section, comment) -> {
            if (config.get(section) instanceof Config) {
                config.setComment(section, comment);
            }
        });
        return corrected;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, takeComment(min + " ~ " + max),
                    o -> (o instanceof Integer || o instanceof Long) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(path(name), defaultValue, takeComment(min + " ~ " + max),
                    o -> (o instanceof Integer || o instanceof Long) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, takeComment(min + " ~ " + max),
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            List<String> names = new ArrayList<>();
            for (V constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                names.add(constant.name());
            }
            String allowed = "Allowed Values: " + String.join(", ", names);
            return add(new EnumValue<>(path(name), defaultValue, comment == null ? allowed : takeComment(null) + "\n" + allowed));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), defaultValue, defaultValue, takeComment(null),
                    o -> o instanceof List<?> list && !list.isEmpty() && list.stream().allMatch(elementValidator),
                    o -> {
                        @SuppressWarnings("unchecked")
                        List<? extends T> list = (List<? extends T>) o;
                        return list;
                    }));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T object = consumer.apply(this);
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), sectionComments);
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return Pair.of(object, spec);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private String takeComment(String range) {
            String taken = comment;
            comment = null;
            if (range == null) {
                return taken;
            }
            return taken == null ? "Range: " + range : taken + "\nRange: " + range;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Object rawDefault;
        private final String comment;
        private final Predicate<Object> validator;
        private final Function<Object, T> reader;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Object rawDefault, String comment,
                    Predicate<Object> validator, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.rawDefault = rawDefault;
            this.comment = comment;
            this.validator = validator;
            this.reader = reader;
        }

        public List<String> getPath() {
            return path;
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return reader.apply(spec.data.get(path));
        }

        public T getDefault() {
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, defaultValue, comment, o -> o instanceof Boolean, o -> (Boolean) o);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, defaultValue, comment, validator, o -> ((Number) o).intValue());
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, defaultValue, comment, validator, o -> ((Number) o).longValue());
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, defaultValue, comment, validator, o -> ((Number) o).doubleValue());
        }
    }

    public static class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        EnumValue(List<String> path, V defaultValue, String comment) {
            super(path, defaultValue, defaultValue.name(), comment,
                    o -> o instanceof String s && find(defaultValue.getDeclaringClass(), s) != null,
                    o -> find(defaultValue.getDeclaringClass(), (String) o));
        }

        private static <V extends Enum<V>> V find(Class<V> type, String name) {
            for (V constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name)) {
                    return constant;
                }
            }
            return null;
        }
    }
}
