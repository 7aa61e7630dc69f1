// Stand-in for the host (Minecraft): slot list helpers and saving/loading a list of stacks as NBT.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Saved as an "Items" list of {Slot, id, count, components}; empty slots are left out.
 */
public final class ContainerHelper {
    /** The component types a saved stack may carry. */
    private static final List<DataComponentType<?>> SAVED_TYPES = List.of(DataComponents.CUSTOM_DATA,
            DataComponents.DYED_COLOR);

    private ContainerHelper() {
    }

    /** Takes up to {@code amount} from a slot of the list. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
                ? items.get(slot).split(amount)
                : ItemStack.EMPTY;
    }

    /** Empties a slot of the list and returns what it held. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    public static void saveAllItems(ValueOutput out, NonNullList<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                CompoundTag entry = save(stack);
                entry.putByte("Slot", (byte) i);
                list.add(entry);
            }
        }
        out.tag().put("Items", list);
    }

    /** Sets each listed slot; slots not in the tag keep what they hold. */
    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getListOrEmpty("Items");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            int slot = entry.getIntOr("Slot", -1) & 255;
            if (slot < items.size()) {
                items.set(slot, parse(entry, registries));
            }
        }
    }

    private static CompoundTag save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(stack.getItem()));
        tag.putInt("count", stack.getCount());
        DataComponentMap components = stack.getComponents();
        if (!components.isEmpty()) {
            CompoundTag saved = new CompoundTag();
            components.asMap().forEach((type, value) -> type.save(saved, value));
            tag.put("components", saved);
        }
        return tag;
    }

    /** The stack the tag describes; an unknown item gives an empty stack. */
    private static ItemStack parse(CompoundTag tag, HolderLookup.Provider registries) {
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        Item item = id == null ? null : registries.lookupOrThrow(Registries.ITEM).getValue(id);
        if (item == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        CompoundTag saved = tag.getCompoundOrEmpty("components");
        for (DataComponentType<?> type : SAVED_TYPES) {
            put(stack, type, saved);
        }
        return stack;
    }

    private static <T> void put(ItemStack stack, DataComponentType<T> type, CompoundTag saved) {
        T value = type.load(saved);
        if (value != null) {
            stack.set(type, value);
        }
    }
}
