// Stand-in for the host (Minecraft): the render pipelines the gui draws with (names only).
package net.minecraft.client.renderer;

public final class RenderPipelines {
    /** A pipeline is only a name here; nothing rasterises. */
    public record Pipeline(String name) {}

    public static final Pipeline GUI_TEXTURED = new Pipeline("gui_textured");

    private RenderPipelines() {}
}
