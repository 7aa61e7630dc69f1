// Stand-in for the host (Minecraft): a chest's 27 slots, seen by the mod as an IItemHandler.
package net.minecraft.world.level.block.entity;

import java.util.List;

import com.cyvolor.mod.transfer.ValueInput;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class ChestBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /** The slots of the given chests one after the other, as one handler (one chest, or both halves of a double). */
    public static IItemHandlerModifiable handler(ChestBlockEntity... chests) {
        return new Handler(List.of(chests));
    }

    /** A removed chest drops what it holds. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) {
            // Each stack pops out whole at the block's centre, unlike vanilla, whose
            // Containers.dropContents scatters the contents in randomly sized pieces with random
            // offsets.
            for (int i = 0; i < items.size(); i++) {
                Block.popResource(level, pos, items.get(i));
                items.set(i, ItemStack.EMPTY);
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        ContainerHelper.saveAllItems(out, items);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Slots are read straight from the input with no loot-table check. Vanilla loads the items
        // only when no loot table is stored; this stub never does that check.
        items.clear();
        in.loadItems(items);
    }

    private record Handler(List<ChestBlockEntity> chests) implements IItemHandlerModifiable {
        @Override
        public int getSlots() {
            return chests.size() * 27;
        }

        private ChestBlockEntity chest(int slot) {
            return chests.get(slot / 27);
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return chest(slot).getItem(slot % 27);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            chest(slot).setItem(slot % 27, stack);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }

        /** Puts as much of {@code stack} as fits (same item and components, up to the stack limit). */
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            ItemStack existing = getStackInSlot(slot);
            if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
                return stack;
            }
            int moved = Math.min(stack.getMaxStackSize() - existing.getCount(), stack.getCount());
            if (moved <= 0) {
                return stack;
            }
            if (!simulate) {
                setStackInSlot(slot, stack.copyWithCount(existing.getCount() + moved));
            }
            return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack existing = getStackInSlot(slot);
            int taken = Math.min(amount, existing.getCount());
            if (existing.isEmpty() || taken <= 0) {
                return ItemStack.EMPTY;
            }
            if (!simulate) {
                setStackInSlot(slot, taken == existing.getCount() ? ItemStack.EMPTY
                        : existing.copyWithCount(existing.getCount() - taken));
            }
            return existing.copyWithCount(taken);
        }
    }
}
