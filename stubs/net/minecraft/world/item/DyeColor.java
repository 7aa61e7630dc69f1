// Stand-in for the host (Minecraft): the sixteen dye colours with their ids and texture tints.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0xF9FFFE),
    ORANGE(0xF9801D),
    MAGENTA(0xC74EBD),
    LIGHT_BLUE(0x3AB3DA),
    YELLOW(0xFED83D),
    LIME(0x80C71F),
    PINK(0xF38BAA),
    GRAY(0x474F52),
    LIGHT_GRAY(0x9D9D97),
    CYAN(0x169C9C),
    PURPLE(0x8932B8),
    BLUE(0x3C44AA),
    BROWN(0x835432),
    GREEN(0x5E7C16),
    RED(0xB02E26),
    BLACK(0x1D1D21);

    private final int rgb;

    DyeColor(int rgb) {
        this.rgb = rgb;
    }

    /** 0 (white) to 15 (black). */
    public int getId() {
        return ordinal();
    }

    /** The colour as opaque ARGB. */
    public int getTextureDiffuseColor() {
        return 0xFF000000 | rgb;
    }

    /** The colour with that id; out-of-range ids give white. */
    public static DyeColor byId(int id) {
        DyeColor[] all = values();
        return id >= 0 && id < all.length ? all[id] : WHITE;
    }

    /** Lower-case name, as in the dye items' ids ("light_blue"). */
    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
