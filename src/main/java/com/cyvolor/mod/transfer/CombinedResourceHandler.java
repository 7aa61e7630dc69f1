/*
 * Joins a list of handlers into one slot space by storing each handler's starting offset, computed
 * once in the constructor from the sizes the handlers report at that time. Indexed calls find the
 * owning handler with getHandlerIndex and subtract its offset before delegating. Untargeted insert
 * and extract instead pass the remaining amount to each handler's own untargeted method in list
 * order, so earlier handlers are filled or drained first.
 */
package com.cyvolor.mod.transfer;

import java.util.List;

/**
 * Presents several same-typed {@link ResourceHandler}s as one, indexed end to end in
 * order. Untargeted insertion and extraction walk the handlers in order.
 */
public class CombinedResourceHandler<T> implements ResourceHandler<T> {
    private final List<? extends ResourceHandler<T>> handlers;
    /**
     * Prefix sums of handler sizes: sizes 3, 0, 2 give {0, 3, 3} and a total size of 5.
     */
    private final int[] baseIndex;
    private final int size;

    public CombinedResourceHandler(List<? extends ResourceHandler<T>> handlers) {
        this.handlers = handlers;
        this.baseIndex = new int[handlers.size()];
        int total = 0;
        for (int i = 0; i < handlers.size(); i++) {
            this.baseIndex[i] = total;
            total += handlers.get(i).size();
        }
        this.size = total;
    }

    /** The index of the underlying handler that owns the given combined slot. */
    protected int getHandlerIndex(int slot) {
        if (slot < 0 || slot >= size) {
            throw new IndexOutOfBoundsException("Index " + slot + " out of bounds for size " + size);
        }
        // Returns the first handler whose next offset exceeds the slot, which skips zero-size
        // handlers; with offsets {0, 3, 3}, slot 3 fails both checks and falls through to handler
        // 2.
        for (int i = 0; i < baseIndex.length - 1; i++) {
            if (slot < baseIndex[i + 1]) {
                return i;
            }
        }
        return baseIndex.length - 1;
    }

    private ResourceHandler<T> handler(int slot) {
        return handlers.get(getHandlerIndex(slot));
    }

    private int slot(int slot) {
        // Local slot inside the owning handler: with sizes 3 and 2, combined slot 4 maps to
        // handler 1, slot 1.
        return slot - baseIndex[getHandlerIndex(slot)];
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public T getResource(int index) {
        return handler(index).getResource(slot(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return handler(index).getAmountAsLong(slot(index));
    }

    @Override
    public boolean isValid(int index, T resource) {
        return handler(index).isValid(slot(index), resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        return handler(index).insert(slot(index), resource, amount, transaction);
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        return handler(index).extract(slot(index), resource, amount, transaction);
    }

    @Override
    public int insert(T resource, int amount, TransactionContext transaction) {
        int inserted = 0;
        for (ResourceHandler<T> handler : handlers) {
            if (inserted >= amount) {
                break;
            }
            // Each handler is asked only for what is still missing, and the loop stops once the
            // requested amount is reached.
            inserted += handler.insert(resource, amount - inserted, transaction);
        }
        return inserted;
    }

    @Override
    public int extract(T resource, int amount, TransactionContext transaction) {
        int extracted = 0;
        for (ResourceHandler<T> handler : handlers) {
            if (extracted >= amount) {
                break;
            }
            extracted += handler.extract(resource, amount - extracted, transaction);
        }
        return extracted;
    }
}
