// Stand-in for the host (Minecraft): the key of one kind of data a stack can carry.
package net.minecraft.core.component;

import java.util.function.BiFunction;

import net.minecraft.nbt.CompoundTag;

/**
 * Compared by identity. Each type knows how to write its value into a stack's saved components
 * under its name and read it back, so stacks keep it when saved.
 */
public final class DataComponentType<T> {
    /** Writes a value under a name into a tag. */
    interface Writer<T> {
        void write(CompoundTag tag, String name, T value);
    }

    private final String name;
    private final Writer<T> writer;
    private final BiFunction<CompoundTag, String, T> reader;

    DataComponentType(String name, Writer<T> writer, BiFunction<CompoundTag, String, T> reader) {
        this.name = name;
        this.writer = writer;
        this.reader = reader;
    }

    /** Writes {@code value} (of this type) into {@code components} under this type's name. */
    @SuppressWarnings("unchecked")
    public void save(CompoundTag components, Object value) {
        writer.write(components, name, (T) value);
    }

    /** Reads this type's value from {@code components}, or null when it holds none. */
    public T load(CompoundTag components) {
        return components.contains(name) ? reader.apply(components, name) : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
