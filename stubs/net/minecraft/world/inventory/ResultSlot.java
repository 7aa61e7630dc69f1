// Stand-in for the host (Minecraft): the crafting result slot; taking from it uses up the grid.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /**
     * One of each grid stack is used up; the recipe's remainders go back into their slots (or
     * the player's inventory when the slot holds something else).
     */
    @Override
    public void onTake(Player player, ItemStack stack) {
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        List<ItemStack> remaining = remainingItems(input, player.level());
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int index = x + positioned.left() + (y + positioned.top()) * craftSlots.getWidth();
                ItemStack rest = remaining.get(x + y * input.width());
                if (!craftSlots.getItem(index).isEmpty()) {
                    craftSlots.removeItem(index, 1);
                }
                ItemStack held = craftSlots.getItem(index);
                if (rest.isEmpty()) {
                    continue;
                }
                if (held.isEmpty()) {
                    craftSlots.setItem(index, rest);
                } else if (ItemStack.isSameItemSameComponents(held, rest)) {
                    rest.grow(held.getCount());
                    craftSlots.setItem(index, rest);
                } else if (!player.getInventory().add(rest)) {
                    player.drop(rest, false);
                }
            }
        }
        super.onTake(player, stack);
    }

    /** The matching recipe's remainders on a server; each item's own remainder otherwise. */
    private static List<ItemStack> remainingItems(CraftingInput input, Level level) {
        if (level instanceof ServerLevel server) {
            var recipe = server.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, server);
            if (recipe.isPresent()) {
                return recipe.get().value().getRemainingItems(input);
            }
        }
        return CraftingRecipe.defaultCraftingReminder(input);
    }
}
