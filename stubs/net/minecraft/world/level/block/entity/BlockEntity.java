// Stand-in for the host (Minecraft): data and logic attached to one block position.
package net.minecraft.world.level.block.entity;

import com.cyvolor.mod.transfer.ValueInput;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The level creates these for blocks that have one, sets their level, calls
 * {@link #onLoad}, and on removal {@link #preRemoveSideEffects} then
 * {@link #setRemoved}. Saving goes through {@link #saveCustomOnly} and loading
 * through {@link #loadWithComponents}.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    @Nullable
    protected Level level;
    private BlockState blockState;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        if (!type.isValid(state)) {
            throw new IllegalStateException("Invalid block entity type for " + state + " at " + pos);
        }
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** The level keeps this up to date when the block's state changes under the entity. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Marks the entity's data as changed. The stand-in's level saves every
     * block entity it holds, so there is nothing to mark.
     */
    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Called once the entity is in a loaded level; nothing by default. */
    public void onLoad() {
    }

    /** Called by the level just before the block at {@code pos} is removed; nothing by default. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    protected void saveAdditional(ValueOutput out) {
    }

    protected void loadAdditional(ValueInput in) {
    }

    /** The entity's own data, without its id or position. */
    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(new ValueOutput(tag));
        return tag;
    }

    /** Loads what {@link #saveCustomOnly} wrote. */
    public final void loadWithComponents(ValueInput in) {
        loadAdditional(in);
    }

    /** What is sent to clients when the chunk is sent; nothing by default. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** The packet sent to clients when the block is updated; null sends none. */
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** Reads what the entity keeps from its item's components; nothing by default. */
    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    /** Writes what the entity gives back to its item's components; nothing by default. */
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    /** Called when a block item places this entity's block. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack);
        setChanged();
    }

    /** The components the block's item gets back from this entity (drops, pick-block). */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        collectImplicitComponents(builder);
        return builder.build();
    }
}
