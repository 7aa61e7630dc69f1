// Stand-in for the host (Minecraft): the gui drawing context, recording what is drawn so a run can read it.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Nothing is rasterised: every call is recorded as a {@link Drawn} entry, in screen coordinates
 * (the pose's translation and scale applied). A texture that is not on the classpath as
 * {@code assets/<namespace>/<path>} fails the call, as a missing texture would show in the game.
 */
public class GuiGraphics {
    public enum Kind { TEXT, FILL, TEXTURE, SPRITE, ITEM }

    /** One recorded draw; {@code text} is the string, or the item's name for ITEM. */
    public record Drawn(Kind kind, String text, int x, int y, int width, int height, int colour,
            @Nullable Identifier texture, @Nullable ItemStack stack) {}

    private static final Set<String> FOUND = new HashSet<>();

    private final List<Drawn> drawn = new ArrayList<>();
    private final Pose pose = new Pose();
    private List<String> tooltip = List.of();

    // - Text -------------------------------------------------------------------------------- //

    public void drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        text(text, font.width(text), x, y, colour);
    }

    public void drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        drawString(font, text.getString(), x, y, colour, shadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        drawString(font, Font.plain(text), x, y, colour, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        drawString(font, text, x - font.width(text) / 2, y, colour, true);
    }

    private void text(String text, int width, int x, int y, int colour) {
        add(Kind.TEXT, text, x, y, width, 9, colour, null, null);
    }

    // - Shapes and textures ----------------------------------------------------------------- //

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        add(Kind.FILL, "", left, top, Math.abs(x2 - x1), Math.abs(y2 - y1), colour, null, null);
    }

    /** Draws a {@code width} x {@code height} region at (u, v) of a texture file. */
    public void blit(RenderPipelines.Pipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        requireResource(texture.getNamespace(), texture.getPath());
        add(Kind.TEXTURE, texture.toString(), x, y, width, height, -1, texture, null);
    }

    /**
     * Draws a sprite of the gui atlas. Vanilla's sprites belong to the host; any other namespace
     * must have its file at {@code textures/gui/sprites/<path>.png}.
     */
    public void blitSprite(RenderPipelines.Pipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        if (!sprite.getNamespace().equals("minecraft")) {
            requireResource(sprite.getNamespace(), "textures/gui/sprites/" + sprite.getPath() + ".png");
        }
        add(Kind.SPRITE, sprite.toString(), x, y, width, height, -1, sprite, null);
    }

    private static void requireResource(String namespace, String path) {
        String name = "assets/" + namespace + "/" + path;
        synchronized (FOUND) {
            if (FOUND.contains(name)) {
                return;
            }
            if (GuiGraphics.class.getClassLoader().getResource(name) == null) {
                throw new IllegalStateException("Missing texture: " + name);
            }
            FOUND.add(name);
        }
    }

    // - Items ------------------------------------------------------------------------------- //

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            add(Kind.ITEM, stack.getHoverName().getString(), x, y, 16, 16, -1, null, stack.copy());
        }
    }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
        renderItem(stack, x, y);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    /** The count in the slot's corner: {@code text} if given, else the count when above one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String text) {
        if (stack.isEmpty()) {
            return;
        }
        String label = text != null ? text : stack.getCount() != 1 ? Integer.toString(stack.getCount()) : "";
        if (!label.isEmpty()) {
            drawString(font, label, x + 19 - 2 - font.width(label), y + 6 + 3, 0xFFFFFFFF, true);
        }
    }

    // - Tooltips ---------------------------------------------------------------------------- //

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
        tooltip = lines.stream().map(Font::plain).toList();
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = lines.stream().map(Component::getString).toList();
    }

    // - Pose -------------------------------------------------------------------------------- //

    public Pose pose() {
        return pose;
    }

    /** A 2D transform stack: translation and scale, as the gui uses them. */
    public static final class Pose {
        private final Deque<float[]> saved = new ArrayDeque<>();
        private float tx;
        private float ty;
        private float sx = 1;
        private float sy = 1;

        public void pushMatrix() {
            saved.push(new float[] {tx, ty, sx, sy});
        }

        public void popMatrix() {
            float[] top = saved.pop();
            tx = top[0];
            ty = top[1];
            sx = top[2];
            sy = top[3];
        }

        public Pose translate(float x, float y) {
            tx += x * sx;
            ty += y * sy;
            return this;
        }

        public Pose scale(float x, float y) {
            sx *= x;
            sy *= y;
            return this;
        }
    }

    private void add(Kind kind, String text, int x, int y, int width, int height, int colour,
            @Nullable Identifier texture, @Nullable ItemStack stack) {
        drawn.add(new Drawn(kind, text, Math.round(x * pose.sx + pose.tx), Math.round(y * pose.sy + pose.ty),
                Math.round(width * pose.sx), Math.round(height * pose.sy), colour, texture, stack));
    }

    // - Reading back ------------------------------------------------------------------------ //

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** The strings drawn so far, in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind() == Kind.TEXT).map(Drawn::text).toList();
    }

    /** The lines of the last tooltip set, empty when none. */
    public List<String> tooltip() {
        return tooltip;
    }
}
