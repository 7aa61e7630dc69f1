// Stand-in for the host (Minecraft): the random number source of a level or entity.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** A uniform value in 0 (inclusive) to {@code bound} (exclusive). */
    int nextInt(int bound);

    long nextLong();

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }
        };
    }
}
