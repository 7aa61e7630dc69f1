// Stand-in for the host (NeoForge): records each payload type's codec, direction and handler under a version.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * Registrations are kept for the whole process (the loader runs once per JVM). Both distributors
 * send through {@link #transmit} and {@link #handle}.
 */
public class PayloadRegistrar {
    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(String version, CustomPacketPayload.Type<T> type,
            boolean toClient, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
    }

    private static final Map<Identifier, Registration<?>> REGISTERED = new ConcurrentHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** A payload the server sends and the client handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        return register(new Registration<>(version, type, true, codec, handler));
    }

    /** A payload the client sends and the server handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        return register(new Registration<>(version, type, false, codec, handler));
    }

    private PayloadRegistrar register(Registration<?> registration) {
        REGISTERED.put(registration.type().id(), registration);
        return this;
    }

    /** The registration of a payload type, or null when none was made. */
    @Nullable
    public static Registration<?> registration(CustomPacketPayload.Type<?> type) {
        return REGISTERED.get(type.id());
    }

    /**
     * The wire: encodes the payload with its registered codec and decodes a copy from those
     * bytes, failing as the host does on an unregistered type, a wrong direction or bytes left over.
     */
    public static <T extends CustomPacketPayload> T transmit(T payload, boolean toClient) {
        Registration<T> registration = registered(payload, toClient);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        try {
            registration.codec().encode(buffer, payload);
            T copy = registration.codec().decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left "
                        + buffer.readableBytes() + " bytes unread");
            }
            return copy;
        } finally {
            buffer.release();
        }
    }

    /** Runs the receiving side's handler; {@code receiver} is that side's player. */
    public static <T extends CustomPacketPayload> void handle(T payload, boolean toClient, Player receiver) {
        registered(payload, toClient).handler().accept(payload, () -> receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Registration<T> registered(T payload, boolean toClient) {
        Registration<?> found = registration(payload.type());
        if (found == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        if (found.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent "
                    + (toClient ? "to the client" : "to the server"));
        }
        return (Registration<T>) found;
    }
}
