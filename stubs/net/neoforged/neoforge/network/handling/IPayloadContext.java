// Stand-in for the host (NeoForge): what a payload handler is told about the payload it handles.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the client player for client-bound payloads, the sender on the server. */
    Player player();
}
