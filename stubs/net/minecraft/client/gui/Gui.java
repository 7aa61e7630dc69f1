// Stand-in for the host (Minecraft): the in-game hud, drawn as the layers registered for it.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;

import org.jetbrains.annotations.Nullable;

public class Gui {
    /** The hud layers by id, bottom first; filled once by RegisterGuiLayersEvent. */
    private static final Map<Identifier, GuiLayer> LAYERS = new LinkedHashMap<>();

    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    /** Puts a layer on top of the others; an id can be registered once. */
    public static void addLayerOnTop(Identifier id, GuiLayer layer) {
        if (LAYERS.putIfAbsent(id, layer) != null) {
            throw new IllegalStateException("Gui layer already registered: " + id);
        }
    }

    public static @Nullable GuiLayer layer(Identifier id) {
        return LAYERS.get(id);
    }

    /** Draws every layer, bottom first. */
    public void render(GuiGraphics graphics, float partialTick) {
        for (GuiLayer layer : LAYERS.values()) {
            layer.render(graphics, partialTick);
        }
    }
}
