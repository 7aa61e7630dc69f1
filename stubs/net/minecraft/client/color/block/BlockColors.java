// Stand-in for the host (Minecraft): the block tint handlers, one per block.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockColors {
    private static final Map<Block, BlockColor> HANDLERS = new HashMap<>();

    private BlockColors() {}

    public static void register(BlockColor color, Block... blocks) {
        for (Block block : blocks) {
            HANDLERS.put(block, color);
        }
    }

    public static @Nullable BlockColor get(Block block) {
        return HANDLERS.get(block);
    }

    /** The tint the renderer would apply: the block's handler, or -1 without one. */
    public static int getColor(BlockState state, @Nullable BlockGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor color = HANDLERS.get(state.getBlock());
        return color == null ? -1 : color.getColor(state, level, pos, tintIndex);
    }
}
