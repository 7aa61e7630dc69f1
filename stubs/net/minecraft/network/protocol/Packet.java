// Stand-in for the host (Minecraft): a vanilla packet bound for the listener type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
