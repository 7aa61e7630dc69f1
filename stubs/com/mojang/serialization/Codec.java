// Stand-in for the host (Mojang DataFixerUpper): a two-way conversion between a value and an NBT tag.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Encodes a value to a tag and decodes it back; a tag of the wrong shape fails to decode. */
public interface Codec<A> {
    Codec<String> STRING = of(StringTag::new, tag -> {
        if (tag instanceof StringTag string) {
            return string.value();
        }
        throw new IllegalArgumentException("Not a string: " + tag);
    });

    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    /** A map saved as a compound; each key must encode to a string tag. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            CompoundTag out = new CompoundTag();
            map.forEach((key, value) -> out.put(STRING.decode(keys.encode(key)), values.encode(value)));
            return out;
        }, tag -> {
            if (!(tag instanceof CompoundTag compound)) {
                throw new IllegalArgumentException("Not a map: " + tag);
            }
            Map<K, V> map = new LinkedHashMap<>();
            for (String key : compound.keySet()) {
                map.put(keys.decode(new StringTag(key)), values.decode(compound.get(key)));
            }
            return map;
        });
    }

    /** This codec seen through a pair of conversions: {@code to} after decoding, {@code from} before encoding. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), tag -> to.apply(decode(tag)));
    }
}
