// Stand-in for the host (Minecraft): marks a block that can hold water in its own space (its WATERLOGGED state).
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
