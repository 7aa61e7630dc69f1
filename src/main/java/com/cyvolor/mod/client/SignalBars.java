package com.cyvolor.mod.client;

import com.cyvolor.mod.network.Signal;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A signal strength icon: four bars of growing height, drawn as filled
 * rectangles, the lit ones tinted by strength.
 */
public final class SignalBars {
    /** Size of the drawn icon in pixels. */
    public static final int WIDTH = 11;
    public static final int HEIGHT = 10;

    private SignalBars() {}

    /** The number of lit bars, 0 to 4. */
    public static int bars(Signal signal) {
        // The switch has no default case, so a new Signal constant will not compile until it is
        // given a bar count here.
        return switch (signal) {
            case NONE -> 0;
            case DIMENSION, TWO_G -> 1;
            case FOUR_G -> 2;
            case FIVE_G, SATELLITE -> 3;
            case WIFI, LAN -> 4;
        };
    }

    /** The lit bars' colour: red for none, yellow for one bar, green above. */
    public static int colour(Signal signal) {
        int bars = bars(signal);
        return bars == 0 ? 0xFFE0705C : bars == 1 ? 0xFFE0B24A : 0xFF4FD8B4;
    }

    /** The text naming the signal. */
    public static Component label(Signal signal) {
        return signal == Signal.NONE ? Component.translatable("gui.cyvolor.no_signal") : Component.literal(signal.label);
    }

    /**
     * Draws the four-bar icon at {@code x, y}. {@code onDark} switches to a lighter
     * colour for unlit bars and adds a drop shadow behind each bar.
     */
    public static void draw(GuiGraphics graphics, int x, int y, Signal signal, boolean onDark) {
        int lit = bars(signal);
        int tint = colour(signal);
        int off = onDark ? 0x55FFFFFF : 0xFF8B8B8B;
        for (int i = 0; i < 4; i++) {
            // Bar heights are 4, 6, 8 and 10, so the last bar fills HEIGHT. Bars are 2 wide at a
            // 3-pixel step, giving 3 * 3 + 2 = 11 = WIDTH.
            int height = 4 + i * 2;
            int left = x + i * 3;
            int bottom = y + HEIGHT;
            if (onDark) {
                // The shadow is offset by one pixel right and down, and it is drawn first so the
                // bar covers all but its edge.
                graphics.fill(left + 1, bottom - height + 1, left + 3, bottom + 1, 0x66000000);
            }
            graphics.fill(left, bottom - height, left + 2, bottom, i < lit ? tint : off);
        }
    }
}
