// Stand-in for the host (Minecraft): sends the client's menu clicks to the server player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * What travels as a container click or button packet: the server runs it on the player's open
 * menu (only if the container id still matches and the menu is still valid) and then sends the
 * changes back to the client menu.
 */
public class MultiPlayerGameMode {
    private final ServerPlayer server;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(server)) {
            return;
        }
        menu.clicked(slotId, button, type, server);
        menu.broadcastChanges();
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(server) && menu.clickMenuButton(server, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
