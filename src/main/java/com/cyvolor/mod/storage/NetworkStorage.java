package com.cyvolor.mod.storage;

import com.cyvolor.mod.transfer.CombinedResourceHandler;
import com.cyvolor.mod.transfer.ItemResource;
import com.cyvolor.mod.transfer.ResourceHandler;
import com.cyvolor.mod.transfer.Transaction;
import com.cyvolor.mod.transfer.TransactionContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The virtual storage of one wireless network: all registered inventories
 * combined into a single item handler, with per-part rules applied.
 *
 * <p>Insertion honours priority (high priority parts fill first) and then
 * prefers stacking over the first empty space, anywhere in the network. Rules
 * decide which items a part may store.</p>
 */
public class NetworkStorage extends CombinedResourceHandler<ItemResource> {
    /** One registered storage block and the rule that governs it. */
    public record Part(ResourceHandler<ItemResource> handler, BlockPos pos, StorageRule rule) {
    }

    /**
     * Sorted and immutable, and in the same order as the handlers given to the superclass, so
     * getHandlerIndex maps directly to a part.
     */
    private final List<Part> parts;

    private NetworkStorage(List<Part> parts) {
        super(parts.stream().map(Part::handler).toList());
        this.parts = parts;
    }

    /**
     * Parts ordered by priority (descending), filtered (whitelist) parts
     * before the rest at the same priority.
     */
    public static NetworkStorage of(List<Part> parts) {
        List<Part> sorted = new ArrayList<>(parts);
        // Priority runs descending. Because false sorts before true, whitelisted parts come first
        // within equal priority, and the stable sort keeps the given order otherwise.
        sorted.sort(Comparator.<Part>comparingInt(part -> part.rule().priority()).reversed()
            .thenComparing(part -> !part.rule().filtered()));
        return new NetworkStorage(List.copyOf(sorted));
    }

    public List<Part> parts() {
        return parts;
    }

    private boolean accepts(int index, ItemResource resource) {
        // An empty resource is never refused by a rule.
        return resource.isEmpty() || parts.get(getHandlerIndex(index)).rule().accepts(resource.getItem());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return accepts(index, resource) && super.isValid(index, resource);
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        // Slot-targeted inserts obey the part's rule too.
        return accepts(index, resource) ? super.insert(index, resource, amount, transaction) : 0;
    }

    @Override
    public int insert(ItemResource resource, int amount, TransactionContext transaction) {
        // An empty resource or a non-positive amount inserts nothing.
        if (resource.isEmpty() || amount <= 0) return 0;
        // This transaction is nested in the caller's, so aborting the caller's transaction undoes
        // these inserts.
        try (Transaction tx = Transaction.open(transaction)) {
            int inserted = 0;
            // Each pass walks every part in priority order. Stacking therefore wins network-wide:
            // a low-priority part holding a matching stack receives items before a high-priority
            // part's empty slot.
            for (int pass = 0; pass < 2 && inserted < amount; pass++) { // 0: stacking, 1: empty slots
                for (Part part : parts) {
                    if (!part.rule().accepts(resource.getItem())) continue;
                    ResourceHandler<ItemResource> handler = part.handler();
                    for (int slot = 0; slot < handler.size() && inserted < amount; slot++) {
                        ItemResource held = handler.getResource(slot);
                        boolean stacking = pass == 0;
                        // Stacking needs an exact resource match, components included.
                        if (stacking ? held.equals(resource) : held.isEmpty()) {
                            inserted += handler.insert(slot, resource, amount - inserted, tx);
                        }
                    }
                    if (inserted == amount) break;
                }
            }
            tx.commit();
            return inserted;
        }
    }
}
