/*
 * Carries a title and a message as chat components from server to client, so the client can show
 * them as a notice. The codec encodes the title, then the message, and rebuilds the record in that
 * order.
 */
package com.cyvolor.mod.network;

import com.cyvolor.mod.CyvoLorMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: show the player a notice with a title and a message. */
public record NoticePayload(Component title, Component message) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NoticePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "notice"));

    /**
     * Component codecs need a RegistryFriendlyByteBuf, so this payload is typed on it rather than
     * on a plain ByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NoticePayload> CODEC = StreamCodec.composite(
            ComponentSerialization.TRUSTED_STREAM_CODEC, NoticePayload::title,
            ComponentSerialization.TRUSTED_STREAM_CODEC, NoticePayload::message,
            NoticePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
