// Stand-in for the host (Minecraft): data a world keeps (saved through its type's codec).
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    /** Marks the data as changed. The stand-in saves every data in use each time, so there is nothing to mark. */
    public void setDirty() {
    }
}
