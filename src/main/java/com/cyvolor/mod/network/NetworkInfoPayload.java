/*
 * Sends a copy of a router network's state, tagged with the container it belongs to, from server
 * to client. write and read walk the same fixed sequence: the scalar Info fields, then a
 * count-prefixed member list, then a count-prefixed joinable list. Any field added to one method
 * must be added at the same position in the other. Role and status values travel as plain VarInts
 * taken from the constants below.
 */
package com.cyvolor.mod.network;

import com.cyvolor.mod.CyvoLorMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> client: a copy of the network's state for display in a screen. Lists are capped
 * at 256 entries when read.
 */
public record NetworkInfoPayload(int container, Info info) implements CustomPacketPayload {
    /**
     * Role codes for Info.role; read copies the received integer through unchanged.
     */
    public static final int ROLE_ALONE = 0;
    public static final int ROLE_MAIN = 1;
    public static final int ROLE_EXTENSION = 2;
    public static final int ROLE_DISCONNECTED = 3;
    public static final int ROLE_MAIN_MISSING = 4;

    /**
     * Status codes carried in Member.status, encoded the same way as roles.
     */
    public static final int STATUS_HERE = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_NO_ROUTE = 2;
    public static final int STATUS_UNLOADED = 3;

    public record Member(int address, int dx, int dy, int dz, boolean otherDimension, int status,
            boolean main, int inventories, boolean removable) {}

    public record Nearby(String name, int address, boolean secured, int routers, int distance) {}

    public record Info(String name, int main, int self, int role, boolean secured, int inventories, int antennas,
            int wifiRange, int bestTier, int bestRange, List<Member> members, List<Nearby> joinable) {
        /**
         * A blank Info: empty name, zeros, ROLE_ALONE and two empty immutable lists.
         */
        public static final Info EMPTY = new Info("", 0, 0, ROLE_ALONE, false, 0, 0, 0, 0, 0, List.of(), List.of());
    }

    public static final CustomPacketPayload.Type<NetworkInfoPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "network_info"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NetworkInfoPayload> CODEC =
            StreamCodec.of(NetworkInfoPayload::write, NetworkInfoPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, NetworkInfoPayload payload) {
        Info i = payload.info;
        buf.writeVarInt(payload.container);
        // writeUtf with a limit of 32 fails on a longer name, and read applies the same limit.
        buf.writeUtf(i.name, 32);
        buf.writeVarInt(i.main);
        buf.writeVarInt(i.self);
        buf.writeVarInt(i.role);
        buf.writeBoolean(i.secured);
        buf.writeVarInt(i.inventories);
        buf.writeVarInt(i.antennas);
        buf.writeVarInt(i.wifiRange);
        buf.writeVarInt(i.bestTier);
        buf.writeVarInt(i.bestRange);

        // write sends every entry with no cap; the 256 cap applies only when reading.
        buf.writeVarInt(i.members.size());
        for (Member m : i.members) {
            buf.writeVarInt(m.address);
            buf.writeVarInt(m.dx);
            buf.writeVarInt(m.dy);
            buf.writeVarInt(m.dz);
            buf.writeBoolean(m.otherDimension);
            buf.writeVarInt(m.status);
            buf.writeBoolean(m.main);
            buf.writeVarInt(m.inventories);
            buf.writeBoolean(m.removable);
        }

        buf.writeVarInt(i.joinable.size());
        for (Nearby n : i.joinable) {
            buf.writeUtf(n.name, 32);
            buf.writeVarInt(n.address);
            buf.writeBoolean(n.secured);
            buf.writeVarInt(n.routers);
            buf.writeVarInt(n.distance);
        }
    }

    private static NetworkInfoPayload read(RegistryFriendlyByteBuf buf) {
        int container = buf.readVarInt();
        String name = buf.readUtf(32);
        int main = buf.readVarInt();
        int self = buf.readVarInt();
        int role = buf.readVarInt();
        boolean secured = buf.readBoolean();
        int inventories = buf.readVarInt();
        int antennas = buf.readVarInt();
        int wifiRange = buf.readVarInt();
        int bestTier = buf.readVarInt();
        int bestRange = buf.readVarInt();

        // Every entry is read so the fields after a list stay in place, but only the first 256 are
        // kept: a count of 1000 still yields 256 members.
        int count = buf.readVarInt();
        List<Member> members = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            // Java evaluates arguments left to right, so these reads run in the same order as the
            // writes for a Member: four VarInts, a boolean, a VarInt, a boolean, a VarInt, a
            // boolean.
            Member member = new Member(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readBoolean(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt(), buf.readBoolean());
            if (k < 256) members.add(member);
        }

        // The count variable is reused for the second list, which follows directly after the last
        // member.
        count = buf.readVarInt();
        List<Nearby> joinable = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            // Same pattern for Nearby: a name of at most 32 characters, a VarInt, a boolean, then
            // two VarInts.
            Nearby nearby = new Nearby(buf.readUtf(32), buf.readVarInt(), buf.readBoolean(),
                    buf.readVarInt(), buf.readVarInt());
            if (k < 256) joinable.add(nearby);
        }

        // List.copyOf gives the Info unmodifiable lists.
        return new NetworkInfoPayload(container, new Info(name, main, self, role, secured,
                inventories, antennas, wifiRange, bestTier, bestRange, List.copyOf(members), List.copyOf(joinable)));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
