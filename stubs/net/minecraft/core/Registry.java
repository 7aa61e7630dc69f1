// Stand-in for the host (Minecraft): a registry of keyed entries with numeric ids (ids follow registration order).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<Identifier, T> byKey = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry under {@code id}; it gets the next numeric id. */
    public <V extends T> V register(Identifier id, V value) {
        if (byKey.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        }
        if (ids.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.identifier() + ": " + id);
        }
        ids.put(value, byId.size());
        byId.add(value);
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    /** The entry with this numeric id, or null. */
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    /** The numeric id of an entry, or -1 when it is not registered. */
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    /** The key of an entry, or null when it is not registered. */
    @Nullable
    public Identifier getKey(T value) {
        return keys.get(value);
    }

    @Nullable
    public T getValue(Identifier id) {
        return byKey.get(id);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byKey.get(id));
    }

    @Override
    public Iterator<T> iterator() {
        return java.util.Collections.unmodifiableList(byId).iterator();
    }
}
