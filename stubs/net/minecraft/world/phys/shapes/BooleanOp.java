// Stand-in for the host (Minecraft): how two shapes are combined.
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
    /** Everything in either shape. */
    OR
}
