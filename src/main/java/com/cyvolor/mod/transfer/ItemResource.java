package com.cyvolor.mod.transfer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * One stackable item type — the item and its components, with the amount stripped off.
 * A single instance stands for every stack of its type, so it doubles as a storage key.
 */
public final class ItemResource {
    /** The sentinel for "no item"; equal to any other empty stack. */
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    /**
     * The prototype is never handed out directly; toStack always returns copies, so it cannot be
     * mutated through this class.
     */
    private final ItemStack prototype; // size is 1 unless empty
    private final int hash;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
        // Every empty stack hashes to 0, which keeps all empty resources consistent with equals.
        this.hash = prototype.isEmpty() ? 0 : ItemStack.hashItemAndComponents(prototype);
    }

    /** The resource for {@code stack} at a size of 1, ignoring the size it carried. */
    public static ItemResource of(ItemStack stack) {
        // Copying at count 1 detaches the key from the caller's stack, so later changes to that
        // stack do not alter it.
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    /** The plain, componentless resource for {@code item}. */
    public static ItemResource of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public boolean isEmpty() {
        return this.prototype.isEmpty();
    }

    public Item getItem() {
        return this.prototype.getItem();
    }

    /** Whether this resource's item is {@code item}. */
    public boolean is(Item item) {
        return this.prototype.is(item);
    }

    public int getMaxStackSize() {
        return this.prototype.getMaxStackSize();
    }

    /** Whether {@code stack} is this exact item and component set (amount ignored). */
    public boolean matches(ItemStack stack) {
        // The empty resource matches only empty stacks.
        return isEmpty() ? stack.isEmpty() : ItemStack.isSameItemSameComponents(this.prototype, stack);
    }

    /** A full copy of the prototype. */
    public ItemStack toStack() {
        return this.prototype.copy();
    }

    /** {@code amount} items of this type. {@code amount} is not clamped to the stack size. */
    public ItemStack toStack(int amount) {
        return this.prototype.copyWithCount(amount);
    }

    @Override
    public boolean equals(Object o) {
        // The cached hash is a cheap early reject. Resources with the same item and components
        // always share a hash.
        return o instanceof ItemResource other
                && this.hash == other.hash
                && (isEmpty()
                        ? other.isEmpty()
                        : ItemStack.isSameItemSameComponents(this.prototype, other.prototype));
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
