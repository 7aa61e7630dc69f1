// Stand-in for the host (Minecraft): the basic stream codecs over a netty buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Boolean> BOOL =
            StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    private ByteBufCodecs() {}

    /** A UTF-8 string of at most maxLength characters; a longer one fails both ways. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, text) -> FriendlyByteBuf.writeUtf(buffer, text, maxLength),
                buffer -> FriendlyByteBuf.readUtf(buffer, maxLength));
    }

    /** A count then the elements; more than maxSize elements fails both ways rather than being cut. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buffer, list) -> {
            if (list.size() > maxSize) {
                throw new IllegalArgumentException("List too long: " + list.size() + " > " + maxSize);
            }
            FriendlyByteBuf.writeVarInt(buffer, list.size());
            for (V value : list) {
                element.encode(buffer, value);
            }
        }, buffer -> {
            int size = FriendlyByteBuf.readVarInt(buffer);
            if (size < 0 || size > maxSize) {
                throw new IllegalStateException("List too long: " + size + " > " + maxSize);
            }
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(element.decode(buffer));
            }
            return list;
        });
    }
}
