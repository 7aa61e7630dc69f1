// Stand-in for the host (Minecraft): the mouse, in window pixels, passing moves, clicks and the wheel to the screen.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Util;

/** Screens see positions in gui pixels: window pixels divided by the gui scale. */
public class MouseHandler {
    private static final long DOUBLE_CLICK_MILLIS = 250;

    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int held = -1;
    private int heldModifiers;
    private int lastButton = -1;
    private long lastClick;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The game takes the mouse (no screen open): the cursor goes to the window's middle. */
    public void grabMouse() {
        xpos = minecraft.getWindow().getWidth() / 2.0;
        ypos = minecraft.getWindow().getHeight() / 2.0;
    }

    private double scale() {
        return minecraft.getWindow().getGuiScale();
    }

    /** The cursor moved (GLFW's cursor position callback); with a button held it drags. */
    public void onMove(double x, double y) {
        double dx = (x - xpos) / scale();
        double dy = (y - ypos) / scale();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseMoved(x / scale(), y / scale());
            if (held >= 0) {
                screen.mouseDragged(new MouseButtonEvent(x / scale(), y / scale(), held, heldModifiers), dx, dy);
            }
        }
    }

    /** A button went down or up (GLFW's mouse button callback); two quick presses of a button double-click. */
    public void onButton(int button, boolean pressed, int modifiers) {
        Screen screen = minecraft.screen;
        MouseButtonEvent event = new MouseButtonEvent(xpos / scale(), ypos / scale(), button, modifiers);
        if (pressed) {
            long now = Util.getMillis();
            boolean doubleClick = button == lastButton && now - lastClick < DOUBLE_CLICK_MILLIS;
            lastButton = button;
            lastClick = now;
            held = button;
            heldModifiers = modifiers;
            if (screen != null) {
                screen.mouseClicked(event, doubleClick);
            }
        } else {
            if (held == button) {
                held = -1;
            }
            if (screen != null) {
                screen.mouseReleased(event);
            }
        }
    }

    /** The wheel turned; positive {@code amountY} is away from the user. */
    public void onScroll(double amountX, double amountY) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(xpos / scale(), ypos / scale(), amountX, amountY);
        }
    }
}
