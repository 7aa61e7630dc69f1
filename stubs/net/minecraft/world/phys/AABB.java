// Stand-in for the host (Minecraft): an axis-aligned box, the unit VoxelShapes are built from.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;

/**
 * Stores a box as its minimum and maximum corners, sorting each pair of coordinates so that either
 * corner order gives the same box.
 */
public final class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public double min(Direction.Axis axis) {
        return axis.choose(minX, minY, minZ);
    }

    public double max(Direction.Axis axis) {
        return axis.choose(maxX, maxY, maxZ);
    }

    /** Whether {@code other} lies entirely inside this box. */
    public boolean contains(AABB other) {
        return other.minX >= minX && other.minY >= minY && other.minZ >= minZ
                && other.maxX <= maxX && other.maxY <= maxY && other.maxZ <= maxZ;
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
