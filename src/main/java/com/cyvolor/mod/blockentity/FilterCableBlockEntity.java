package com.cyvolor.mod.blockentity;

import com.cyvolor.mod.block.CableConnection;
import com.cyvolor.mod.block.NetworkCableBlock;
import com.cyvolor.mod.menu.FilterCableMenu;
import com.cyvolor.mod.storage.StorageRule;
import com.cyvolor.mod.transfer.ItemHandlers;
import com.cyvolor.mod.transfer.ValueInput;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A filter cable: a normal cable with a rule.
 *
 * <p>The rule is a set of item types with an allow/deny switch and a priority.</p>
 *
 * <p>This base class is the plain filter. {@link IoCableBlockEntity} extends it;
 * {@link #kind()} says which flavour this is.</p>
 */
public class FilterCableBlockEntity extends CableBlockEntity implements MenuProvider {

    /**
     * Eighteen slots. copyFromInventory stops at the same count.
     */
    private final SimpleContainer filter = new SimpleContainer(StorageRule.MAX_FILTER) {
        @Override
        public int getMaxStackSize() {
            return 1; // filter slots hold a single example item, never a stack
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarding marks the cable dirty, so edits made through the menu are saved.
            FilterCableBlockEntity.this.setChanged();
        }
    };

    private int priority;
    private boolean allow = true;

    /** Filter data for the menu; the kind rides along for the client screen. */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Index 0 is priority, 1 is allow as 0 or 1, and 2 is kind. Kind is read-only: set
            // ignores index 2.
            return index == 0 ? priority : index == 1 ? (allow ? 1 : 0) : kind();
        }

        @Override
        public void set(int index, int value) {
            // Values sent from the screen go through the setters, so priority is clamped here too.
            if (index == 0) setPriority(value);
            else if (index == 1) setAllow(value != 0);
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public FilterCableBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.FILTER_CABLE_BE.get(), pos, state);
    }

    protected FilterCableBlockEntity(BlockEntityType<?> type,
                                     BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The variant: 0 filter, 1 import, 2 export. */
    public int kind() {
        return 0;
    }

    public SimpleContainer filter() {
        return filter;
    }

    public ContainerData data() {
        return data;
    }

    public int priority() {
        return priority;
    }

    public void setPriority(int value) {
        // Priority stays within -99 to 99; for example, 150 becomes 99.
        priority = Math.clamp(value, StorageRule.MIN_PRIORITY, StorageRule.MAX_PRIORITY);
        setChanged();
    }

    public boolean allow() {
        return allow;
    }

    public void setAllow(boolean value) {
        allow = value;
        setChanged();
    }

    /** The live rule, rebuilt from the filter slots. */
    public StorageRule rule() {
        // A LinkedHashSet keeps first-seen slot order and holds each item type once.
        Set<Item> items = new LinkedHashSet<>();
        for (int i = 0; i < filter.getContainerSize(); i++) {
            if (!filter.getItem(i).isEmpty()) items.add(filter.getItem(i).getItem());
        }
        return new StorageRule(priority, allow, items);
    }

    /**
     * The "copy from inventory" button: take one of each item type found in
     * plugged-in inventories, up to the filter's size. Returns whether the
     * filter changed.
     */
    public boolean copyFromInventory() {
        if (level == null) return false;

        List<Item> found = new ArrayList<>();
        for (Direction d : Direction.values()) {
            // Only a plugged side is read.
            if (getBlockState().getValue(NetworkCableBlock.CONNECTIONS.get(d)) != CableConnection.PLUG
                    && getBlockState().getValue(NetworkCableBlock.CONNECTIONS.get(d)) != CableConnection.PLUG_LOW) continue;

            var target = ItemHandlers.block(
                    level,
                    worldPosition.relative(d), d.getOpposite());
            if (target == null) continue;

            // One template per type, even when two faces see the same inventory.
            for (int slot = 0; slot < target.size() && found.size() < StorageRule.MAX_FILTER; slot++) {
                var resource = target.getResource(slot);
                if (!resource.isEmpty() && !found.contains(resource.getItem())) {
                    found.add(resource.getItem());
                }
            }
        }

        // When nothing is found, the existing filter is left untouched.
        if (found.isEmpty()) return false;

        // A successful copy replaces the whole filter; slots past the found types end up empty.
        filter.clearContent();
        for (int i = 0; i < found.size(); i++) {
            // One item per slot, matching the slot size of 1.
            filter.setItem(i, new ItemStack(found.get(i)));
        }
        return true;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.cyvolor.filter_cable");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new FilterCableMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("priority", priority);
        out.putBoolean("allow", allow);
        ContainerHelper.saveAllItems(out, filter.getItems());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing priority reads as 0 and a missing allow reads as true. Edited priorities are
        // clamped.
        priority = Math.clamp(in.getIntOr("priority", 0), StorageRule.MIN_PRIORITY, StorageRule.MAX_PRIORITY);
        allow = in.getBooleanOr("allow", true);
        // Clearing first stops slots absent from the save from keeping their old items.
        filter.clearContent();
        in.loadItems(filter.getItems());
    }
}
