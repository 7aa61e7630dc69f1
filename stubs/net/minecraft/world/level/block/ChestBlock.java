// Stand-in for the host (Minecraft): the chest block, single or one half of a double chest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A chest placed beside a single chest facing the same way (to the left or
 * right of its facing) joins it into a double chest: the two halves become
 * LEFT and RIGHT and share one 54-slot inventory. Removing a half leaves the
 * other single again.
 */
public class ChestBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    private static final VoxelShape SHAPE = box(1, 0, 1, 15, 14, 15);

    public ChestBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TYPE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /** The side the other half of a double chest is on (LEFT: clockwise of the facing). */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    /** A newly placed single chest joins a single chest beside it that faces the same way. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (level.isClientSide() || oldState.getBlock() instanceof ChestBlock || state.getValue(TYPE) != ChestType.SINGLE) {
            return;
        }
        Direction facing = state.getValue(FACING);
        for (ChestType type : new ChestType[] {ChestType.LEFT, ChestType.RIGHT}) {
            BlockState joined = state.setValue(TYPE, type);
            BlockPos other = pos.relative(getConnectedDirection(joined));
            BlockState there = level.getBlockState(other);
            if (there.getBlock() instanceof ChestBlock && there.getValue(TYPE) == ChestType.SINGLE
                    && there.getValue(FACING) == facing) {
                level.setBlock(pos, joined, UPDATE_ALL);
                level.setBlock(other, there.setValue(TYPE, type == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT), UPDATE_ALL);
                return;
            }
        }
    }

    /** A half whose partner went away is single again. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        if (state.getValue(TYPE) != ChestType.SINGLE && direction == getConnectedDirection(state)
                && !isPartner(state, neighbourState)) {
            return state.setValue(TYPE, ChestType.SINGLE);
        }
        return state;
    }

    private static boolean isPartner(BlockState half, BlockState other) {
        return other.getBlock() instanceof ChestBlock && other.getValue(FACING) == half.getValue(FACING)
                && other.getValue(TYPE) != ChestType.SINGLE && other.getValue(TYPE) != half.getValue(TYPE);
    }

    /**
     * The chest's inventory for Capabilities.ItemHandler.BLOCK: its 27 slots, or
     * for a double chest both halves' 54 (the LEFT half's slots first), the same
     * from either half and any side.
     */
    @Nullable
    public static IItemHandler itemHandler(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity entity,
                                           @Nullable Direction side) {
        if (!(entity instanceof ChestBlockEntity chest)) {
            return null;
        }
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            BlockPos other = pos.relative(getConnectedDirection(state));
            if (isPartner(state, level.getBlockState(other))
                    && level.getBlockEntity(other) instanceof ChestBlockEntity partner) {
                return state.getValue(TYPE) == ChestType.LEFT
                        ? ChestBlockEntity.handler(chest, partner) : ChestBlockEntity.handler(partner, chest);
            }
        }
        return ChestBlockEntity.handler(chest);
    }
}
