// Stand-in for the host (Minecraft): the kinds of column height a level answers (see Level#getHeight).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        /** The top block that stops movement or holds a fluid; every non-air block does in the stand-in. */
        MOTION_BLOCKING(state -> !state.isAir() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** Whether {@code state} counts for this height. */
        public Predicate<BlockState> isOpaque() {
            return counts;
        }
    }
}
