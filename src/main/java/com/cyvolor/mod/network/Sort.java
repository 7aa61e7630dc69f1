/*
 * Lists the terminal's sort modes, cycles between them, and builds a comparator over
 * stack-and-count entries for each mode.
 */
package com.cyvolor.mod.network;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public enum Sort {
    NAME, COUNT, MOD;

    /**
     * Clamps like Signal.from: values below 0 give NAME, values above 2 give MOD.
     */
    public static Sort from(int value) {
		return values()[Math.clamp(value, 0, values().length - 1)];
	}

    public Sort next() {
        // Wraps around: NAME to COUNT to MOD and back to NAME.
        return values()[(ordinal() + 1) % values().length];
    }

    /** Lang key of the button's label. */
    public String key() {
        return "sort_" + name().toLowerCase(Locale.ROOT);
    }

    /** The order of stacks and their counts for this sort mode. */
    public Comparator<Map.Entry<ItemStack, Long>> comparator() {
        Comparator<Map.Entry<ItemStack, Long>> byName = Comparator.comparing(
                entry -> entry.getKey().getHoverName().getString());
        return switch (this) {
            case NAME -> byName;
            // Largest counts first; equal counts fall back to the hover name.
            case COUNT -> Comparator.<Map.Entry<ItemStack, Long>>comparingLong(Map.Entry::getValue)
                    .reversed().thenComparing(byName);
            // Groups by the item's registry namespace, then by hover name.
            case MOD -> Comparator
                    .comparing((Map.Entry<ItemStack, Long> entry) -> BuiltInRegistries.ITEM.getKey(entry.getKey().getItem()).getNamespace())
                    .thenComparing(byName);
        };
    }
}
