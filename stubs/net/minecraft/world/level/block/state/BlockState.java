// Stand-in for the host (Minecraft): one state of a block, shared by every position that holds it.
package net.minecraft.world.level.block.state;

import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * States are canonical: {@link #setValue} hands back the definition's one
 * instance for the new combination, so states compare by identity. The hook
 * methods below are how the world calls into the state's block.
 */
public final class BlockState {
    private final Block owner;
    private final StateDefinition<Block, BlockState> definition;
    private final int index;

    public BlockState(Block owner, StateDefinition<Block, BlockState> definition, int index) {
        this.owner = owner;
        this.definition = definition;
        this.index = index;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean isAir() {
        return owner == Blocks.AIR;
    }

    /** Whether placing a block here may replace this one (air and water). */
    public boolean canBeReplaced() {
        return owner.properties.replaceable;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return definition.value(index, property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        return definition.with(index, property, value);
    }

    // ---- Hooks into the block ----------------------------------------------

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    /** Whether the block's shape covers its whole {@code face}, so things can rest on it. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return getShape(level, pos).coversFace(face);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean hasBlockEntity() {
        return owner instanceof BaseEntityBlock;
    }

    /** A new block entity for this state at {@code pos}, or null for a block without one. */
    @Nullable
    public BlockEntity createBlockEntity(BlockPos pos) {
        return owner instanceof BaseEntityBlock entityBlock ? entityBlock.newBlockEntity(pos, this) : null;
    }

    /** The ticker the block gives a block entity of {@code type} in {@code level}, or null. */
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return owner instanceof BaseEntityBlock entityBlock ? entityBlock.getTicker(level, this, type) : null;
    }

    /** Called by the level after this state was set at {@code pos} in place of {@code oldState}. */
    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    /** The state this one becomes after the neighbour on {@code direction} changed to {@code neighbourState}. */
    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                  BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public String toString() {
        StringJoiner values = new StringJoiner(",", "[", "]");
        for (Property<?> property : definition.getProperties()) {
            values.add(property.getName() + "=" + valueName(property));
        }
        return owner + (definition.getProperties().isEmpty() ? "" : values.toString());
    }

    private <T extends Comparable<T>> String valueName(Property<T> property) {
        return property.getName(getValue(property));
    }
}
