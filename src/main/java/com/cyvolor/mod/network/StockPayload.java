/*
 * Serializes a container id plus an ordered map of integer keys to long counts for the client, as
 * varints and varlongs. Both encoder and decoder cap the entry count at MAX_ENTRIES, so a larger
 * map is cut to its first 8192 entries in iteration order.
 */
package com.cyvolor.mod.network;

import com.cyvolor.mod.CyvoLorMod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Item stock sent by the server to an open terminal, capped at {@link #MAX_ENTRIES} entries. */
public record StockPayload(int container, Map<Integer, Long> counts) implements CustomPacketPayload {
    public static final int MAX_ENTRIES = 8192;
    public static final Type<StockPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "stock"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StockPayload> CODEC = StreamCodec.of(StockPayload::write, StockPayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, StockPayload payload) {
        buffer.writeVarInt(payload.container);
        // The count written is the capped size, so the loop below must stop after exactly that
        // many pairs to keep the stream consistent.
        int size = Math.min(payload.counts.size(), MAX_ENTRIES);
        buffer.writeVarInt(size);
        int written = 0;
        for (Map.Entry<Integer, Long> entry : payload.counts.entrySet()) {
            // With 10000 entries, written reaches 8192 after the last allowed pair, and the next
            // iteration breaks before writing.
            if (written++ == size) break;
            buffer.writeVarInt(entry.getKey());
            buffer.writeVarLong(entry.getValue());
        }
    }

    private static StockPayload read(RegistryFriendlyByteBuf buffer) {
        int container = buffer.readVarInt();
        int size = Math.min(buffer.readVarInt(), MAX_ENTRIES);
        // LinkedHashMap keeps wire order; a repeated key keeps its later value.
        Map<Integer, Long> counts = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            counts.put(buffer.readVarInt(), buffer.readVarLong());
        }
        return new StockPayload(container, counts);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
