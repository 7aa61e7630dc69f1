package com.cyvolor.mod.network;

import com.cyvolor.mod.CyvoLorMod;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server: a search query for the open terminal, with the ids of the items whose names
 * match it, at most MAX_ITEMS of them.
 */
public record SearchPayload(int container, String query, List<Integer> items) implements CustomPacketPayload {
    /**
     * Result lists longer than this cannot be sent.
     */
    public static final int MAX_ITEMS = 4096;

    public static final CustomPacketPayload.Type<SearchPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "search"));

    /**
     * The query is limited to 64 characters and the items to MAX_ITEMS; longer values fail to
     * encode or decode rather than being cut.
     */
    public static final StreamCodec<ByteBuf, SearchPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SearchPayload::container,
            ByteBufCodecs.stringUtf8(64), SearchPayload::query,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_ITEMS)), SearchPayload::items,
            SearchPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
