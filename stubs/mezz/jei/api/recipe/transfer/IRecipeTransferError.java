// Stand-in for the host (JEI): why a recipe transfer can't run, or a warning about it.
package mezz.jei.api.recipe.transfer;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;

import net.minecraft.client.gui.GuiGraphics;

public interface IRecipeTransferError {
    enum Type {
        /** Something went wrong; no button. */
        INTERNAL,
        /** The player is told why; the button is disabled. */
        USER_FACING,
        /** A warning; the transfer stays possible. */
        COSMETIC
    }

    Type getType();

    default int getButtonHighlightColor() {
        return 0x80FFA500;
    }

    default void showError(GuiGraphics graphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlots, int xOffset, int yOffset) {
    }

    default void getTooltip(ITooltipBuilder tooltip) {
    }

    default int getMissingCountHint() {
        return -1;
    }
}
