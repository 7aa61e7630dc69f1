// Stand-in for the host (Minecraft): the RGB colour a stack was dyed with.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}
