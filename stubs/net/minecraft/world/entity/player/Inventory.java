// Stand-in for the host (Minecraft): a player's inventory.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armour slots (36-39) and the offhand (40). */
public class Inventory extends SimpleContainer {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int HOTBAR = 9;

    public final Player player;
    private final NonNullList<ItemStack> items = getItems();
    private int selected;

    public Inventory(Player player) {
        super(41);
        this.player = player;
    }

    /** The selected hotbar slot, 0 to 8. */
    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= HOTBAR) {
            throw new IllegalArgumentException("Not a hotbar slot: " + slot);
        }
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** A slot holding the same item with room left: the selected one, the offhand, then the main slots. */
    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRoomFor(items.get(selected), stack)) {
            return selected;
        }
        if (hasRoomFor(items.get(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (hasRoomFor(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasRoomFor(ItemStack held, ItemStack stack) {
        return !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)
                && held.isStackable() && held.getCount() < held.getMaxStackSize();
    }

    /**
     * Adds as much of {@code stack} as fits, stacking onto matching slots before empty ones. The stack shrinks by
     * what was added; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) {
                slot = getFreeSlot();
            }
            if (slot < 0) {
                return false;
            }
            ItemStack held = items.get(slot);
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - held.getCount());
            if (moved <= 0) {
                return false;
            }
            if (held.isEmpty()) {
                items.set(slot, stack.copyWithCount(moved));
            } else {
                held.grow(moved);
            }
            stack.shrink(moved);
        }
        return true;
    }
}
