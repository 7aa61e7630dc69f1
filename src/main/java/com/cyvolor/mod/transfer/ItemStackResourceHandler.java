/*
 * Implements a one-slot handler on top of an abstract getter and setter, so every index argument
 * is ignored. Mutations build a new stack, store it through setStack, and register an undo that
 * sets a snapshot of the prior stack back.
 */
package com.cyvolor.mod.transfer;

import net.minecraft.world.item.ItemStack;

/** A single item slot with mutable contents, so subclasses only have to describe where
 * their one stack lives. */
public abstract class ItemStackResourceHandler implements ResourceHandler<ItemResource> {
    protected abstract ItemStack getStack();

    protected abstract void setStack(ItemStack stack);

    @Override
    public int size() {
        return 1;
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(getStack());
    }

    @Override
    public long getAmountAsLong(int index) {
        return getStack().getCount();
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        // Always accepts; type checks happen in insert, which refuses a resource that differs from
        // a non-empty slot.
        return true;
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        ItemStack current = getStack();
        if (!current.isEmpty() && !resource.matches(current)) {
            return 0;
        }
        // Room is bounded by the resource's max stack size: with 60 of a 64-stack item, a request
        // for 10 inserts 4.
        int space = resource.getMaxStackSize() - current.getCount();
        int inserted = Math.min(space, amount);
        if (inserted <= 0) {
            return 0;
        }
        ItemStack before = current.copy();
        setStack(resource.toStack(current.getCount() + inserted));
        transaction.onAbort(() -> setStack(before));
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        ItemStack current = getStack();
        if (current.isEmpty() || !resource.matches(current)) {
            return 0;
        }
        int extracted = Math.min(current.getCount(), amount);
        ItemStack before = current.copy();
        // Taking the whole stack stores the empty stack instead of a zero-count copy; holding 5
        // and asked for 8, it extracts 5 and empties the slot.
        setStack(extracted == current.getCount() ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - extracted));
        transaction.onAbort(() -> setStack(before));
        return extracted;
    }
}
