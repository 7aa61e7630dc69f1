// Stand-in for the host (Minecraft): a menu: slots over containers, synced data, the carried stack and clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * A server menu may be paired with its client twin (the menu the client built from the same
 * opening data); {@link #broadcastChanges} then copies the slots, the carried stack and the data
 * slots (as 16-bit values, the way the host's packets carry them) over to it.
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<DataRef> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private AbstractContainerMenu clientTwin;

    /** One synced value: index {@code index} of {@code data}. */
    private record DataRef(ContainerData data, int index) {
        int get() {
            return data.get(index);
        }

        void set(int value) {
            data.set(index, value);
        }
    }

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSlots.add(new DataRef(data, i));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Whether the player is still at the block the menu belongs to (within 8 blocks). */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() == block
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    /** A container of this menu changed. */
    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** Pairs this server menu with the client's menu and sends it everything. */
    public void setClientTwin(@Nullable AbstractContainerMenu twin) {
        clientTwin = twin;
        syncTwin();
    }

    /** Sends the changes to the client twin, if the menu has one. */
    public void broadcastChanges() {
        syncTwin();
    }

    /** Copies whatever differs on the client twin: slot stacks, the carried stack, data slots. */
    private void syncTwin() {
        AbstractContainerMenu twin = clientTwin;
        if (twin == null) {
            return;
        }
        for (int i = 0; i < Math.min(slots.size(), twin.slots.size()); i++) {
            ItemStack here = slots.get(i).getItem();
            if (!ItemStack.matches(here, twin.slots.get(i).getItem())) {
                twin.slots.get(i).set(here.copy());
            }
        }
        if (!ItemStack.matches(carried, twin.carried)) {
            twin.carried = carried.copy();
        }
        for (int i = 0; i < Math.min(dataSlots.size(), twin.dataSlots.size()); i++) {
            int value = (short) dataSlots.get(i).get();
            if (twin.dataSlots.get(i).get() != value) {
                twin.dataSlots.get(i).set(value);
            }
        }
    }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            give(player, carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Empties {@code container} into the player's inventory, dropping what doesn't fit. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            give(player, container.removeItemNoUpdate(i));
        }
    }

    private static void give(Player player, ItemStack stack) {
        if (!stack.isEmpty() && !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * Moves as much of {@code stack} as fits into slots {@code start..end-1}: onto matching
     * stacks first, then into the first empty slot that takes it. True when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack held = slot.getItem();
                if (!held.isEmpty() && ItemStack.isSameItemSameComponents(stack, held)) {
                    int room = slot.getMaxStackSize(held) - held.getCount();
                    if (room > 0) {
                        int amount = Math.min(room, stack.getCount());
                        stack.shrink(amount);
                        held.grow(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(slot.getMaxStackSize(stack), stack.getCount())));
                slot.setChanged();
                moved = true;
                break;
            }
        }
        return moved;
    }

    /**
     * A click on slot {@code slotId} (-999: outside the screen). PICKUP takes, places, merges or
     * swaps (button 0 all, 1 half or one); QUICK_MOVE repeats quickMoveStack while it moves the
     * same item; SWAP trades with hotbar slot {@code button} (40: offhand); PICKUP_ALL gathers
     * matching stacks onto the cursor.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        switch (type) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> quickMove(slotId, player);
            case SWAP -> swap(slotId, button, player);
            case PICKUP_ALL -> pickupAll(slotId, button, player);
            default -> {
            }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (button != 0 && button != 1) {
            return;
        }
        if (slotId == -999) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack held = slot.getItem();
        if (held.isEmpty()) {
            if (!carried.isEmpty()) {
                setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? held.getCount() : (held.getCount() + 1) / 2;
                slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    setCarried(taken);
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(held, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack swapped = carried;
                    setCarried(held);
                    slot.setByPlayer(swapped);
                }
            } else if (ItemStack.isSameItemSameComponents(held, carried)) {
                ItemStack cursor = carried;
                slot.tryRemove(held.getCount(), cursor.getMaxStackSize() - cursor.getCount(), player)
                        .ifPresent(taken -> {
                            cursor.grow(taken.getCount());
                            slot.onTake(player, taken);
                        });
            }
        }
        slot.setChanged();
    }

    private void quickMove(int slotId, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (!slot.mayPickup(player)) {
            return;
        }
        ItemStack moved = quickMoveStack(player, slotId);
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
            moved = quickMoveStack(player, slotId);
        }
    }

    private void swap(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= slots.size()
                || !(button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)) {
            return;
        }
        Slot slot = slots.get(slotId);
        Inventory inventory = player.getInventory();
        ItemStack hot = inventory.getItem(button);
        ItemStack held = slot.getItem();
        if (hot.isEmpty() && held.isEmpty()) {
            return;
        }
        if (hot.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, held);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, held);
            }
        } else if (held.isEmpty()) {
            if (slot.mayPlace(hot)) {
                int max = slot.getMaxStackSize(hot);
                if (hot.getCount() > max) {
                    slot.setByPlayer(hot.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(hot);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(hot)) {
            int max = slot.getMaxStackSize(hot);
            if (hot.getCount() > max) {
                slot.setByPlayer(hot.split(max));
                slot.onTake(player, held);
                give(player, held);
            } else {
                inventory.setItem(button, held);
                slot.setByPlayer(hot);
                slot.onTake(player, held);
            }
        }
    }

    private void pickupAll(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= slots.size() || carried.isEmpty()) {
            return;
        }
        Slot clicked = slots.get(slotId);
        if (clicked.hasItem() && clicked.mayPickup(player)) {
            return;
        }
        // First pass skips full stacks, the second takes them too.
        for (int pass = 0; pass < 2; pass++) {
            for (int n = 0; n < slots.size() && carried.getCount() < carried.getMaxStackSize(); n++) {
                Slot slot = slots.get(button == 0 ? n : slots.size() - 1 - n);
                ItemStack held = slot.getItem();
                if (slot.hasItem() && ItemStack.isSameItemSameComponents(held, carried) && slot.mayPickup(player)
                        && canTakeItemForPickAll(carried, slot)
                        && (pass == 1 || held.getCount() != held.getMaxStackSize())) {
                    ItemStack taken = slot.safeTake(held.getCount(), carried.getMaxStackSize() - carried.getCount(),
                            player);
                    carried.grow(taken.getCount());
                }
            }
        }
    }
}
