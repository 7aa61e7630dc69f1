// Stand-in for the host (Minecraft): the toasts on screen, kept so a run can read them.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        toasts.add(toast);
    }

    public @Nullable SystemToast getToast(SystemToast.SystemToastId id) {
        for (SystemToast toast : toasts) {
            if (toast.getToken() == id) {
                return toast;
            }
        }
        return null;
    }

    /** The toasts added so far, oldest first. */
    public List<SystemToast> toasts() {
        return toasts;
    }
}
