// Stand-in for the host (NeoForge): sends payloads from the server to a player's client.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static final Map<ServerPlayer, List<CustomPacketPayload>> SENT = new WeakHashMap<>();

    private PacketDistributor() {}

    /**
     * Each payload goes through its registered codec; when this process's client plays as the
     * player, the client handler runs on the decoded copy with the client's player.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload more : payloads) {
            send(player, more);
        }
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = PayloadRegistrar.transmit(payload, true);
        sentTo(player).add(copy);
        Minecraft client = Minecraft.getInstance();
        if (client.serverPlayer() == player && client.player != null) {
            PayloadRegistrar.handle(copy, true, client.player);
        }
    }

    /** The payloads sent to this player so far (as decoded from the wire), oldest first. */
    public static synchronized List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return SENT.computeIfAbsent(player, p -> new ArrayList<>());
    }
}
