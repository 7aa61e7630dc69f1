// Stand-in for the host (Minecraft): a row of int values a menu syncs to its client (as 16-bit values).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
