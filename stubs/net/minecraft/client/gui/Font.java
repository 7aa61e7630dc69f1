// Stand-in for the host (Minecraft): a fixed-width font, every character 6 pixels wide and 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** The advance of every character. */
    public static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / ADVANCE);
        int count = text.codePointCount(0, text.length());
        return fit >= count ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /** The start of {@code text} that fits in {@code maxWidth}, keeping its style. */
    public Component substrByWidth(Component text, int maxWidth) {
        return Component.literal(plainSubstrByWidth(text.getString(), maxWidth)).withStyle(text.getStyle());
    }

    /**
     * Wraps the text into lines of at most {@code maxWidth}: at line breaks, then between words;
     * a word longer than a line is cut.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        Style style = text.getStyle();
        int perLine = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int lineLength = line.codePointCount(0, line.length());
                int wordLength = word.codePointCount(0, word.length());
                if (lineLength > 0 && lineLength + 1 + wordLength <= perLine) {
                    line.append(' ').append(word);
                    continue;
                }
                if (lineLength > 0) {
                    lines.add(FormattedCharSequence.forward(line.toString(), style));
                    line.setLength(0);
                }
                while (word.codePointCount(0, word.length()) > perLine) {
                    int cut = word.offsetByCodePoints(0, perLine);
                    lines.add(FormattedCharSequence.forward(word.substring(0, cut), style));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }
}
