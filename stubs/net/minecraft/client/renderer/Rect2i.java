// Stand-in for the host (Minecraft): an integer rectangle.
package net.minecraft.client.renderer;

public record Rect2i(int x, int y, int width, int height) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
