// Stand-in for the host (GLFW): the constants used and the cursor of the stand-in window.
package org.lwjgl.glfw;

import net.minecraft.client.Minecraft;

/** The window is a device here: setting the cursor moves the stand-in mouse of the window. */
public final class GLFW {
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_MIDDLE = 2;

    public static final int GLFW_MOD_SHIFT = 0x1;
    public static final int GLFW_MOD_ALT = 0x4;

    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_1 = 49;
    public static final int GLFW_KEY_9 = 57;
    public static final int GLFW_KEY_E = 69;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_BACKSPACE = 259;
    public static final int GLFW_KEY_DELETE = 261;
    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_HOME = 268;
    public static final int GLFW_KEY_END = 269;
    public static final int GLFW_KEY_KP_ENTER = 335;

    private GLFW() {}

    /** Moves the cursor of the window with this handle, in window pixels, as the OS would. */
    public static void glfwSetCursorPos(long window, double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getWindow().handle() == window) {
            mc.mouseHandler.onMove(x, y);
        }
    }
}
