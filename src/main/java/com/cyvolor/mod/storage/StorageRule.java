package com.cyvolor.mod.storage;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

/**
 * Per-part storage configuration.
 *
 * <p>Priority decides which part fills first; {@code allow} turns the filter
 * list into a whitelist or blacklist; an empty filter means everything is
 * accepted.</p>
 */
public record StorageRule(int priority, boolean allow, Set<Item> filter) {
    /**
     * Priority 0 with an empty filter accepts every item.
     */
    public static final StorageRule DEFAULT = new StorageRule(0, true, Set.of());
    public static final int MIN_PRIORITY = -99;
    public static final int MAX_PRIORITY = 99;
    /** Largest number of items in a filter list. */
    public static final int MAX_FILTER = 18;

    public StorageRule {
        // Out-of-range priorities are clamped, so 150 becomes 99 and -200 becomes -99.
        priority = Math.clamp(priority, MIN_PRIORITY, MAX_PRIORITY);
        // This is an unmodifiable copy, so later changes to the caller's set have no effect. It keeps
        // the caller's order (export walks the filter in slot order).
        filter = Collections.unmodifiableSet(new LinkedHashSet<>(filter));
    }

    /** Whether this rule is a non-empty whitelist. */
    public boolean filtered() {
        // Blacklists and empty lists do not count as filtered.
        return allow && !filter.isEmpty();
    }

    /** Whether this rule permits storing the item. */
    public boolean accepts(Item item) {
        // An empty filter accepts everything regardless of allow. Otherwise a whitelist requires
        // membership and a blacklist requires absence.
        return filter.isEmpty() || filter.contains(item) == allow;
    }
}
