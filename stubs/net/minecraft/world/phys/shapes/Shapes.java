// Stand-in for the host (Minecraft): making and combining VoxelShapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    /** The full cube. */
    public static VoxelShape block() {
        return BLOCK;
    }

    /** One box, in block units (0..1); an empty box gives the empty shape. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 == x2 || y1 == y2 || z1 == z2) {
            return EMPTY;
        }
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    /** Combines the two shapes' boxes without merging them. */
    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        return switch (op) {
            case OR -> {
                List<AABB> boxes = new ArrayList<>(a.toAabbs());
                boxes.addAll(b.toAabbs());
                yield new VoxelShape(boxes);
            }
        };
    }
}
