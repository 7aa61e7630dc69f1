// Stand-in for the host (Minecraft): the game window, a device of fixed size with a gui scale.
package net.minecraft.client;

public class Window {
    private static long nextHandle = 1;

    private final long handle = nextHandle++;
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

    /** The GLFW handle of this window. */
    public long handle() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
