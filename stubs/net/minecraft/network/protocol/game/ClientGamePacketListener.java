// Stand-in for the host (Minecraft): the client's side of play packets (only named as a packet's target).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
