// Stand-in for the host (Minecraft): the set of game features a world has switched on.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    /** What the stand-in's items require: nothing. */
    public static final FeatureFlagSet NONE = new FeatureFlagSet(Set.of());
    /** What a stand-in world enables. */
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet(Set.of("vanilla"));

    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) {
        this.flags = flags;
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return other.flags.containsAll(flags);
    }
}
