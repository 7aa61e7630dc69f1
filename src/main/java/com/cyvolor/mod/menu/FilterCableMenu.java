package com.cyvolor.mod.menu;

import com.cyvolor.mod.blockentity.FilterCableBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Filter Cable's menu: a 9×2 grid of ghost filter slots above the player's inventory, plus buttons
 * for priority, allow/deny mode and copying the filter.
 *
 * <p>Ghost slots hold copies with count 1 and refuse placement and pickup; clicking one with a carried
 * item or shift-clicking an inventory item fills it, clicking it with an empty cursor clears it.
 */
public class FilterCableMenu extends AbstractContainerMenu {

    /**
     * Button ids passed to clickMenuButton. The client screen must send the same numbers.
     */
    public static final int MINUS = 0;
    public static final int PLUS = 1;
    public static final int MINUS_TEN = 2;
    public static final int PLUS_TEN = 3;
    public static final int MODE = 4;

    public static final int COPY = 5;

    /** Where the 9×2 filter's slots start, top-left, in the panel's own coordinates. */
    public static final int FILTER_X = 8;
    public static final int FILTER_Y = 38;

    /** Where the player's inventory's slots start. */
    public static final int INVENTORY_Y = 100;
    public static final int HOTBAR_Y = 158;
    /**
     * Ghost slots are menu slots 0–17, the main inventory is 18–44 and the hotbar is 45–53: 18 +
     * 27 + 9 = 54 slots.
     */
    private static final int FILTER_SLOTS = 18;

    /** Null on the client side. */
    @Nullable
    private final FilterCableBlockEntity cable;
    private final ContainerData data;
    private final ContainerLevelAccess access;

    public FilterCableMenu(int containerId, Inventory inventory) {
        // Three values: priority at index 0, allow at index 1, kind at index 2.
        this(containerId, inventory, null, new SimpleContainer(FILTER_SLOTS), new SimpleContainerData(3));
    }

    /** Client side: the settings carried by the type's extra data. */
    public FilterCableMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        this(containerId, inventory, null, new SimpleContainer(FILTER_SLOTS), readSettings(extraData));
    }

    private static ContainerData readSettings(FriendlyByteBuf buffer) {
        SimpleContainerData settings = new SimpleContainerData(3);
        // Reads the three ints in index order, so the server must write them in the same order.
        for (int i = 0; i < settings.getCount(); i++) {
            settings.set(i, buffer.readInt());
        }
        return settings;
    }

    /** Server side: the BlockEntity's own filter and settings. */
    public FilterCableMenu(int containerId, Inventory inventory, FilterCableBlockEntity cable) {
        this(containerId, inventory, cable, cable.filter(), cable.data());
    }

    private FilterCableMenu(int containerId, Inventory inventory, @Nullable FilterCableBlockEntity cable,
            Container filter, ContainerData data) {
        super(ModMenus.FILTER_CABLE_MENU.get(), containerId);
        this.cable = cable;
        this.data = data;
        // The client has no position to check. stillValid() skips the check when cable is null
        // anyway.
        this.access = cable == null
                ? ContainerLevelAccess.NULL
                : ContainerLevelAccess.create(cable.getLevel(), cable.getBlockPos());

        for (int slot = 0; slot < FILTER_SLOTS; slot++) {
            // Slots 0–8 form the top row and 9–17 the second. For example, slot 10 sits at x = 8 +
            // 1·18 = 26, y = 38 + 18 = 56.
            addSlot(new Ghost(filter, slot, FILTER_X + (slot % 9) * 18, FILTER_Y + (slot / 9) * 18));
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9–35 are the main grid and 0–8 the hotbar.
                addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, HOTBAR_Y));
        }

        // Data slots sync as 16-bit values, which is why priority() casts back to short.
        addDataSlots(data);
    }

    /**
     * A filter slot: shows an item but can't be placed into or taken from directly.
     */
    private static final class Ghost extends Slot {

        Ghost(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    public int priority() {
        // Restores the sign. For example, -5 arrives as 65531 and (short) turns it back into -5.
        return (short) data.get(0);
    }

    public boolean allow() {
        return data.get(1) != 0;
    }

    public int kind() {
        return data.get(2);
    }

    public boolean isGhost(Slot slot) {
        return slot instanceof Ghost;
    }

    /** Drags never spread into ghost slots. */
    @Override
    public boolean canDragTo(Slot slot) {
        return !isGhost(slot);
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return !isGhost(slot);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Ghost clicks never reach super. Only pickup and shift-clicks act; swaps, throws and
        // other click types are ignored.
        if (slotId >= 0 && slotId < FILTER_SLOTS) {
            if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) {
                return;
            }
            ItemStack carried = getCarried();
            if (carried.isEmpty()) {
                // Clicking with an empty cursor clears the ghost slot.
                setGhost(slotId, ItemStack.EMPTY);
            } else if (!listed(carried)) {
                setGhost(slotId, carried);
            }
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /** Shift-clicking an inventory stack copies it into the first free filter slot; nothing actually moves. */
    @Override
    public ItemStack quickMoveStack(Player player, int slotId) {
        // Returning EMPTY also ends the repeated quick-move loop, since no stack ever moves.
        if (slotId < FILTER_SLOTS) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = getSlot(slotId).getItem();
        if (!stack.isEmpty() && !listed(stack)) {
            for (int slot = 0; slot < FILTER_SLOTS; slot++) {
                // When all 18 slots are filled, the shift-click does nothing.
                if (getSlot(slot).getItem().isEmpty()) {
                    setGhost(slot, stack);
                    break;
                }
            }
        }
        return ItemStack.EMPTY;
    }

    public boolean clickMenuButton(Player player, int buttonId) {
        // Only the server menu changes settings. They reach the client through the data slots.
        if (cable == null) {
            // The client copy has nothing to write to.
            return false;
        }
        switch (buttonId) {
            // Any limits on priority are left to setPriority.
            case MINUS -> cable.setPriority(cable.priority() - 1);
            case PLUS -> cable.setPriority(cable.priority() + 1);
            case MINUS_TEN -> cable.setPriority(cable.priority() - 10);
            case PLUS_TEN -> cable.setPriority(cable.priority() + 10);
            case MODE -> cable.setAllow(!cable.allow());
            case COPY -> {
                if (!cable.copyFromInventory()) {
                    player.displayClientMessage(
                            Component.translatable("message.cyvolor.filter_empty"), true);
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy is always valid. On the server, the player must stay in reach and the
        // block must still be the cable's block.
        return cable == null
                || stillValid(access, player, cable.getBlockState().getBlock());
    }

    private boolean listed(ItemStack stack) {
        for (int slot = 0; slot < FILTER_SLOTS; slot++) {
            // isSameItem compares only the item type, so stacks that differ only in their data
            // count as duplicates.
            if (ItemStack.isSameItem(getSlot(slot).getItem(), stack)) {
                return true;
            }
        }
        return false;
    }

    private void setGhost(int slot, ItemStack stack) {
        // Stores a copy with a count of 1, so the carried or inventory stack is never reduced.
        getSlot(slot).set(stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
    }
}
