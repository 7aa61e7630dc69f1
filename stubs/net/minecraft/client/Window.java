// Stand-in for the host (Minecraft): the game window, a device of fixed size with a gui scale.
package net.minecraft.client;

public class Window {
    private static long nextHandle = 1;

    private final Minecraft minecraft;
    private final long handle = nextHandle++;
    private int width = 854;
    private int height = 480;
    private int guiScale = 2;

    Window(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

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

    /** A new size or gui scale; the open screen is laid out again. */
    public void resize(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        if (minecraft.screen != null) {
            minecraft.screen.resize(getGuiScaledWidth(), getGuiScaledHeight());
        }
    }
}
