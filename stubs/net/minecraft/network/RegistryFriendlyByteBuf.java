// Stand-in for the host (Minecraft): the buffer payloads and menu opening data are written to.
package net.minecraft.network;

/**
 * The host's buffer for play payloads. Client and server share one process and one set of
 * registries here, so it carries nothing beyond {@link FriendlyByteBuf}.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
