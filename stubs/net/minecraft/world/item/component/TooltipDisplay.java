// Stand-in for the host (Minecraft): which tooltip parts a stack shows; the stand-in shows all.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
