package com.cyvolor.mod.block;

import com.mojang.serialization.MapCodec;
import com.cyvolor.mod.blockentity.CableBlockEntity;
import com.cyvolor.mod.transfer.ItemHandlers;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A network cable block. Each of the six sides holds a {@link CableConnection}
 * derived from the neighbouring block and the cut sides stored in the
 * {@link CableBlockEntity}; the {@link #HUB} flag is set when three or more
 * sides are connected.
 */
public class NetworkCableBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {

    public static final MapCodec<NetworkCableBlock> CODEC = simpleCodec(NetworkCableBlock::new);

    public static final EnumMap<Direction, EnumProperty<CableConnection>> CONNECTIONS = new EnumMap<>(Direction.class);

    public static final BooleanProperty HUB = BooleanProperty.create("hub");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    static {
        for (Direction direction : Direction.values()) {
            // Property names come from the direction names, one property per side.
            CONNECTIONS.put(direction, EnumProperty.create(direction.getName(), CableConnection.class));
        }
    }

    public NetworkCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every side starts as NONE with the hub flag false, matching a cable with nothing around
        // it.
        BlockState state = this.stateDefinition.any();
        for (EnumProperty<CableConnection> side : CONNECTIONS.values()) {
            state = state.setValue(side, CableConnection.NONE);
        }
        this.registerDefaultState(state.setValue(HUB, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CableBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        CONNECTIONS.values().forEach(builder::add);
        builder.add(HUB, WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    // ---- Colour: 16 plain colours, then striped pairs --------------------------

    /** The value returned when there is no cable block entity to read a colour from. */
    public static final int ANY_COLOUR = -1;

    /** The top dye-encoding value: stripes start at 16 (see {@link #striped}). */
    public static final int MAX_COLOUR = 271;

    /** The colour of the cable block at {@code pos}, or {@link #ANY_COLOUR} if it
     * isn't a cable. */
    public static int colour(BlockGetter level, BlockPos pos) {
        // -1 never collides with a real colour value, which always falls in 0..271.
        return level.getBlockEntity(pos) instanceof CableBlockEntity cable
                ? cable.colour() : ANY_COLOUR;
    }

    /**
     * Encodes an unordered stripe pair into one colour value (16..271). The pair
     * order never matters: blue + green and green + blue are the same cable.
     */
    public static int striped(DyeColor a, DyeColor b) {
        int lo = Math.min(a.getId(), b.getId());
        int hi = Math.max(a.getId(), b.getId());
        // Example: dyes with ids 5 and 1 give lo 1 and hi 5, so 16 + 16 + 5 = 37. Two dyes of id
        // 15 give 16 + 240 + 15 = 271, the top value. Equal dyes still land in the striped range,
        // never on the plain value.
        return 16 + lo * 16 + hi;
    }

    /** The base of a colour value: the colour itself, or a stripe's first dye. */
    public static int baseDye(int colour) {
        // This undoes striped: 37 gives (37 - 16) / 16 = 1. Values below 16, including ANY_COLOUR,
        // pass through unchanged.
        return colour < 16 ? colour : (colour - 16) / 16;
    }

    /** The stripe of a colour value: itself when uniform, else its second dye. */
    public static int stripeDye(int colour) {
        // 37 gives (37 - 16) % 16 = 5, the higher of the two dye ids.
        return colour < 16 ? colour : (colour - 16) % 16;
    }

    // ---- Cuts: severed connections persist per side --------------------------

    /** Whether the cable at {@code pos} has its {@code side} marked as cut. */
    public static boolean isCut(BlockGetter level, BlockPos pos, Direction side) {
        return level.getBlockEntity(pos) instanceof CableBlockEntity cable && cable.isCut(side);
    }

    /**
     * Whether the edge between {@code pos} and its {@code side} neighbour is cut.
     *
     * <p>A cut flag on either end counts, as long as the neighbour is a cable.
     */
    public static boolean cutBetween(Level level, BlockPos pos, Direction side) {
        BlockPos other = pos.relative(side);
        // && binds tighter than ||: the neighbour's flag is consulted only when the neighbour is a
        // cable, while this cable's own flag always counts.
        return isCut(level, pos, side) || level.getBlockState(other).getBlock() instanceof NetworkCableBlock
                && isCut(level, other, side.getOpposite());
    }

    /** The block entity at {@code pos}, created now if the block doesn't have one. */
    public static CableBlockEntity entity(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            return cable;
        }
        // Cuts and colour live in the entity, so a missing one is created and attached here, and
        // the caller always gets one to write to.
        var fresh = new CableBlockEntity(pos, level.getBlockState(pos));
        level.setBlockEntity(fresh);
        return fresh;
    }

    /**
     * The outcome of one pliers use on a side: a connected side is cut, a cut
     * side is restored, otherwise nothing happens.
     */
    public enum PliersResult {
        /** The side was severed on both ends of the edge. */
        CUT,
        /** The cuts were cleared and the side carries a connection again. */
        RESTORED,
        /** The cuts were cleared, but the side still has nothing to connect to. */
        NOTHING_TO_JOIN,
        /** Nothing here for the pliers to act on at all. */
        NOTHING
    }

    /**
     * Cuts or restores the wire on the side between {@code pos} and its
     * {@code side} neighbour. The cut is stored on both ends when the
     * neighbour is a cable.
     */
    public static PliersResult pliers(Level level, BlockPos pos, Direction side) {
        BlockPos neighbour = pos.relative(side);
        boolean linked = level.getBlockState(neighbour).getBlock() instanceof NetworkCableBlock;
        BlockState state = level.getBlockState(pos);
        // The blockstate decides first: any shown connection is cut. Otherwise the stored flags on
        // both ends decide whether there is anything to restore.
        if (state.getValue(CONNECTIONS.get(side)) != CableConnection.NONE) {
            entity(level, pos).setCut(side, true);
            if (linked) {
                entity(level, neighbour).setCut(side.getOpposite(), true);
            }
            refresh(level, pos);
            // refresh returns early on non-cable positions, so the neighbour is refreshed
            // unconditionally.
            refresh(level, neighbour);
            return PliersResult.CUT;
        }
        // The side is not connected: without a cut on either end there is
        // nothing to restore.
        if (!cutBetween(level, pos, side)) {
            return PliersResult.NOTHING;
        }
        entity(level, pos).setCut(side, false);
        if (linked) {
            entity(level, neighbour).setCut(side.getOpposite(), false);
        }
        refresh(level, pos);
        refresh(level, neighbour);
        // The cuts are cleared, but the side may still have nothing to connect to.
        return level.getBlockState(pos).getValue(CONNECTIONS.get(side)) == CableConnection.NONE
                ? PliersResult.NOTHING_TO_JOIN : PliersResult.RESTORED;
    }

    /**
     * Flips the cut on a side and returns the new state. The neighbouring
     * cable, if any, gets the same flag so both ends of the edge agree.
     */
    public static boolean toggleCut(Level level, BlockPos pos, Direction side) {
        CableBlockEntity cable = entity(level, pos);
        // The neighbour is set to the new value rather than flipped, so ends that disagreed before
        // agree afterwards.
        boolean cut = !cable.isCut(side);
        cable.setCut(side, cut);
        BlockPos neighbour = pos.relative(side);
        if (level.getBlockState(neighbour).getBlock() instanceof NetworkCableBlock) {
            entity(level, neighbour).setCut(side.getOpposite(), cut);
        }
        refresh(level, pos);
        refresh(level, neighbour);
        return cut;
    }

    // ---- Blockstate maintenance ----------------------------------------------

    /** Sets the hub flag: a cable is a hub when at least three sides carry a
     * connection. */
    private static BlockState withHub(BlockState state) {
        int sides = 0;
        for (EnumProperty<CableConnection> side : CONNECTIONS.values()) {
            if (state.getValue(side) != CableConnection.NONE) {
                sides++;
            }
        }
        // Two connected sides, even at a corner, do not make a hub.
        return state.setValue(HUB, sides >= 3);
    }

    /** The connection the cable next to {@code pos} (on the opposite of
     * {@code from}) makes towards the block at {@code pos}. */
    private CableConnection connection(LevelReader level, BlockPos pos, Direction from) {
        BlockState state = level.getBlockState(pos);
        // pos is the neighbour, so stepping back against from gives the cable that is asking.
        BlockPos own = pos.relative(from.getOpposite());
        // A cut on this cable's side severs the link.
        if (isCut(level, own, from)) {
            return CableConnection.NONE;
        }
        if (state.getBlock() instanceof NetworkCableBlock) {
            // A cut on the neighbour's side severs it too; two cables that both
            // rest on a sturdy floor join along the floor.
            if (isCut(level, pos, from.getOpposite())) {
                return CableConnection.NONE;
            }
            // Only horizontal links can be seams; a vertical link between two cables is always
            // CABLE.
            boolean seam = from.getAxis() != Direction.Axis.Y
                    && onFloor(level, own) && onFloor(level, pos);
            return seam ? CableConnection.FLOOR : CableConnection.CABLE;
        }
        // Routers, servers, antennas and any loaded block exposing an item
        // handler on this side get a plug.
        boolean anchor = state.getBlock() instanceof RouterBlock
                || state.getBlock() instanceof ServerBlock
                || state.getBlock() instanceof AntennaBlock
                || level instanceof Level world && world.isLoaded(pos)
                && ItemHandlers.block(world, pos, from.getOpposite()) != null;
        if (!anchor) {
            return CableConnection.NONE;
        }
        // Low devices get a low plug on horizontal sides.
        boolean low = from.getAxis() != Direction.Axis.Y
                && state.getShape(level, pos).max(Direction.Axis.Y) < 0.62;
        return low ? CableConnection.PLUG_LOW : CableConnection.PLUG;
    }

    /** Whether the block below {@code pos} has a sturdy top face. */
    public static boolean onFloor(BlockGetter level, BlockPos pos) {
        BlockPos floor = pos.below();
        return level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The cable is waterlogged only when the clicked position already holds water.
        BlockState state = defaultBlockState()
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
        for (Direction side : Direction.values()) {
            state = state.setValue(CONNECTIONS.get(side),
                    connection(context.getLevel(), context.getClickedPos().relative(side), side));
        }
        return withHub(state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide()) {
            return;
        }
        // A dyed cable item re-derives its own and its neighbours' connections.
        if (stack.has(DataComponents.DYED_COLOR)) {
            // UPDATE_ALL sends the state to clients and notifies neighbours before connections are
            // re-derived.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            refresh(level, pos);
            for (Direction d : Direction.values()) {
                refresh(level, pos.relative(d));
            }
            // refresh may have replaced the state, so the sound check below uses the re-derived
            // connections.
            state = level.getBlockState(pos);
        }
        // One click when at least one side is plugged into a device.
        for (EnumProperty<CableConnection> side : CONNECTIONS.values()) {
            if (state.getValue(side) == CableConnection.PLUG || state.getValue(side) == CableConnection.PLUG_LOW) {
                // The break means one click, no matter how many sides are plugged.
                level.playSound(null, pos, SoundEvents.TRIPWIRE_CLICK_ON, SoundSource.BLOCKS, 0.5f, 1.7f);
                break;
            }
        }
    }

    public static void refresh(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof NetworkCableBlock cable)) {
            return;
        }
        var next = state;
        for (Direction side : Direction.values()) {
            next = next.setValue(CONNECTIONS.get(side), cable.connection(level, pos.relative(side), side));
        }
        next = withHub(next);
        // Block states are shared instances from the state definition, so an unchanged set of
        // connections yields the same object and nothing is written.
        if (next != state) {
            // UPDATE_CLIENTS alone does not notify neighbours. That is why every caller that
            // changes cuts or colours refreshes the neighbouring positions itself.
            level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (!level.isClientSide()) {
            // Re-derive this cable's connections on the server.
            refresh(level, pos);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource randomSource) {
        if (state.getValue(WATERLOGGED)) {
            // A waterlogged cable schedules a water tick so the water keeps flowing around it.
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        for (Direction side : Direction.values()) {
            state = state.setValue(CONNECTIONS.get(side), connection(level, pos.relative(side), side));
        }
        return withHub(state);
    }

    // ---- Colouring -----------------------------------------------------------

    public static void dye(Level level, BlockPos start, Player player, int colour, ItemStack... dyes) {
        int matching = colour(level, start);
        // While sneaking, collect the connected cables of the same colour by
        // flood fill, up to DYE_RUN_LIMIT blocks.
        Set<BlockPos> component = new HashSet<>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        frontier.add(start);
        component.add(start);
        // When the player is not sneaking, the loop never runs and only start is painted. This
        // size check and the one below keep the set at no more than DYE_RUN_LIMIT positions.
        while (!frontier.isEmpty() && player.isShiftKeyDown() && component.size() < DYE_RUN_LIMIT) {
            BlockPos pos = frontier.remove();
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                // Links are read from the stored blockstate of pos. A neighbour joins only if its
                // colour equals the start colour, which is ANY_COLOUR when start holds no cable
                // entity.
                CableConnection link = level.getBlockState(pos).getValue(CONNECTIONS.get(side));
                // Both cable and floor links carry the paint on.
                if (component.size() < DYE_RUN_LIMIT && (link == CableConnection.CABLE
                        || link == CableConnection.FLOOR)
                        && level.getBlockState(next).getBlock() instanceof NetworkCableBlock
                        && colour(level, next) == matching
                        && component.add(next)) {
                    frontier.add(next);
                }
            }
        }
        // Paint every collected cable and count the ones that changed.
        int changed = 0;
        for (BlockPos pos : component) {
            CableBlockEntity cable = entity(level, pos);
            if (cable.colour() != colour) {
                changed++;
            }
            cable.setColour(colour);
        }
        if (changed == 0) {
            // Nothing changed colour: no refresh, no sound.
            return;
        }
        // Painted cables and all their neighbours are refreshed. A position may be refreshed
        // several times, but refresh writes only on a change.
        for (BlockPos pos : component) {
            refresh(level, pos);
            for (Direction side : Direction.values()) {
                refresh(level, pos.relative(side));
            }
        }
        level.playSound(null, start, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
        if (component.size() > 1) {
            player.displayClientMessage(Component.translatable("message.cyvolor.dyed_run", component.size()), true);
        }
    }

    /** The most cables one sneaking dye use paints. */
    private static final int DYE_RUN_LIMIT = 512;

    // ---- Shapes ---------------------------------------------------------------
    //
    // Shapes depend only on the hub flag and the six connections, so they are
    // cached per packed key.

    private static final Map<Integer, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    private static VoxelShape or(VoxelShape a, VoxelShape... more) {
        VoxelShape current = a;
        for (VoxelShape shape : more) {
            current = Shapes.joinUnoptimized(current, shape, BooleanOp.OR);
        }
        // Joins stay unoptimized while building, and the result is optimized once at the end.
        return current.optimize();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The key leaves out WATERLOGGED, so waterlogged and dry cables share one cached shape.
        // computeShape must read only the hub flag and the connections, or the cache would hand
        // back the wrong shape.
        return SHAPES.computeIfAbsent(shapeKey(state), key -> computeShape(state));
    }

    /** Packs the hub flag and each side's connection into one cache key,
     * three bits per side. */
    private static int shapeKey(BlockState state) {
        int key = state.getValue(HUB) ? 1 : 0;
        for (Direction side : Direction.values()) {
            // Three bits per side, so keys stay unique only while CableConnection has at most
            // eight constants. The hub bit ends up above all six sides: a hub with every side at
            // ordinal 0 gives 1 * 8^6 = 262144.
            key = key * 8 + state.getValue(CONNECTIONS.get(side)).ordinal();
        }
        return key;
    }

    private static VoxelShape computeShape(BlockState state) {
        // It lies north-south, along the full block length.
        if (unconnected(state)) {
            // A cable with no links lies flat along the floor.
            return box(6, 0, 0, 10, 3, 16);
        }
        boolean onFloor = false;
        boolean elevated = false;
        boolean low = false;
        for (EnumProperty<CableConnection> side : CONNECTIONS.values()) {
            CableConnection connection = state.getValue(side);
            if (connection == CableConnection.FLOOR) {
                onFloor = true;
            } else if (connection == CableConnection.PLUG_LOW) {
                low = true;
            } else if (connection != CableConnection.NONE) {
                elevated = true;
            }
        }
        // A low plug with no floor link hangs off a raised core.
        if (low && !onFloor) {
            elevated = true;
        }
        // A hub on the floor is only raised by a cable link or a vertical plug.
        boolean floorHub = onFloor && state.getValue(HUB);
        // Horizontal plugs do not raise a floor hub; they are drawn as low floor stubs further
        // down.
        if (floorHub) {
            elevated = false;
            for (Direction side : Direction.values()) {
                CableConnection connection = state.getValue(CONNECTIONS.get(side));
                if (connection == CableConnection.CABLE
                        || connection == CableConnection.PLUG && side.getAxis() == Direction.Axis.Y) {
                    elevated = true;
                }
            }
        }
        VoxelShape shape = Shapes.empty();
        if (elevated) {
            // A hub off the floor gets a wider core than a plain raised cable.
            shape = state.getValue(HUB) && !onFloor ? box(5, 6, 5, 11, 10, 11) : box(6, 6, 6, 10, 10, 10);
        }
        if (onFloor) {
            shape = or(shape, state.getValue(HUB) ? box(5, 0, 5, 11, 4, 11) : box(6, 0, 6, 10, 3, 10));
            if (elevated) {
                // A raised core on a floor cable reaches down to the floor.
                shape = or(shape, box(6, 0, 6, 10, 10, 10));
            }
        }
        Direction only = onlyLink(state);
        // FLOOR occurs only on horizontal sides, so the default branch here is reached only for
        // WEST.
        if (only != null && state.getValue(CONNECTIONS.get(only)) == CableConnection.FLOOR) {
            // A single floor link: the tape continues out of the opposite side.
            VoxelShape tape = switch (only) {
                case SOUTH -> box(6, 0, 0, 10, 3, 8);
                case NORTH -> box(6, 0, 8, 10, 3, 16);
                case EAST -> box(0, 0, 6, 8, 3, 10);
                default -> box(8, 0, 6, 16, 3, 10);
            };
            shape = or(shape, tape);
        } else if (only != null && only != Direction.DOWN) {
            // Any other single link except downwards gets a stub on the opposite side.
            VoxelShape stub = switch (only) {
                case SOUTH -> box(6, 0, 0, 10, 9, 7);
                case NORTH -> box(6, 0, 9, 10, 9, 16);
                case EAST -> box(0, 0, 6, 7, 9, 10);
                case WEST -> box(9, 0, 6, 16, 9, 10);
                // DOWN is excluded above, so this default covers UP only.
                default -> box(6, 0, 6, 10, 7, 10);
            };
            shape = or(shape, stub);
        }
        for (Direction side : Direction.values()) {
            CableConnection connection = state.getValue(CONNECTIONS.get(side));
            // && binds tighter than ||: this is either a low plug on a floor cable or a full plug
            // on a floor hub, and in both cases only on horizontal sides.
            if (side.getAxis() != Direction.Axis.Y
                    && (connection == CableConnection.PLUG_LOW && onFloor
                    || connection == CableConnection.PLUG && floorHub)) {
                // Plugs from a cable on the floor run low along the floor.
                VoxelShape stub = switch (side) {
                    case SOUTH -> box(6, 0, 8, 10, 5, 16);
                    case NORTH -> box(6, 0, 0, 10, 5, 8);
                    case WEST -> box(0, 0, 6, 8, 5, 10);
                    default -> box(8, 0, 6, 16, 5, 10);
                };
                shape = or(shape, stub);
            } else if (connection == CableConnection.PLUG_LOW && side.getAxis() != Direction.Axis.Y) {
                // A low plug off a raised cable: a drop from the core plus a
                // low arm towards the device.
                VoxelShape slab = switch (side) {
                    case SOUTH -> box(6, 1, 9, 10, 5, 16);
                    case NORTH -> box(6, 1, 0, 10, 5, 7);
                    case WEST -> box(0, 1, 6, 7, 5, 10);
                    default -> box(9, 1, 6, 16, 5, 10);
                };
                shape = or(shape, box(7, 1, 7, 9, 7, 9), slab);
            } else if (connection == CableConnection.FLOOR) {
                // A flat tape stub from the centre to the floor-linked side.
                VoxelShape stub = switch (side) {
                    case SOUTH -> box(6, 0, 8, 10, 3, 16);
                    case NORTH -> box(6, 0, 0, 10, 3, 8);
                    case WEST -> box(0, 0, 6, 8, 3, 10);
                    default -> box(8, 0, 6, 16, 3, 10);
                };
                shape = or(shape, stub);
            } else if (connection != CableConnection.NONE) {
                // The switch covers all six directions, so it needs no default.
                VoxelShape plug = switch (side) {
                    case SOUTH -> box(6, 6, 10, 10, 10, 16);
                    case NORTH -> box(6, 6, 0, 10, 10, 6);
                    case EAST -> box(10, 6, 6, 16, 10, 10);
                    case WEST -> box(0, 6, 6, 6, 10, 10);
                    case DOWN -> box(6, 0, 6, 10, 6, 10);
                    case UP -> box(6, 10, 6, 10, 16, 10);
                };
                shape = or(shape, plug);
            }
        }
        return shape.optimize();
    }

    /** The only connected side, or {@code null} when none or several are connected. */
    @Nullable
    private static Direction onlyLink(BlockState state) {
        Direction only = null;
        for (Direction side : Direction.values()) {
            if (state.getValue(CONNECTIONS.get(side)) != CableConnection.NONE) {
                if (only != null) {
                    // A second connected side ends the search at once.
                    return null;
                }
                only = side;
            }
        }
        return only;
    }

    /** Whether no side carries a connection. */
    private static boolean unconnected(BlockState state) {
        for (EnumProperty<CableConnection> side : CONNECTIONS.values()) {
            if (state.getValue(side) != CableConnection.NONE) {
                return false;
            }
        }
        return true;
    }
}
