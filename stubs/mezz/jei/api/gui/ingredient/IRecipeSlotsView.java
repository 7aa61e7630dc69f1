// Stand-in for the host (JEI): the slots of one recipe as shown.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role);

    /** A recipe's slots; each role's views keep their order. */
    static IRecipeSlotsView of(List<IRecipeSlotView> slots) {
        return role -> slots.stream().filter(slot -> slot.getRole() == role).toList();
    }
}
