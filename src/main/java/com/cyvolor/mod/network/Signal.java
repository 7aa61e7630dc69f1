/*
 * Names the kinds of link, each with a display label and a lower-case serialized name, and checks
 * whether a distance is within range.
 */
package com.cyvolor.mod.network;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** What carries a link. */
public enum Signal implements StringRepresentable {
    NONE("\u2014"),
    DIMENSION("Interdim."),
    TWO_G("2G"),
    FOUR_G("4G"),
    FIVE_G("5G"),
    SATELLITE("SAT"),
    WIFI("Wi-Fi"),
    LAN("LAN");

    public final String label;

    Signal(String label) {
        this.label = label;
    }

    public boolean connected() {
        return this != NONE;
	}

    @Override
    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Indexes by declaration order and clamps out-of-range values: -1 gives NONE, 99 gives LAN.
     */
    public static Signal from(int value) {
        return values()[Math.clamp(value, 0, values().length - 1)];
    }

    /** Whether a link stretching {@code distanceSquared} is within {@code range}. */
    public static boolean inRange(double distanceSquared, double range) {
        // Compares squares, so no square root is needed; distance 5 (25) against range 5 (25)
        // counts as in range.
        return distanceSquared <= range * range;
    }
}
