// Stand-in for the host (Minecraft): the client options the mod reads.
package net.minecraft.client;

public class Options {
    /** F1: the hud is hidden. */
    public boolean hideGui;
}
