// Stand-in for the host (NeoForge): a config a mod registered, and its loading from the world's toml file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public enum Type {
        /** Loaded per world from <world>/serverconfig/. */
        SERVER
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** The file name, e.g. cyvolor-server.toml. */
    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    /**
     * Loads this config for a world: reads <worldDir>/serverconfig/<file> (written with the defaults when
     * absent, rewritten when a value had to be corrected) into the spec. Returns the file.
     */
    public Path load(Path worldDir) {
        Path file = worldDir.resolve("serverconfig").resolve(getFileName());
        try {
            // Kept in the file's order, new entries in the order the spec defines them.
            CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
            boolean fresh = !Files.exists(file);
            if (!fresh) {
                try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createParser().parse(in, config, ParsingMode.REPLACE);
                }
            }
            if (spec.acceptConfig(config) || fresh) {
                Files.createDirectories(file.getParent());
                try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createWriter().write(config, out);
                }
            }
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load config " + file, e);
        }
    }
}
