// Stand-in for the host (NeoForge): forces chunks to stay loaded on behalf of an owner block.
package net.neoforged.neoforge.common.world.chunk;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class TicketController {
    /** One owner's ticket on chunk (x, z). */
    private record Ticket(int x, int z, BlockPos owner) {
    }

    /** Every controller's tickets in one level, kept in its saved data so they outlive a save and load. */
    private static final class Tickets extends SavedData {
        final Map<String, Set<Ticket>> byController = new LinkedHashMap<>();
    }

    private static final SavedDataType<Tickets> TICKETS = new SavedDataType<>("neoforge_chunk_tickets",
            Tickets::new, Codec.of(TicketController::encode, TicketController::decode));

    private final Identifier id;
    boolean registered;

    public TicketController(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }

    /**
     * Adds or removes {@code owner}'s ticket on chunk (x, z). The level keeps the chunk forced while any
     * ticket holds it. Returns whether the tickets changed.
     */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!registered) {
            throw new IllegalStateException("Ticket controller " + id + " is not registered");
        }
        Tickets tickets = level.getDataStorage().computeIfAbsent(TICKETS);
        Set<Ticket> mine = tickets.byController.computeIfAbsent(id.toString(), k -> new LinkedHashSet<>());
        Ticket ticket = new Ticket(chunkX, chunkZ, owner.immutable());
        if (!(add ? mine.add(ticket) : mine.remove(ticket))) {
            return false;
        }
        tickets.setDirty();
        boolean held = tickets.byController.values().stream()
                .anyMatch(set -> set.stream().anyMatch(t -> t.x() == chunkX && t.z() == chunkZ));
        level.setChunkForced(chunkX, chunkZ, held);
        return true;
    }

    private static Tag encode(Tickets tickets) {
        CompoundTag out = new CompoundTag();
        tickets.byController.forEach((controller, set) -> {
            ListTag list = new ListTag();
            for (Ticket t : set) {
                list.add(new StringTag(t.x() + " " + t.z() + " " + t.owner().getX() + " " + t.owner().getY()
                        + " " + t.owner().getZ()));
            }
            out.put(controller, list);
        });
        return out;
    }

    private static Tickets decode(Tag tag) {
        Tickets tickets = new Tickets();
        CompoundTag in = (CompoundTag) tag;
        for (String controller : in.keySet()) {
            Set<Ticket> set = new LinkedHashSet<>();
            for (Tag entry : in.getListOrEmpty(controller)) {
                String[] n = ((StringTag) entry).value().split(" ");
                set.add(new Ticket(Integer.parseInt(n[0]), Integer.parseInt(n[1]),
                        new BlockPos(Integer.parseInt(n[2]), Integer.parseInt(n[3]), Integer.parseInt(n[4]))));
            }
            tickets.byController.put(controller, set);
        }
        return tickets;
    }
}
