// Stand-in for the host (Minecraft): a named block-state property with a fixed list of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        if (values.isEmpty()) {
            throw new IllegalArgumentException("Property " + name + " has no values");
        }
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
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
