// Stand-in for the host (Minecraft): data a world keeps (saved through its type's codec).
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    /** Marks the data as changed, so the next save writes it. */
    public void setDirty() {
        dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
