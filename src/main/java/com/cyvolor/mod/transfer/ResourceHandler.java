package com.cyvolor.mod.transfer;

/**
 * Presents an indexed collection of resources for batched access from transfer queries
 * and operations.
 *
 * <p>Every mutation takes a {@link TransactionContext} and registers its undo with it.
 */
public interface ResourceHandler<T> {
    /** The number of slots this handler exposes. */
    int size();

    /** The resource occupying {@code index}, or an empty resource when the slot is empty. */
    T getResource(int index);

    /** The amount in {@code index}, or zero when the slot is empty. */
    long getAmountAsLong(int index);

    /** Whether {@code resource} may be placed in {@code index} at all. */
    boolean isValid(int index, T resource);

    /** Inserts at most {@code amount} of {@code resource} into {@code index}. Returns the
     * amount actually inserted. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts at most {@code amount} of {@code resource} from {@code index}. Returns the
     * amount actually extracted (possibly zero, never negative). */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts into any slot. Defaults to trying each slot's {@link #insert(int, Object, int, TransactionContext)}. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        int inserted = 0;
        // Each slot is asked only for the remainder, and the loop stops once the amount is
        // reached. With amount 10, if slot 0 takes 6, slot 1 is asked for 4. An amount of zero or
        // less returns 0 without touching any slot.
        for (int i = 0; i < size() && inserted < amount; i++) {
            inserted += insert(i, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    /** Extracts from any slot. Defaults to trying each slot's {@link #extract(int, Object, int, TransactionContext)}. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        int extracted = 0;
        for (int i = 0; i < size() && extracted < amount; i++) {
            // This mirrors insert. size() is re-read on every pass, so the loop follows the
            // current slot count.
            extracted += extract(i, resource, amount - extracted, transaction);
        }
        return extracted;
    }
}
