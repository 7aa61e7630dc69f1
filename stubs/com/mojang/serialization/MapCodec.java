// Stand-in for the host (Mojang DataFixerUpper): a codec writing a value's fields into a map; only its type is used.
package com.mojang.serialization;

/** Blocks name their codec; the stand-in never encodes or decodes blocks by it, so it has no methods here. */
public interface MapCodec<A> {
}
