// Stand-in for the host (Minecraft): a level's saved data, by id; saved and loaded through each type's codec.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, SavedDataType<?>> types = new HashMap<>();
    /** Saved tags not yet asked for since the load, by id. */
    private final Map<String, Tag> saved = new HashMap<>();

    /** The data of {@code type}: already in use, else decoded from the last load, else new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data == null) {
            Tag tag = saved.remove(type.id());
            data = tag != null ? type.codec().decode(tag) : type.constructor().get();
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return (T) data;
    }

    /** Every data in use, encoded by its codec, plus what was loaded and not yet asked for. */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        saved.forEach((id, tag) -> out.put(id, tag.copy()));
        cache.forEach((id, data) -> out.put(id, encode(types.get(id), data)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encode((T) data);
    }

    /** Replaces all data with what {@code tag} holds; each is decoded when first asked for. */
    public void load(CompoundTag tag) {
        cache.clear();
        types.clear();
        saved.clear();
        for (String id : tag.keySet()) {
            saved.put(id, tag.get(id).copy());
        }
    }
}
