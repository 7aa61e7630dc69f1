package com.cyvolor.mod.block;

import net.minecraft.util.StringRepresentable;

/**
 * How a cable connects toward one neighbour — the value of a
 * {@link NetworkCableBlock} connection property for one direction.
 */
public enum CableConnection implements StringRepresentable {
    /** Nothing there. */
    NONE("none"),

    CABLE("cable"),

    PLUG("plug"),

    PLUG_LOW("plug_low"),

    FLOOR("floor");

    /**
     * This string is the block-state value, so renaming it changes saved states and model keys.
     */
    private final String name;

    CableConnection(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
