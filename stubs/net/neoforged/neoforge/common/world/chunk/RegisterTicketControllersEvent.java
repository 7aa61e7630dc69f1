// Stand-in for the host (NeoForge): the mod-bus event in which chunk ticket controllers must be registered.
package net.neoforged.neoforge.common.world.chunk;

import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    private final List<TicketController> controllers;

    /** {@code controllers} receives what is registered. */
    public RegisterTicketControllersEvent(List<TicketController> controllers) {
        this.controllers = controllers;
    }

    public void register(TicketController controller) {
        for (TicketController other : controllers) {
            if (other.id().equals(controller.id())) {
                throw new IllegalStateException("Ticket controller " + controller.id() + " registered twice");
            }
        }
        controllers.add(controller);
        controller.registered = true;
    }
}
