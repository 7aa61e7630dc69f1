// Stand-in for the host (Minecraft): a kind of fluid (empty or water here).
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class Fluid {
    private final String name;
    private final int tickDelay;
    private final FluidState defaultState;
    private final FluidState source;
    private final FluidState fallingSource;

    Fluid(String name, boolean empty, int tickDelay) {
        this.name = name;
        this.tickDelay = tickDelay;
        this.defaultState = new FluidState(this, !empty, false);
        this.source = defaultState;
        this.fallingSource = empty ? defaultState : new FluidState(this, true, true);
    }

    /** The fluid's state when nothing else is said: a source block for water, nothing for empty. */
    public FluidState defaultFluidState() {
        return defaultState;
    }

    /** A source block of this fluid, falling or still (one shared state each). */
    public FluidState getSource(boolean falling) {
        return falling ? fallingSource : source;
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
