// Stand-in for the host (Minecraft): whether a tooltip is built in advanced mode (F3+H).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
