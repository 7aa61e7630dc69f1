// Stand-in for the host (Minecraft): the F3 debug overlay, only its shown state.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

    /** F3. */
    public void toggleOverlay() {
        shown = !shown;
    }
}
