// Stand-in for the host (Minecraft): a kind of fluid (empty or water here).
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

/** The stand-in's fluids do not flow: each has one state, a still source (or nothing, for empty). */
public class Fluid {
    private final String name;
    private final int tickDelay;
    private final FluidState state = new FluidState(this);

    Fluid(String name, int tickDelay) {
        this.name = name;
        this.tickDelay = tickDelay;
    }

    public FluidState defaultFluidState() {
        return state;
    }

    /** A source block of this fluid; never falling here, as nothing flows. */
    public FluidState getSource(boolean falling) {
        return state;
    }

    /** Ticks between the fluid's spreading steps. */
    public int getTickDelay(LevelReader level) {
        return tickDelay;
    }

    @Override
    public String toString() {
        return name;
    }
}
