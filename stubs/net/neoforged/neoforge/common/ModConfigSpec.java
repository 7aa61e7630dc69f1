// Stand-in for the host (NeoForge): a config spec, its values with defaults and ranges, filled from a loaded file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<IntValue> values;
    private boolean loaded;

    private ModConfigSpec(List<IntValue> values) {
        this.values = List.copyOf(values);
        for (IntValue value : this.values) {
            value.spec = this;
        }
    }

    /** True once a config file has been read into this spec (for a server config: a world is loaded). */
    public boolean isLoaded() {
        return loaded;
    }

    /** The values in the order they were defined. */
    public List<IntValue> values() {
        return values;
    }

    /**
     * Reads every value from {@code config}: a missing or non-integer entry takes its default, a number
     * out of range is clamped. The config is corrected in place; returns whether anything changed.
     */
    public boolean acceptConfig(CommentedConfig config) {
        boolean corrected = false;
        for (IntValue value : values) {
            Object raw = config.get(value.path);
            boolean whole = raw instanceof Integer || raw instanceof Long;
            int read = whole ? Math.clamp(((Number) raw).longValue(), value.min, value.max) : value.def;
            if (!whole || ((Number) raw).longValue() != read) {
                config.set(value.path, read);
                corrected = true;
            }
            String comment = (value.comment == null ? "" : value.comment + "\n")
                    + "Range: " + value.min + " ~ " + value.max;
            config.setComment(value.path, " " + comment.replace("\n", "\n "));
            value.value = read;
        }
        loaded = true;
        return corrected;
    }

    /** Forgets the loaded values, as when a world is left. */
    public void unload() {
        loaded = false;
        for (IntValue value : values) {
            value.value = null;
        }
    }

    public static final class Builder {
        private final List<IntValue> values = new ArrayList<>();
        private String comment;

        /** The comment written above the next value. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Bad range for " + path);
            }
            IntValue value = new IntValue(path, comment, defaultValue, min, max);
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static final class IntValue implements Supplier<Integer> {
        private final String path;
        private final String comment;
        private final int def;
        private final int min;
        private final int max;
        private ModConfigSpec spec;
        private Integer value;

        private IntValue(String path, String comment, int def, int min, int max) {
            this.path = path;
            this.comment = comment;
            this.def = def;
            this.min = min;
            this.max = max;
        }

        @Override
        public Integer get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value " + path + " before the config is loaded");
            }
            return value;
        }

        public String getPath() {
            return path;
        }

        public int getDefault() {
            return def;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
