// Stand-in for the host (Minecraft): a recipe over some input.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<I> {
    boolean matches(I input, Level level);

    /** The result for this input (a fresh stack). */
    ItemStack assemble(I input, HolderLookup.Provider registries);

    RecipeType<?> getType();

    PlacementInfo placementInfo();
}
