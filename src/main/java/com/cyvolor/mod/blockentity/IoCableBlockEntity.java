package com.cyvolor.mod.blockentity;

import com.cyvolor.mod.block.CableConnection;
import com.cyvolor.mod.block.IoCableBlock;
import com.cyvolor.mod.block.NetworkCableBlock;
import com.cyvolor.mod.storage.StorageRule;
import com.cyvolor.mod.transfer.ItemHandlers;
import com.cyvolor.mod.transfer.ItemResource;
import com.cyvolor.mod.transfer.ResourceHandler;
import com.cyvolor.mod.transfer.Transaction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Import and export cables. Each moves at most {@link #BATCH} items per plugged
 * side per cycle.
 *
 * <p>Import pulls items its {@link StorageRule} accepts from the plugged
 * inventory into the network. Export pushes the item types in its filter slots
 * from the network into the plugged inventory, in slot order.</p>
 */
public class IoCableBlockEntity extends FilterCableBlockEntity {
    /** Items one import/export cable moves per batch. */
    public static final int BATCH = 8;

    /** Ticks between batches. */
    public static final int INTERVAL = 10;

    public IoCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.IO_CABLE_BE.get(), pos, state);
    }

    /**
     * This is decided by the block alone. Any block that is not an IoCableBlock counts as import.
     */
    public boolean export() {
        return getBlockState().getBlock() instanceof IoCableBlock io && io.export;
    }

    @Override
    public int kind() {
        // These values match the kind slot in the filter data: 1 import, 2 export.
        return export() ? 2 : 1;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(export()
                ? "block.cyvolor.export_cable" : "block.cyvolor.import_cable");
    }

    /** Whether this cable is plugged into {@code target}. */
    public boolean plugsInto(BlockPos target) {
        for (Direction d : Direction.values()) {
            // Only the side that faces target is checked. A target that is not adjacent gives
            // false.
            if (worldPosition.relative(d).equals(target)) {
                var connection = getBlockState().getValue(NetworkCableBlock.CONNECTIONS.get(d));
                return connection == CableConnection.PLUG || connection == CableConnection.PLUG_LOW;
            }
        }
        return false;
    }

    /** One batch of movement on every plugged side, to or from {@code network}. */
    public void move(ResourceHandler<ItemResource> network) {
        if (level == null || isRemoved()) return;

        // The rule is rebuilt once per batch, not per side.
        StorageRule rule = rule();
        for (Direction d : Direction.values()) {
            // Only a plugged side moves items.
            var connection = getBlockState().getValue(NetworkCableBlock.CONNECTIONS.get(d));
            if (connection != CableConnection.PLUG && connection != CableConnection.PLUG_LOW) continue;

            var target = ItemHandlers.block(
                    level,
                    worldPosition.relative(d), d.getOpposite());
            if (target == null) continue;

            // The budget is per side, so a cable plugged on two sides can move up to 16 items in a
            // batch.
            int budget = BATCH;
            if (export()) {
                // Filter item types in order, sharing one budget per side.
                for (Item item : rule.filter()) {
                    if (budget <= 0) break;
                    // Types that cannot move cost nothing from the budget.
                    budget -= transfer(network, target, ItemResource.of(item), budget);
                }
            } else {
                // Import walks the source's slots in order until the budget runs out.
                for (int slot = 0; slot < target.size() && budget > 0; slot++) {
                    var resource = target.getResource(slot);
                    if (resource.isEmpty() || !rule.accepts(resource.getItem())) continue;
                    budget -= transfer(target, network, resource, budget);
                }
            }
        }
    }

    /**
     * Move up to {@code budget} of {@code item} from one handler to the other,
     * inside one transaction. Returns how many moved.
     */
    public static int transfer(ResourceHandler<ItemResource> from,
                               ResourceHandler<ItemResource> to, ItemResource item, int budget) {
        if (item.isEmpty() || budget <= 0) return 0;

        try (Transaction tx = Transaction.openRoot()) {
            int taken;
            // The nested probe is never committed, so this extraction is rolled back on close. It
            // only measures what could be taken.
            try (Transaction probe = Transaction.open(tx)) {
                taken = from.extract(item, budget, probe);
            }
            // Returning here leaves the root uncommitted, so nothing moves.
            if (taken <= 0) return 0;

            int inserted = to.insert(item, taken, tx);
            if (inserted <= 0) return 0;

            // Only what the destination accepted is taken from the source.
            if (from.extract(item, inserted, tx) != inserted) return 0;
            // Nothing takes effect until this commit.
            tx.commit();
            return inserted;
        }
    }
}
