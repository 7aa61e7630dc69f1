// Stand-in for the host (Minecraft): the game's millisecond clock.
package net.minecraft.util;

public final class Util {
    private Util() {}

    /** Added to the real clock, so a run can let time pass without waiting. */
    private static volatile long skipped;

    /** Milliseconds of a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L + skipped;
    }

    /** Moves the clock {@code millis} ahead (the stand-in's way for a run to let time pass). */
    public static void advanceMillis(long millis) {
        skipped += millis;
    }
}
