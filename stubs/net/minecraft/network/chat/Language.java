// Stand-in for the host (Minecraft): the en_us language table behind translatable components.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads assets/&lt;namespace&gt;/lang/en_us.json from the classpath the first time a key names that
 * namespace (any dot-separated part of the key, e.g. "cyvolor" in "gui.cyvolor.total"), else from
 * the minecraft table.
 */
final class Language {
    private static final Map<String, Map<String, String>> TABLES = new ConcurrentHashMap<>();

    private Language() {}

    /** The translation with its arguments put in; the key itself when no language file has it. */
    static String format(String key, Object[] args) {
        String pattern = null;
        // Lookup goes table by table through the key's dot parts, where Minecraft merges every
        // loaded language file into one table and looks up the whole key there.
        for (String namespace : key.split("\\.")) {
            pattern = TABLES.computeIfAbsent(namespace, Language::load).get(key);
            if (pattern != null) {
                break;
            }
        }
        if (pattern == null) {
            // The host's own keys need not name their namespace (container.inventory).
            pattern = TABLES.computeIfAbsent("minecraft", Language::load).get(key);
        }
        if (pattern == null) {
            return key;
        }
        try {
            return fill(pattern, args);
        } catch (IllegalArgumentException badFormat) {
            // As the host does with a pattern its arguments don't fit: show it unformatted.
            return pattern;
        }
    }

    /** Handles %s (next argument), %2$s (the second argument) and %%. */
    private static String fill(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%') {
                out.append(c);
                continue;
            }
            int index;
            if (pattern.startsWith("%", i + 1)) {
                out.append('%');
                i++;
                continue;
            } else if (pattern.startsWith("s", i + 1)) {
                index = next++;
                i++;
            } else {
                int end = i + 1;
                while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                    end++;
                }
                if (end == i + 1 || !pattern.startsWith("$s", end)) {
                    throw new IllegalArgumentException("Unsupported format in " + pattern);
                }
                index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                i = end + 1;
            }
            if (index < 0 || index >= args.length) {
                throw new IllegalArgumentException("Missing argument " + (index + 1) + " for " + pattern);
            }
            Object arg = args[index];
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        return out.toString();
    }

    private static Map<String, String> load(String namespace) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Map<String, String> table = new HashMap<>();
        try {
            // Only en_us files found on the classpath are read, whereas Minecraft loads language
            // files through its resource packs and puts the selected language over en_us.
            for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (InputStream in = url.openStream()) {
                    table.putAll(new JsonStrings(new String(in.readAllBytes(), StandardCharsets.UTF_8)).object());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return table;
    }

    /** A reader for the flat {"key": "text", ...} object a language file is. */
    private static final class JsonStrings {
        private final String json;
        private int at;

        JsonStrings(String json) {
            this.json = json;
        }

        Map<String, String> object() {
            Map<String, String> map = new HashMap<>();
            expect('{');
            if (peek() == '}') {
                at++;
                return map;
            }
            while (true) {
                String key = string();
                expect(':');
                // Values are stored exactly as written, whereas Minecraft rewrites %d and %f
                // patterns to %s on loading; here such a pattern makes fill throw, so the text
                // shows unformatted.
                map.put(key, string());
                if (peek() != ',') {
                    break;
                }
                at++;
            }
            expect('}');
            return map;
        }

        private char peek() {
            while (at < json.length() && Character.isWhitespace(json.charAt(at))) {
                at++;
            }
            if (at >= json.length()) {
                throw new IllegalStateException("Language file ends early");
            }
            return json.charAt(at);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalStateException("Expected '" + c + "' at " + at + " in language file");
            }
            at++;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = json.charAt(at++); c != '"'; c = json.charAt(at++)) {
                if (c == '\\') {
                    char e = json.charAt(at++);
                    switch (e) {
                        case 'n' -> out.append('\n');
                        case 't' -> out.append('\t');
                        case 'r' -> out.append('\r');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> {
                            out.append((char) Integer.parseInt(json.substring(at, at + 4), 16));
                            at += 4;
                        }
                        default -> out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    }
}
