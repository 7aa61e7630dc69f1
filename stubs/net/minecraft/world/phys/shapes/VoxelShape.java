// Stand-in for the host (Minecraft): a block's shape as a set of boxes in block space (0..1 on each axis).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private static final Comparator<AABB> ORDER = Comparator.<AABB>comparingDouble(b -> b.minX)
            .thenComparingDouble(b -> b.minY).thenComparingDouble(b -> b.minZ)
            .thenComparingDouble(b -> b.maxX).thenComparingDouble(b -> b.maxY).thenComparingDouble(b -> b.maxZ);

    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** The highest coordinate on the axis; negative infinity for an empty shape. */
    public double max(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB box : boxes) {
            max = Math.max(max, box.max(axis));
        }
        return max;
    }

    /** The boxes the shape is made of. */
    public List<AABB> toAabbs() {
        return boxes;
    }

    /**
     * The same volume with as few boxes as plain merging gives: boxes inside
     * another are dropped, and two boxes that agree on two axes and touch or
     * overlap on the third become one.
     */
    public VoxelShape optimize() {
        List<AABB> list = new ArrayList<>(boxes);
        boolean changed = true;
        while (changed) {
            changed = false;
            outer:
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    AABB a = list.get(i);
                    AABB b = list.get(j);
                    AABB merged = a.contains(b) ? a : merge(a, b);
                    if (merged != null) {
                        list.set(i, merged);
                        list.remove(j);
                        changed = true;
                        break outer;
                    }
                }
            }
        }
        list.sort(ORDER);
        return new VoxelShape(list);
    }

    /** The union of two boxes when it is itself a box, else null. */
    private static AABB merge(AABB a, AABB b) {
        Direction.Axis free = null;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (a.min(axis) != b.min(axis) || a.max(axis) != b.max(axis)) {
                if (free != null) {
                    return null;
                }
                free = axis;
            }
        }
        if (free == null) {
            return a;
        }
        if (a.max(free) < b.min(free) || b.max(free) < a.min(free)) {
            return null;
        }
        return new AABB(Math.min(a.minX, b.minX), Math.min(a.minY, b.minY), Math.min(a.minZ, b.minZ),
                Math.max(a.maxX, b.maxX), Math.max(a.maxY, b.maxY), Math.max(a.maxZ, b.maxZ));
    }

    /** Whether the boxes reaching the block's {@code face} cover the whole face. */
    public boolean coversFace(Direction face) {
        Direction.Axis normal = face.getAxis();
        Direction.Axis u = normal == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis v = normal == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        boolean positive = face.getStepX() + face.getStepY() + face.getStepZ() > 0;
        List<AABB> touching = new ArrayList<>();
        TreeSet<Double> us = new TreeSet<>(List.of(0.0, 1.0));
        TreeSet<Double> vs = new TreeSet<>(List.of(0.0, 1.0));
        for (AABB box : boxes) {
            if (positive ? box.max(normal) >= 1.0 : box.min(normal) <= 0.0) {
                touching.add(box);
                us.add(clamp(box.min(u)));
                us.add(clamp(box.max(u)));
                vs.add(clamp(box.min(v)));
                vs.add(clamp(box.max(v)));
            }
        }
        // Every cell of the grid the boxes' edges cut the face into must lie in some box.
        Double[] uc = us.toArray(new Double[0]);
        Double[] vc = vs.toArray(new Double[0]);
        for (int i = 0; i + 1 < uc.length; i++) {
            for (int j = 0; j + 1 < vc.length; j++) {
                double cu = (uc[i] + uc[i + 1]) / 2;
                double cv = (vc[j] + vc[j + 1]) / 2;
                boolean covered = false;
                for (AABB box : touching) {
                    if (box.min(u) <= cu && cu <= box.max(u) && box.min(v) <= cv && cv <= box.max(v)) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) {
                    return false;
                }
            }
        }
        return true;
    }

    private static double clamp(double value) {
        return Math.clamp(value, 0.0, 1.0);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
