// Stand-in for the host (NeoForge): fired on the mod bus for the client to give each menu type its screen.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    public <M extends AbstractContainerMenu, S extends Screen> void register(MenuType<? extends M> type,
            MenuScreens.ScreenConstructor<M, S> constructor) {
        MenuScreens.register(type, constructor);
    }
}
