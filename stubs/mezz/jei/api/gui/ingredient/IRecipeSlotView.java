// Stand-in for the host (JEI): one slot of a recipe as shown, with the items it cycles through.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    /** The items this slot accepts, in display order. */
    Stream<ItemStack> getItemStacks();

    RecipeIngredientRole getRole();

    /** Colours the slot, as a transfer error marks it. */
    void drawHighlight(GuiGraphics graphics, int colour);

    /** A slot at (x, y) of the recipe layout, as JEI builds it from a recipe. */
    static IRecipeSlotView of(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {
        return new IRecipeSlotView() {
            @Override
            public Stream<ItemStack> getItemStacks() {
                return stacks.stream();
            }

            @Override
            public RecipeIngredientRole getRole() {
                return role;
            }

            @Override
            public void drawHighlight(GuiGraphics graphics, int colour) {
                graphics.fill(x, y, x + 16, y + 16, colour);
            }
        };
    }
}
