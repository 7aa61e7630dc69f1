// Stand-in for the host (Minecraft): a world: block states (absent = air), block entities, drops, sounds and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    /** The stand-in's second dimension, the one with a ceiling. */
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));

    private static final int UPDATE_LIMIT = 512;
    /** The order the six neighbours get their shape update in. */
    private static final Direction[] UPDATE_SHAPE_ORDER =
            {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    /** A sound played in the level; {@code except} is the player who does not hear it (null: everyone). */
    public record PlayedSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source,
                              float volume, float pitch) {}

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Per column (x, z packed like a chunk pos), the y of every block that is not air. */
    private final Map<Long, NavigableSet<Integer>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    protected long gameTime;

    public Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /** The server running this level; null for a client level. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public HolderLookup.Provider registryAccess() {
        return HolderLookup.Provider.BUILT_IN;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Ticks this level has run; the server's tick advances it. */
    public long getGameTime() {
        return gameTime;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < dimensionType.minY() || y >= dimensionType.minY() + dimensionType.height();
    }

    /** Every chunk of the stand-in's worlds is loaded, so this is whether {@code pos} is within the build height. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    // ---- Blocks ------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, UPDATE_LIMIT);
    }

    /**
     * Sets the state at {@code pos}: the old block entity goes (preRemoveSideEffects, then setRemoved) unless the
     * block stays the same, the new state's block entity is created, the new state's onPlace runs, and the six
     * neighbours' shapes are updated. None of the flags the stand-in is given changes these steps.
     * Returns whether anything changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        BlockEntity oldEntity = blockEntities.get(pos);
        boolean keepEntity = oldEntity != null && old.getBlock() == state.getBlock() && state.hasBlockEntity();
        if (oldEntity != null && !keepEntity && !clientSide) {
            oldEntity.preRemoveSideEffects(pos, old);
        }
        store(pos, state);
        if (oldEntity != null && !keepEntity && blockEntities.get(pos) == oldEntity) {
            blockEntities.remove(pos);
            oldEntity.setRemoved();
        }
        if (keepEntity) {
            oldEntity.setBlockState(state);
        } else if (state.hasBlockEntity()) {
            BlockEntity created = state.createBlockEntity(pos);
            if (created != null) {
                addBlockEntity(created);
            }
        }
        state.onPlace(this, pos, old, false);
        // A hook that already replaced the state here did the neighbour updates for it.
        if (getBlockState(pos) == state && recursionLeft > 0) {
            updateNeighbourShapes(pos, state, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
        }
        return true;
    }

    private void store(BlockPos pos, BlockState state) {
        long column = ChunkPos.asLong(pos.getX(), pos.getZ());
        if (state.isAir()) {
            blocks.remove(pos);
            NavigableSet<Integer> ys = columns.get(column);
            if (ys != null) {
                ys.remove(pos.getY());
            }
        } else {
            blocks.put(pos, state);
            columns.computeIfAbsent(column, c -> new TreeSet<>()).add(pos.getY());
        }
    }

    /** Each neighbour's updateShape against {@code state}; a changed result is written back (air breaks it). */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            BlockState updated =
                    neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state, random);
            if (updated == neighbour) {
                continue;
            }
            if (updated.isAir()) {
                if (!clientSide) {
                    destroyBlock(neighbourPos, true, null, recursionLeft);
                }
            } else {
                setBlock(neighbourPos, updated, flags, recursionLeft);
            }
        }
    }

    /** Replaces the block with its fluid (air when it holds none). */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, fluidBlock(pos), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        return destroyBlock(pos, drop, breaker, UPDATE_LIMIT);
    }

    /** Breaks the block: its drops (when {@code drop}) come out, then it is replaced by its fluid or air. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        return setBlock(pos, fluidBlock(pos), Block.UPDATE_ALL, recursionLeft);
    }

    private BlockState fluidBlock(BlockPos pos) {
        return getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState();
    }

    /** One past the top block in column (x, z) that counts for {@code type}; the bottom of the world if none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        NavigableSet<Integer> ys = columns.get(ChunkPos.asLong(x, z));
        if (ys != null) {
            for (int y : ys.descendingSet()) {
                if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                    return y + 1;
                }
            }
        }
        return dimensionType.minY();
    }

    /** Tells clients the block changed; the stand-in's client level keeps no copy of the blocks. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Fluids do not flow in the stand-in, so the tick is not kept. */
    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    // ---- Block entities ----------------------------------------------------

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Puts {@code entity} at its position, replacing (and removing) any other; only where the block has one. */
    public void setBlockEntity(BlockEntity entity) {
        if (getBlockState(entity.getBlockPos()).hasBlockEntity()) {
            addBlockEntity(entity);
        }
    }

    private void addBlockEntity(BlockEntity entity) {
        BlockEntity old = blockEntities.put(entity.getBlockPos(), entity);
        if (old != null && old != entity) {
            old.setRemoved();
        }
        entity.setLevel(this);
        entity.clearRemoved();
        entity.onLoad();
    }

    /** The block entities in the level, in the order they came. */
    public Collection<BlockEntity> blockEntities() {
        return java.util.Collections.unmodifiableCollection(blockEntities.values());
    }

    /** The positions holding a block other than air. */
    protected java.util.Set<BlockPos> placedBlocks() {
        return java.util.Collections.unmodifiableSet(blocks.keySet());
    }

    /** Puts a state without hooks or updates, as loading a saved level does. */
    protected void loadBlock(BlockPos pos, BlockState state) {
        store(pos, state);
    }

    /** Drops every block and block entity (setRemoved), as unloading the level does. */
    protected void clearBlocks() {
        for (BlockEntity entity : List.copyOf(blockEntities.values())) {
            entity.setRemoved();
        }
        blockEntities.clear();
        blocks.clear();
        columns.clear();
    }

    // ---- Entities, sounds, capabilities --------------------------------------

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** The items dropped in this level so far. */
    public List<ItemEntity> drops() {
        return entities.stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        sounds.add(new PlayedSound(except, pos, sound, source, volume, pitch));
    }

    /** Every sound played so far, oldest first. */
    public List<PlayedSound> sounds() {
        return sounds;
    }

    /** What the block at {@code pos} exposes for {@code capability} on {@code context}, or null. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, context);
    }

    @Override
    public String toString() {
        return (clientSide ? "ClientLevel" : "ServerLevel") + "[" + dimension.identifier() + "]";
    }
}
