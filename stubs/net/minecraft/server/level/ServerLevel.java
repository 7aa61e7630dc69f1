// Stand-in for the host (Minecraft): a level run by the server: ticking, saved data, forced chunks, save and load.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.cyvolor.mod.transfer.ValueInput;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type) {
        super(dimension, type, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    public FeatureFlagSet enabledFeatures() {
        // A fixed value in this stub; the game's level returns the features enabled for its own
        // world.
        return FeatureFlagSet.VANILLA;
    }

    /** Keeps chunk (x, z) loaded (or lets it go); returns whether that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        return add ? forcedChunks.add(chunk) : forcedChunks.remove(chunk);
    }

    /** The forced chunks, packed as ChunkPos longs. */
    public Set<Long> getForcedChunks() {
        return Collections.unmodifiableSet(forcedChunks);
    }

    /** One tick: game time advances and each block entity's ticker (from its block) runs. */
    public void tick() {
        gameTime++;
        for (BlockEntity entity : List.copyOf(blockEntities())) {
            if (!entity.isRemoved() && getBlockEntity(entity.getBlockPos()) == entity) {
                tickOne(entity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickOne(T entity) {
        BlockState state = entity.getBlockState();
        BlockEntityTicker<T> ticker = state.getTicker(this, (BlockEntityType<T>) entity.getType());
        if (ticker != null) {
            ticker.tick(this, entity.getBlockPos(), state, entity);
        }
    }

    // ---- Save and load ---------------------------------------------------

    /** The level as a tag: its blocks, block entities, forced chunks, time and saved data. */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        ListTag blocks = new ListTag();
        for (BlockPos pos : placedBlocks()) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", pos.asLong());
            entry.put("state", writeState(getBlockState(pos)));
            blocks.add(entry);
        }
        out.put("blocks", blocks);
        ListTag entities = new ListTag();
        for (BlockEntity entity : blockEntities()) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", entity.getBlockPos().asLong());
            entry.put("data", entity.saveCustomOnly(registryAccess()));
            entities.add(entry);
        }
        out.put("block_entities", entities);
        ListTag forced = new ListTag();
        forcedChunks.forEach(chunk -> forced.add(NumericTag.ofLong(chunk)));
        out.put("forced", forced);
        out.putLong("time", gameTime);
        out.put("data", dataStorage.save());
        return out;
    }

    /** The saved data part of {@link #save}; the server loads it for every level before {@link #load}. */
    public void loadData(CompoundTag saved) {
        dataStorage.load(saved.getCompoundOrEmpty("data"));
    }

    /** Replaces the blocks with the saved ones, then makes and loads each block entity (onLoad runs last). */
    public void load(CompoundTag saved) {
        clearBlocks();
        for (Tag tag : saved.getListOrEmpty("blocks")) {
            CompoundTag entry = (CompoundTag) tag;
            loadBlock(BlockPos.of(entry.getLong("pos")), readState(entry.getCompoundOrEmpty("state")));
        }
        for (Tag tag : saved.getListOrEmpty("block_entities")) {
            CompoundTag entry = (CompoundTag) tag;
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            BlockEntity entity = getBlockState(pos).createBlockEntity(pos);
            if (entity != null) {
                entity.loadWithComponents(new ValueInput(entry.getCompoundOrEmpty("data"), registryAccess()));
                setBlockEntity(entity);
            }
        }
        forcedChunks.clear();
        for (Tag tag : saved.getListOrEmpty("forced")) {
            forcedChunks.add(((NumericTag) tag).value().longValue());
        }
        gameTime = saved.getLong("time");
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag properties = new CompoundTag();
        for (Property<?> property : state.getBlock().getStateDefinition().getProperties()) {
            properties.putString(property.getName(), valueName(state, property));
        }
        tag.put("Properties", properties);
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static BlockState readState(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(tag.getString("Name")));
        // An unknown block name throws here, while the game's NbtUtils.readBlockState gives the
        // default state of air for it.
        if (block == null) {
            throw new IllegalStateException("Unknown block in save: " + tag.getString("Name"));
        }
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            state = withValue(state, property, properties.getString(property.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues()) {
            if (property.getName(value).equals(name)) {
                return state.setValue(property, value);
            }
        }
        return state;
    }
}
