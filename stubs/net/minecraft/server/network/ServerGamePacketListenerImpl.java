// Stand-in for the host (Minecraft): a server player's connection; packets sent to the client are recorded.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Every packet sent so far, oldest first. */
    public List<Packet<?>> sent() {
        return sent;
    }

    /** Whether the client can receive payloads of {@code type}: it is registered. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.registration(type) != null;
    }
}
