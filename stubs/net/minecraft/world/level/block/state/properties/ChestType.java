// Stand-in for the host (Minecraft): whether a chest stands alone or is one half of a double chest.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE("single"),
    /** The half whose partner is clockwise of its facing. */
    LEFT("left"),
    /** The half whose partner is counter-clockwise of its facing. */
    RIGHT("right");

    private final String name;

    ChestType(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
