// Stand-in for the host (Minecraft): the client's own player, twin of the server player in the client level.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, Level clientLevel, String name) {
        super(clientLevel, name);
        this.minecraft = minecraft;
    }

    /** Closing a menu on the client closes it on the server too (the close packet), then here. */
    @Override
    public void closeContainer() {
        ServerPlayer server = minecraft.serverPlayer();
        if (server != null && server.containerMenu != null) {
            server.closeContainer();
        }
        clientSideCloseContainer();
    }

    /** Drops the open menu and its screen on the client only, as when the server closes it. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        if (minecraft.screen instanceof AbstractContainerScreen<?>) {
            minecraft.setScreen(null);
        }
    }
}
