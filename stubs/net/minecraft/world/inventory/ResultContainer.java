// Stand-in for the host (Minecraft): the one-slot container of a crafting result, with the recipe used.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

public class ResultContainer implements Container {
    private ItemStack result = ItemStack.EMPTY;
    @Nullable
    private RecipeHolder<?> recipeUsed;

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return result.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? result : ItemStack.EMPTY;
    }

    /** The result is taken whole. */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        return removeItemNoUpdate(slot);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = getItem(slot);
        if (slot == 0) {
            result = ItemStack.EMPTY;
        }
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            result = stack;
        }
    }

    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        result = ItemStack.EMPTY;
    }

    /**
     * Records the recipe behind the result. The stand-in's worlds don't limit crafting to known
     * recipes, so every recipe may be used.
     */
    public boolean setRecipeUsed(ServerPlayer player, RecipeHolder<?> recipe) {
        recipeUsed = recipe;
        return true;
    }

    @Nullable
    public RecipeHolder<?> getRecipeUsed() {
        return recipeUsed;
    }
}
