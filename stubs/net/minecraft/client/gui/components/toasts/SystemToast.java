// Stand-in for the host (Minecraft): a system notice toast with a title and an optional message.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class SystemToast {
    /** Toasts with the same id replace one another. */
    public static class SystemToastId {
        /** How long the toast stays, in milliseconds; the stand-in keeps every toast for reading. */
        public SystemToastId(long displayTime) {
        }
    }

    private final SystemToastId id;
    private Component title;
    private @Nullable Component message;

    public SystemToast(SystemToastId id, Component title, @Nullable Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public SystemToastId getToken() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public @Nullable Component getMessage() {
        return message;
    }

    /** Shows new text in the toast already on screen for this id, or adds a new one. */
    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, @Nullable Component message) {
        SystemToast shown = manager.getToast(id);
        if (shown == null) {
            manager.addToast(new SystemToast(id, title, message));
        } else {
            shown.title = title;
            shown.message = message;
        }
    }
}
