// Stand-in for the host (Minecraft): an immutable block position.
package net.minecraft.core;

public final class BlockPos {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return offset(0, distance, 0);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int distance) {
        return offset(0, -distance, 0);
    }

    /** Positions are immutable here, so this is the position itself. */
    public BlockPos immutable() {
        return this;
    }

    /** The squared distance between the two positions. */
    public double distSqr(BlockPos other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Packs the position into one long: x and z in 26 bits each, y in 12 bits. */
    public long asLong() {
        long xz = (1L << XZ_BITS) - 1;
        long ym = (1L << Y_BITS) - 1;
        return ((x & xz) << (XZ_BITS + Y_BITS)) | ((z & xz) << Y_BITS) | (y & ym);
    }

    /** Unpacks {@link #asLong()}, sign-extending each field. */
    public static BlockPos of(long packed) {
        int px = (int) (packed >> (XZ_BITS + Y_BITS));
        int pz = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int py = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(px, py, pz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        // The coordinates are mixed in another order than in Minecraft's hashCode, so hashes
        // differ and hashed collections may iterate in another order.
        return 31 * (31 * x + y) + z;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
