// Stand-in for the host (NeoForge): one layer of the hud.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;

public interface GuiLayer {
    void render(GuiGraphics graphics, float partialTick);
}
