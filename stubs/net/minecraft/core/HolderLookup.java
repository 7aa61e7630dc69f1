// Stand-in for the host (Minecraft): access to the registries, handed to loading and codecs.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    /** The registries of a world; the stand-in has only the built-in ones. */
    interface Provider {
        /** The registry named by {@code key}. */
        @SuppressWarnings("unchecked")
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + key.identifier());
            }
            return (Registry<T>) registry;
        }

        /** The provider over the built-in registries. */
        Provider BUILT_IN = new Provider() {};
    }
}
