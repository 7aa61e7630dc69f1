// Stand-in for the host (Minecraft): the vanilla fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", 0);
    /** Water spreads every 5 ticks. */
    public static final Fluid WATER = new Fluid("water", 5);

    private Fluids() {
    }
}
