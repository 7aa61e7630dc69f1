/*
 * Looks up a block's item-handler capability and adapts it to ResourceHandler. Both insert and
 * extract act on the real inventory at once and register an undo with the transaction. The undo
 * restores a snapshot when the inventory allows setting slots, and otherwise applies the opposite
 * insert or extract for the net amount moved.
 */
package com.cyvolor.mod.transfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Adapts inventories that expose the {@link IItemHandler} capability so they can be
 * treated as item resource handlers.
 */
public final class ItemHandlers {
    private ItemHandlers() {}

    /** The item resource handler block {@code face} exposes at {@code pos}, or {@code null}. */
    public static ResourceHandler<ItemResource> block(Level level, BlockPos pos, Direction face) {
        // Returns null when the block at pos exposes no item handler on that face, rather than an
        // empty wrapper.
        IItemHandler itemHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, face);
        return itemHandler == null ? null : wrap(itemHandler);
    }

    /** Adapts an {@link IItemHandler} to the resource-handler contract. */
    public static ResourceHandler<ItemResource> wrap(IItemHandler itemHandler) {
        return new Wrapped(itemHandler);
    }

    private record Wrapped(IItemHandler handler) implements ResourceHandler<ItemResource> {
        @Override
        public int size() {
            return this.handler.getSlots();
        }

        @Override
        public ItemResource getResource(int index) {
            return ItemResource.of(this.handler.getStackInSlot(index));
        }

        @Override
        public long getAmountAsLong(int index) {
            return this.handler.getStackInSlot(index).getCount();
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            // An empty resource counts as valid for any slot without asking the inventory.
            return resource.isEmpty() || this.handler.isItemValid(index, resource.toStack());
        }

        /** Restores a slot to {@code before}, or reverses the change when it could not be set. */
        private Runnable undo(int index, ItemStack before, int netChange) {
            // A settable inventory gets the exact snapshot back, with its prior item, components
            // and count.
            if (this.handler instanceof IItemHandlerModifiable modifiable) {
                return () -> modifiable.setStackInSlot(index, before);
            }
            // Otherwise netChange is signed: +6 after inserting six means extract six again, and
            // -6 after extracting six means insert six copies of the saved stack.
            return netChange > 0
                    ? () -> this.handler.extractItem(index, netChange, false)
                    : () -> this.handler.insertItem(index, before.copyWithCount(-netChange), false);
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0) {
                return 0;
            }
            ItemStack before = this.handler.getStackInSlot(index).copy();
            // The false flag makes this a real insert, not a simulation; with amount 10 and a
            // remainder of 4, six were inserted.
            ItemStack remainder = this.handler.insertItem(index, resource.toStack(amount), false);
            int inserted = amount - remainder.getCount();
            if (inserted > 0) {
                transaction.onAbort(undo(index, before, inserted));
            }
            return inserted;
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0) {
                return 0;
            }
            ItemStack current = this.handler.getStackInSlot(index);
            // extractItem takes no item type, so without this check it would remove whatever the
            // slot holds.
            if (!resource.matches(current)) {
                return 0;
            }
            ItemStack before = current.copy();
            ItemStack removed = this.handler.extractItem(index, amount, false);
            int extracted = removed.getCount();
            if (extracted > 0) {
                transaction.onAbort(undo(index, before, -extracted));
            }
            return extracted;
        }
    }
}
