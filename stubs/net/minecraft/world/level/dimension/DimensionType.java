// Stand-in for the host (Minecraft): what kind of world a dimension is: its ceiling and build height.
package net.minecraft.world.level.dimension;

/** Blocks may be at y from {@code minY} to {@code minY + height - 1}. */
public record DimensionType(boolean hasCeiling, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(false, -64, 384);
    public static final DimensionType NETHER = new DimensionType(true, 0, 256);
}
