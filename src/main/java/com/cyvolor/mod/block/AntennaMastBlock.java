package com.cyvolor.mod.block;

import com.mojang.serialization.MapCodec;
import com.cyvolor.mod.network.Signal;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A mast section standing on an {@link AntennaBlock} (or on another mast
 * section). It has no logic of its own: interactions are forwarded to the
 * antenna below, and it drops as soon as nothing supports it anymore.
 */
public class AntennaMastBlock extends Block {
    public static final MapCodec<AntennaMastBlock> CODEC = simpleCodec(AntennaMastBlock::new);

    /** Whether this is the topmost section of the mast column. */
    public static final BooleanProperty TOP = BooleanProperty.create("top");

    /** Which way this mast points. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** The signal tier the mast is shown with. */
    public static final EnumProperty<Signal> TIER = EnumProperty.create("tier", Signal.class,
        Signal.TWO_G, Signal.FOUR_G, Signal.FIVE_G, Signal.SATELLITE);

    /** A narrow central column. */
    private static final VoxelShape SHAPE = box(4, 0, 4, 12, 16, 12);

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    public AntennaMastBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // TIER accepts only the four listed Signal values, and TWO_G facing north is the state a
        // fresh mast starts in.
        registerDefaultState(stateDefinition.any()
            .setValue(TOP, false).setValue(TIER, Signal.TWO_G).setValue(FACING, Direction.NORTH));
    }

    /**
     * The antenna one or two cells below this mast section, or {@code null}
     * if there isn't one. Shared by both forwarding hooks.
     */
    private static BlockPos base(BlockGetter level, BlockPos pos) {
        // The nearest cell is checked first, so an antenna directly below wins over one two cells
        // down.
        for (int i = 1; i <= 2; i++) { // only the two cells below are checked for an antenna
            if (level.getBlockState(pos.below(i)).getBlock() instanceof AntennaBlock) {
                return pos.below(i);
            }
        }
        return null;
    }

    /**
     * Using an item on the mast is forwarded to the antenna below.
     */
    @Override
    protected InteractionResult useItemOn(
        ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
        InteractionHand hand, BlockHitResult hit
    ) {
        BlockPos base = base(level, pos);
        // PASS lets the click fall through to normal handling when no antenna is within reach.
        if (base == null) return InteractionResult.PASS;
        // The hit is moved to the antenna's position so its handler sees its own block, not the
        // mast; its result is returned unchanged.
        return level.getBlockState(base).useItemOn(stack, level, player, hand, hit.withPosition(base));
    }

    /**
     * Right-clicking the mast with an empty hand is forwarded to the antenna below.
     */
    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        BlockPos base = base(level, pos);
        if (base == null) return InteractionResult.PASS;
        return level.getBlockState(base).useWithoutItem(level, player, hit.withPosition(base));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TOP, TIER, FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE; // identical for every state
    }

    /**
     * Only survives on top of an {@link AntennaBlock} or another mast section.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Block below = level.getBlockState(pos.below()).getBlock();
        // A mast may also stand on a mast, so a column can be taller than the two cells base()
        // searches; sections higher up get PASS from both use hooks.
        return below instanceof AntennaBlock || below instanceof AntennaMastBlock;
    }

    @Override
    protected BlockState updateShape(
        BlockState state, LevelReader level, ScheduledTickAccess ticks,
        BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random
    ) {
        // when the support below goes away, the mast turns into air
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            // Only a change below is checked. Each section that turns to air triggers the same
            // DOWN update in the one above, so the whole column collapses bottom-up.
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /**
     * Breaking a mast section also breaks the antenna it stands on, looking
     * down through at most two cells of mast column.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs on the server only, so the antenna is destroyed once and any drops come from the
        // server.
        if (!level.isClientSide()) {
            BlockPos belowPos = pos.below();
            // Checks pos.below(1) and pos.below(2), the same reach as base(). For example, with
            // the antenna at y=64 and masts at 65 and 66, breaking 66 finds it on the second pass.
            for (int i = 0; i < 2; i++) {
                if (level.getBlockState(belowPos).getBlock() instanceof AntennaBlock) {
                    // The antenna drops its items only when the player is not in creative.
                    level.destroyBlock(belowPos, !player.isCreative(), player);
                    break;
                }
                if (!(level.getBlockState(belowPos).getBlock() instanceof AntennaMastBlock)) {
                    break; // the column ends without an antenna
                }
                belowPos = belowPos.below();
            }
        }
        // Called last so the mast's own break handling still runs after the antenna is gone.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
