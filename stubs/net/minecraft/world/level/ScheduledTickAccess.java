// Stand-in for the host (Minecraft): where blocks schedule later ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.Fluid;

public interface ScheduledTickAccess {
    /** Asks for a tick of {@code fluid} at {@code pos} in {@code delay} ticks. */
    void scheduleTick(BlockPos pos, Fluid fluid, int delay);
}
