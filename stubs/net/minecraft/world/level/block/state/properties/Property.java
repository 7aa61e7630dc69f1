// Stand-in for the host (Minecraft): a named block-state property with a fixed list of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        if (values.isEmpty()) {
            throw new IllegalArgumentException("Property " + name + " has no values");
        }
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** The values in their fixed order. */
    public List<T> getPossibleValues() {
        return values;
    }

    /** The name of a value as it appears in a block state. */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return name;
    }
}
