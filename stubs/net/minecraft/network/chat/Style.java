// Stand-in for the host (Minecraft): the style of a chat component (its colour, if any).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** {@code color} is 0xRRGGBB, or null to keep the colour the text is drawn with. */
public record Style(@Nullable Integer color) {
    public static final Style EMPTY = new Style(null);

    public Style applyFormat(ChatFormatting format) {
        return new Style(format.getColor());
    }
}
