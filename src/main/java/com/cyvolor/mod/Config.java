/*
 * Declares the server config: a range for each antenna tier, a per-scan budget of cable blocks and
 * a cap on force-loaded chunks. Each value is an int with a default and an allowed minimum and
 * maximum. All fields share one builder, which records each definition in declaration order.
 */
package com.cyvolor.mod;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side configuration.
 */
public final class Config {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue WIFI = BUILDER
            .defineInRange("wifiRange", 64, 1, 4096);
    public static final ModConfigSpec.IntValue TWO_G = BUILDER
            .defineInRange("twoGRange", 128, 1, 100_000);
    public static final ModConfigSpec.IntValue FOUR_G = BUILDER
            .defineInRange("fourGRange", 512, 1, 100_000);
    public static final ModConfigSpec.IntValue FIVE_G = BUILDER
            .defineInRange("fiveGRange", 1024, 1, 100_000);

    public static final ModConfigSpec.IntValue MAX_CABLES = BUILDER
            .comment("Safety budget per router scan, not an inventory limit.")
            .defineInRange("maxCableBlocks", 4096, 16, 65_536);

    public static final ModConfigSpec.IntValue MAX_FORCED_CHUNKS = BUILDER
            .comment("Chunks a network keeps loaded while one of its antennas has a stability "
                    + "module, so phones reach it from other dimensions. 0 turns this off.")
            .defineInRange("maxForcedChunks", 64, 0, 1024);

    /**
     * Static fields initialise top to bottom, so building here captures every definition above.
     * Any value defined below this line would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
