// Stand-in for the host (Minecraft): every state of one block, built once from its properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * All combinations of the owner's property values, each one shared instance.
 * A state is known by its index: the value positions of its properties written
 * in mixed radix, so changing one value is one step of arithmetic.
 */
public final class StateDefinition<O, S> {
    /** Makes the state with the given index. */
    public interface Factory<O, S> {
        S create(O owner, StateDefinition<O, S> definition, int index);
    }

    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Property<?>, Integer> slots = new HashMap<>();
    private final int[] strides;
    private final List<S> states;

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.strides = new int[properties.size()];
        long total = 1;
        for (int i = 0; i < properties.size(); i++) {
            slots.put(properties.get(i), i);
            strides[i] = (int) total;
            total *= properties.get(i).getPossibleValues().size();
            if (total > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Too many states for " + owner);
            }
        }
        List<S> all = new ArrayList<>((int) total);
        for (int index = 0; index < total; index++) {
            all.add(factory.create(owner, this, index));
        }
        this.states = List.copyOf(all);
    }

    /** The first state: every property at its first value. */
    public S any() {
        return states.getFirst();
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    /** The value {@code property} has in the state with the given index. */
    <T extends Comparable<T>> T value(int index, Property<T> property) {
        int slot = slot(property);
        List<T> values = property.getPossibleValues();
        return values.get(index / strides[slot] % values.size());
    }

    /** The state with the given index changed to {@code value} for {@code property}. */
    <T extends Comparable<T>> S with(int index, Property<T> property, T value) {
        int slot = slot(property);
        List<T> values = property.getPossibleValues();
        int to = values.indexOf(value);
        if (to < 0) {
            throw new IllegalArgumentException("Value " + value + " is not allowed for property " + property + " of " + owner);
        }
        int from = index / strides[slot] % values.size();
        return states.get(index + (to - from) * strides[slot]);
    }

    private int slot(Property<?> property) {
        Integer slot = slots.get(property);
        if (slot == null) {
            throw new IllegalArgumentException("Cannot use property " + property + " on " + owner + ", it has none");
        }
        return slot;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                if (properties.putIfAbsent(property.getName(), property) != null) {
                    throw new IllegalArgumentException("Duplicate property " + property + " on " + owner);
                }
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new ArrayList<>(properties.values()), factory);
        }
    }
}
