// Stand-in for the host (Minecraft): the client, with its player, screen, input devices, sounds and toasts.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The one client of this process. Before {@link #start} it has no player (as on the title
 * screen); {@code start} joins a fresh client to a server player's game.
 */
public class Minecraft {
    private static Minecraft instance = new Minecraft(null);

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable Screen screen;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ToastManager toastManager = new ToastManager();
    private final @Nullable ServerPlayer serverPlayer;

    private Minecraft(@Nullable ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * A fresh client playing as {@code serverPlayer}: its own player of the same name in
     * {@code clientLevel}, and a game mode sending clicks to the server player's menus.
     */
    public static Minecraft start(ServerPlayer serverPlayer, Level clientLevel) {
        Minecraft mc = new Minecraft(serverPlayer);
        mc.player = new LocalPlayer(mc, clientLevel, serverPlayer.getName().getString());
        mc.gameMode = new MultiPlayerGameMode(serverPlayer);
        instance = mc;
        return mc;
    }

    /** The server side of this client's player, null before {@link #start}. */
    public @Nullable ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    /**
     * Shows {@code screen} (laid out for the window's gui size), or none; the old one is told it was removed.
     * With no screen the game takes the mouse back, which puts the cursor in the window's middle.
     */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) {
            old.removed();
        }
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /**
     * One client tick: the player's inventory takes the server's changes (the slot updates the
     * server sends for the always-open inventory), then the open screen ticks.
     */
    public void tick() {
        if (player != null && serverPlayer != null) {
            Inventory from = serverPlayer.getInventory();
            Inventory to = player.getInventory();
            for (int i = 0; i < from.getContainerSize(); i++) {
                if (!ItemStack.matches(from.getItem(i), to.getItem(i))) {
                    to.setItem(i, from.getItem(i).copy());
                }
            }
            to.setSelectedSlot(from.getSelectedSlot());
        }
        if (screen != null) {
            screen.tick();
        }
    }

    /**
     * The server opened a menu for this client (the open-screen packet): builds the client menu
     * from the same bytes through the menu type's factory, and its registered screen.
     */
    public AbstractContainerMenu openServerMenu(MenuType<?> type, int containerId, Component title,
            RegistryFriendlyByteBuf data) {
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), data);
        player.containerMenu = menu;
        setScreen(MenuScreens.create(type, menu, player.getInventory(), title));
        return menu;
    }
}
