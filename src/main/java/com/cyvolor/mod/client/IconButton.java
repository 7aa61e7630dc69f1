package com.cyvolor.mod.client;

import com.cyvolor.mod.CyvoLorMod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A square button whose face is one of the icons on icons.png.
 *
 * <p>It draws the vanilla button sprite and an icon over it.</p>
 *
 * <pre>{@code
 *   +-----+
 *   |  x  |   <- the icon strip on the PNG, icons of 12x12 side by side
 *   +-----+
 * }</pre>
 */
public class IconButton extends AbstractButton {
    public static final int ARROW_UP = 0;
    public static final int ARROW_DOWN = 1;
    public static final int CROSS = 2;
    public static final int LOCK = 3;
    public static final int UNLOCK = 4;
    public static final int WIFI = 5;
    public static final int STORE = 6;
    public static final int PLUS = 7;

    public static final Identifier ICONS = Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "textures/gui/icons.png");

    private final Runnable action;
    private int icon;

    /**
     * One size is used for both width and height, so the button is always square.
     */
    public IconButton(int x, int y, int size, int icon, Component narration, Runnable action) {
        super(x, y, size, size, narration);
        this.icon = icon;
        this.action = action;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /** Draws one of the icons at {@code (x, y)}. */
    public static void drawIcon(GuiGraphics graphics, int icon, int x, int y) {
        // Icons are 12 pixels wide side by side, so u = icon * 12; for example PLUS (7) starts at
        // u = 84 on the 128x16 sheet.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ICONS, x, y, icon * 12, 0, 12, 12, 128, 16);
    }

    @Override
    public void onPress(InputWithModifiers input) {
        action.run();
    }

    @Override
    protected void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderDefaultSprite(graphics);
        // Centred, shifted one pixel right and down.
        drawIcon(graphics, icon, getX() + (width - 12) / 2 + 1, getY() + (height - 12) / 2 + 1);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
