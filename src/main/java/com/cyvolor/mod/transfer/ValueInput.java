package com.cyvolor.mod.transfer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/**
 * A typed wrapper over an NBT tag and registry access, read with fallbacks for missing
 * or mistyped keys. The registry provider is kept alongside the tag because item decoding
 * needs both.
 */
public record ValueInput(CompoundTag tag, HolderLookup.Provider registries) {
    public int getIntOr(String key, int fallback) {
        // Any numeric tag type passes this check, so a value saved at another number width is
        // still read instead of falling back.
        return this.tag.contains(key, Tag.TAG_ANY_NUMERIC) ? this.tag.getInt(key) : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return this.tag.contains(key, Tag.TAG_ANY_NUMERIC) ? this.tag.getLong(key) : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        // Booleans are stored as numeric tags, so the numeric check applies; any nonzero value
        // reads as true.
        return this.tag.contains(key, Tag.TAG_ANY_NUMERIC) ? this.tag.getBoolean(key) : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return this.tag.contains(key, Tag.TAG_STRING) ? this.tag.getString(key) : fallback;
    }

    /** Loads every slot of {@code items} from the tag. */
    public void loadItems(NonNullList<ItemStack> items) {
        // Only the slots listed in the tag are written. Entries of items that are not listed keep
        // their current contents.
        ContainerHelper.loadAllItems(this.tag, items, this.registries);
    }
}
