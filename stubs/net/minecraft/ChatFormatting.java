// Stand-in for the host (Minecraft): the chat colours the mod styles its text with.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555),
    GRAY(0xAAAAAA),
    GOLD(0xFFAA00),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    /** The colour as 0xRRGGBB. */
    public Integer getColor() {
        return color;
    }
}
