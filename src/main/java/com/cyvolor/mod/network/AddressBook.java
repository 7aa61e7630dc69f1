package com.cyvolor.mod.network;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The registry of router numbers, saved with the world: every number handed out, with its
 * owner. It is what prevents two networks from being given the same number.
 */
public final class AddressBook extends SavedData {
    /**
     * Map keys are saved as strings, so the integer numbers pass through fromStrings and toStrings
     * on load and save.
     */
    private static final Codec<AddressBook> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING)
            .xmap(AddressBook::fromStrings, AddressBook::toStrings);

    /**
     * AddressBook::new supplies an empty book when the world has nothing saved under this id yet.
     */
    private static final SavedDataType<AddressBook> TYPE =
            new SavedDataType<>("cyvolor_addresses", AddressBook::new, CODEC);

    // Saved with string keys; see fromStrings and toStrings.
    private final Map<Integer, String> owners = new HashMap<>();

    private static AddressBook fromStrings(Map<String, String> saved) {
        AddressBook book = new AddressBook();
        // A key that is not a whole number is dropped, so one bad entry does not fail the whole
        // load.
        saved.forEach((number, owner) -> {
            try {
                book.owners.put(Integer.parseInt(number), owner);
            } catch (NumberFormatException ignored) {}
        });
        return book;
    }

    private Map<String, String> toStrings() {
        Map<String, String> out = new HashMap<>();
        owners.forEach((number, owner) -> out.put(Integer.toString(number), owner));
        return out;
    }

    /** The book of a world, created the first time it is asked for. */
    public static AddressBook get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Keep the wanted number if it is free or already yours, otherwise hand out a new unused
     * one at random.
     */
    public int claim(int wanted, String owner, RandomSource pick) {
        // Only four-digit numbers can be kept; anything else, 0 included, falls through to a
        // random pick.
        if (wanted >= 1000 && wanted <= 9999) {
            String held = owners.get(wanted);
            if (held == null || held.equals(owner)) {
                // Reclaiming a number you already hold changes nothing, so the book is not marked
                // dirty.
                if (held == null) {
                    owners.put(wanted, owner);
                    setDirty();
                }
                return wanted;
            }
        }
        // 9000 numbers: ten thousand tries that all land on taken numbers means the world is
        // effectively full, and handing out a number already in use is not an option.
        for (int attempt = 0; attempt < 10_000; attempt++) {
            // nextInt(9000) gives 0 to 8999, so candidates run 1000 to 9999, the same range
            // accepted above.
            int candidate = 1000 + pick.nextInt(9000);
            if (!owners.containsKey(candidate)) {
                owners.put(candidate, owner);
                setDirty();
                return candidate;
            }
        }
        throw new IllegalStateException("All 9000 router numbers are in use");
    }

    public void release(int number, String owner) {
        // Returns without change unless this owner holds the number; a free number is left as it
        // is.
        if (!owner.equals(owners.get(number))) {
            return;
		}
        owners.remove(number);
        setDirty();
    }
}
