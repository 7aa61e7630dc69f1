/*
 * Defines the client-to-server terminal command and registers the mod's payload channel. The four
 * client-bound payloads are all handed to RouterScreen.receive. The three server-bound ones act on
 * the sender's open RouterMenu only when its id matches the payload's container and stillValid
 * passes; otherwise the packet is ignored. The command codec writes and reads its fields in one
 * fixed order: container, action, first, second, flags.
 */
package com.cyvolor.mod.network;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.client.RouterScreen;
import com.cyvolor.mod.menu.RouterMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** A terminal command sent from the client to the open router menu. */
public record TerminalPayload(int container, int action, String first, String second, int flags) implements CustomPacketPayload {
    public static final Type<TerminalPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "terminal"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalPayload> CODEC = StreamCodec.of(
        (buffer, payload) -> {
            buffer.writeVarInt(payload.container);
            buffer.writeVarInt(payload.action);
            // Both strings are limited to 64 characters, and the decoder uses the same limit, so
            // longer text cannot round-trip.
            buffer.writeUtf(payload.first, 64);
            buffer.writeUtf(payload.second, 64);
            buffer.writeVarInt(payload.flags);
        },
        buffer -> new TerminalPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(64), buffer.readUtf(64), buffer.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register this same version string for these payloads to be exchanged.
        PayloadRegistrar registrar = event.registrar("7");
        // Client handlers ignore the context and pass each payload straight to the screen.
        registrar.playToClient(GhostPayload.TYPE, GhostPayload.CODEC, (payload, context) -> RouterScreen.receive(payload));
        registrar.playToClient(StockPayload.TYPE, StockPayload.CODEC, (payload, context) -> RouterScreen.receive(payload));
        registrar.playToClient(NoticePayload.TYPE, NoticePayload.CODEC, (payload, context) -> RouterScreen.receive(payload));
        registrar.playToClient(NetworkInfoPayload.TYPE, NetworkInfoPayload.CODEC, (payload, context) -> RouterScreen.receive(payload));
        registrar.playToServer(TYPE, CODEC, (payload, context) -> {
            Player player = context.player();
            // Comparing containerId rejects commands meant for a menu the player has since closed
            // or replaced, and stillValid rechecks the menu's own access condition before anything
            // is changed.
            if (player.containerMenu instanceof RouterMenu menu
                    && menu.containerId == payload.container && menu.stillValid(player)) {
                menu.command(player, payload.action, payload.first, payload.second, payload.flags);
            }
        });
        registrar.playToServer(FillGridPayload.TYPE, FillGridPayload.CODEC, (payload, context) -> {
            Player player = context.player();
            // Same guard as the command handler, checked before the grid is filled.
            if (player.containerMenu instanceof RouterMenu menu
                    && menu.containerId == payload.container() && menu.stillValid(player)) {
                menu.fillGrid(payload.slots(), payload.stack());
            }
        });
        registrar.playToServer(SearchPayload.TYPE, SearchPayload.CODEC, (payload, context) -> {
            Player player = context.player();
            if (player.containerMenu instanceof RouterMenu menu
                    && menu.containerId == payload.container() && menu.stillValid(player)) {
                menu.search(payload.query(), payload.items());
            }
        });
    }
}
