// Stand-in for the host (NeoForge): fired on the mod bus for the client to add hud layers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** Adds a layer drawn over all the others. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        Gui.addLayerOnTop(id, layer);
    }
}
