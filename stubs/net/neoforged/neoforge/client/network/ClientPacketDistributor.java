// Stand-in for the host (NeoForge): sends payloads from the client to the server.
package net.neoforged.neoforge.client.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private static final Map<Minecraft, List<CustomPacketPayload>> SENT = new WeakHashMap<>();

    private ClientPacketDistributor() {}

    /**
     * Each payload goes through its registered codec and the server handler runs on the decoded
     * copy with the server player this client plays as.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload);
        for (CustomPacketPayload more : payloads) {
            send(more);
        }
    }

    private static void send(CustomPacketPayload payload) {
        ServerPlayer sender = Minecraft.getInstance().serverPlayer();
        if (sender == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        CustomPacketPayload copy = PayloadRegistrar.transmit(payload, false);
        sent().add(copy);
        PayloadRegistrar.handle(copy, false, sender);
    }

    /** The payloads the current client has sent (as decoded from the wire), oldest first. */
    public static synchronized List<CustomPacketPayload> sent() {
        return SENT.computeIfAbsent(Minecraft.getInstance(), mc -> new ArrayList<>());
    }
}
