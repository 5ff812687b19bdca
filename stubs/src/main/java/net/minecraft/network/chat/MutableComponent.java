// Stand-in for Minecraft's MutableComponent: text with a style and appended parts; keys resolve via en_us.json.
package net.minecraft.network.chat;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : Language.translate(key, args));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style result = style;
        for (ChatFormatting format : formats) {
            result = result.applyFormat(format);
        }
        return setStyle(result);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    private static final class Language {
        private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
        private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
        private static Map<String, String> entries;

        static String translate(String key, Object[] args) {
            String pattern = entries().get(key);
            if (pattern == null) {
                return key;
            }
            StringBuilder out = new StringBuilder();
            Matcher matcher = FORMAT.matcher(pattern);
            int next = 0;
            int end = 0;
            while (matcher.find()) {
                out.append(pattern, end, matcher.start());
                end = matcher.end();
                String type = matcher.group(2);
                if (type.equals("%")) {
                    out.append('%');
                    continue;
                }
                if (!type.equals("s")) {
                    return pattern;
                }
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    return pattern;
                }
                Object arg = args[index];
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            }
            return out.append(pattern.substring(end)).toString();
        }

        private static synchronized Map<String, String> entries() {
            if (entries == null) {
                entries = new HashMap<>();
                try {
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    if (loader == null) {
                        loader = MutableComponent.class.getClassLoader();
                    }
                    Enumeration<URL> roots = loader.getResources("assets");
                    while (roots.hasMoreElements()) {
                        URL root = roots.nextElement();
                        if (root.getProtocol().equals("jar")) {
                            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                            for (JarEntry entry : Collections.list(jar.entries())) {
                                if (LANG_ENTRY.matcher(entry.getName()).matches()) {
                                    try (Reader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
                                        read(reader);
                                    }
                                }
                            }
                        } else if (root.getProtocol().equals("file")) {
                            try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI()))) {
                                for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                                    Path file = namespace.resolve("lang").resolve("en_us.json");
                                    if (Files.isRegularFile(file)) {
                                        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                            read(reader);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot load language files", e);
                }
            }
            return entries;
        }

        private static void read(Reader reader) {
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
