package com.cyvolor.mod.network;

import com.cyvolor.mod.CyvoLorMod;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server: fill a crafting grid with a recipe in one click. Each inner list is one
 * grid position; empty positions are empty lists.
 */
public record FillGridPayload(int container, List<List<Integer>> slots, boolean stack)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FillGridPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "fill_grid"));

    /**
     * At most 9 grid positions of at most 64 varints each, sent in the order listed here; a longer
     * list fails to encode or decode rather than being cut.
     */
    public static final StreamCodec<ByteBuf, FillGridPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FillGridPayload::container,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(64))
                    .apply(ByteBufCodecs.list(9)), FillGridPayload::slots,
            ByteBufCodecs.BOOL, FillGridPayload::stack,
            FillGridPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
