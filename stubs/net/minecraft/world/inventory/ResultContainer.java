// Stand-in for the host (Minecraft): the one-slot container of a crafting result.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }

    /** The result is taken whole. */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        return removeItemNoUpdate(slot);
    }

    /**
     * Whether the player may use the recipe behind the result. The stand-in's worlds don't limit
     * crafting to known recipes, so every recipe may be used.
     */
    public boolean setRecipeUsed(ServerPlayer player, RecipeHolder<?> recipe) {
        return true;
    }
}
