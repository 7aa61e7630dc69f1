// Stand-in for the host (Minecraft): where a block entity writes its saved values (a compound tag underneath).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public class ValueOutput {
    private final CompoundTag tag;

    /** Writes into {@code tag}. */
    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    /** The tag written to. */
    public CompoundTag tag() {
        return tag;
    }

    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    public void putString(String key, String value) {
        tag.putString(key, value);
    }
}
