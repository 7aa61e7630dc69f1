package com.cyvolor.mod.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * An 8x8 button with a tinted cross or plus drawn on the vanilla button sprite,
 * for the crafting bench's side.
 */
public class TinyButton extends AbstractButton {
    public static final int CROSS = 0;
    public static final int PLUS = 1;

    private static final int SIZE = 8;

    private final int icon;
    private final int tint;
    private final Runnable action;

    public TinyButton(int x, int y, int icon, int tint, Component narration, Runnable action) {
        super(x, y, SIZE, SIZE, narration);
        this.icon = icon;
        this.tint = tint;
        this.action = action;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        action.run();
    }

    @Override
    protected void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderDefaultSprite(graphics);
        int x = getX();
        int y = getY();
        // A disabled button shows its icon grey.
        int colour = active ? tint : 0xFF808080;
        if (icon == PLUS) {
            graphics.fill(x + 2, y + 3, x + 6, y + 5, colour);
            graphics.fill(x + 3, y + 2, x + 5, y + 6, colour);
        } else {
            // The two diagonals, one pixel at a time.
            for (int i = 2; i < 6; i++) {
                graphics.fill(x + i, y + i, x + i + 1, y + i + 1, colour);
                graphics.fill(x + SIZE - 1 - i, y + i, x + SIZE - i, y + i + 1, colour);
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
