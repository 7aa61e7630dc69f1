// Stand-in for the host (NeoForge): a capability blocks expose per side, with the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    /** Computes the capability of one block in the world, or null when it has none there. */
    @FunctionalInterface
    public interface Provider<T, C> {
        T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
    }

    private final Map<Block, Provider<T, C>> providers = new HashMap<>();

    /** Registers the provider for the given blocks (the host does this for its own blocks at bootstrap). */
    public void registerBlock(Provider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            providers.put(block, provider);
        }
    }

    /** What the block at {@code pos} exposes; Level.getCapability delegates here. */
    public T getCapability(Level level, BlockPos pos, C context) {
        BlockState state = level.getBlockState(pos);
        Provider<T, C> provider = providers.get(state.getBlock());
        return provider == null ? null : provider.getCapability(level, pos, state, level.getBlockEntity(pos), context);
    }
}
