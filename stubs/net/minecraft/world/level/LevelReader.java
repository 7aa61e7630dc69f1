// Stand-in for the host (Minecraft): read access to a world, as block shape updates get it.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
