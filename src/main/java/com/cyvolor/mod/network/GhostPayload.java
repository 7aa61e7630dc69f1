/*
 * Carries, for one open container, up to nine integer item entries and a craftable flag from
 * server to client. The composite codec writes the container as a VarInt, then the list, then the
 * flag, and rebuilds the record in that same order.
 */
package com.cyvolor.mod.network;

import com.cyvolor.mod.CyvoLorMod;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> client: the ghost items to show in a crafting grid, up to nine, and whether the
 * recipe can be crafted.
 */
public record GhostPayload(int container, List<Integer> items, boolean craftable)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GhostPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "ghosts"));

    /**
     * The list codec is capped at nine entries, one per grid slot.
     */
    public static final StreamCodec<ByteBuf, GhostPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GhostPayload::container,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(9)), GhostPayload::items,
            ByteBufCodecs.BOOL, GhostPayload::craftable,
            GhostPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
