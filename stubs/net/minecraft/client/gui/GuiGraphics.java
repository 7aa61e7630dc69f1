// Stand-in for the host (Minecraft): the gui drawing context, recording what is drawn so a run can read it.
package net.minecraft.client.gui;

import java.util.ArrayList;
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
 * Nothing is rasterised: every call is recorded as a {@link Drawn} entry (what is drawn, not where).
 * A texture that is not on the classpath as {@code assets/<namespace>/<path>} fails the call, as a
 * missing texture would show in the game.
 */
public class GuiGraphics {
    public enum Kind { TEXT, FILL, TEXTURE, SPRITE, ITEM }

    /** One recorded draw; {@code text} is the string, the texture or sprite id, or the item's name for ITEM. */
    public record Drawn(Kind kind, String text, int colour) {}

    private static final Set<String> FOUND = new HashSet<>();

    private final List<Drawn> drawn = new ArrayList<>();
    private final Pose pose = new Pose();
    private List<String> tooltip = List.of();

    // - Text -------------------------------------------------------------------------------- //

    public void drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        drawn.add(new Drawn(Kind.TEXT, text, colour));
    }

    public void drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        drawString(font, text.getString(), x, y, colour, shadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        drawString(font, text.text(), x, y, colour, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        drawString(font, text, x, y, colour, true);
    }

    // - Shapes and textures ----------------------------------------------------------------- //

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        drawn.add(new Drawn(Kind.FILL, "", colour));
    }

    /** Draws a {@code width} x {@code height} region at (u, v) of a texture file. */
    public void blit(RenderPipelines.Pipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        requireResource(texture.getNamespace(), texture.getPath());
        drawn.add(new Drawn(Kind.TEXTURE, texture.toString(), -1));
    }

    /**
     * Draws a sprite of the gui atlas. Vanilla's sprites belong to the host; any other namespace
     * must have its file at {@code textures/gui/sprites/<path>.png}.
     */
    public void blitSprite(RenderPipelines.Pipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        if (!sprite.getNamespace().equals("minecraft")) {
            requireResource(sprite.getNamespace(), "textures/gui/sprites/" + sprite.getPath() + ".png");
        }
        drawn.add(new Drawn(Kind.SPRITE, sprite.toString(), -1));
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
            drawn.add(new Drawn(Kind.ITEM, stack.getHoverName().getString(), -1));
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
            drawString(font, label, x, y, 0xFFFFFFFF, true);
        }
    }

    // - Tooltips ---------------------------------------------------------------------------- //

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
        tooltip = lines.stream().map(FormattedCharSequence::text).toList();
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = lines.stream().map(Component::getString).toList();
    }

    // - Pose -------------------------------------------------------------------------------- //

    public Pose pose() {
        return pose;
    }

    /** The gui's 2D transform stack; positions are not recorded, so it only has to take the calls. */
    public static final class Pose {
        public void pushMatrix() {
        }

        public void popMatrix() {
        }

        public Pose translate(float x, float y) {
            return this;
        }

        public Pose scale(float x, float y) {
            return this;
        }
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
