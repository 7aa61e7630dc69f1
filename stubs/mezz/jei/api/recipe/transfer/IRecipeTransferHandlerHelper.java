// Stand-in for the host (JEI): makes the standard transfer errors.
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public interface IRecipeTransferHandlerHelper {
    /** An error the player reads in the button's tooltip; the button is disabled. */
    IRecipeTransferError createUserErrorWithTooltip(Component message);

    /** JEI's own helper. */
    static IRecipeTransferHandlerHelper create() {
        return message -> new IRecipeTransferError() {
            @Override
            public Type getType() {
                return Type.USER_FACING;
            }

            @Override
            public void getTooltip(mezz.jei.api.gui.builder.ITooltipBuilder tooltip) {
                tooltip.add(message);
            }
        };
    }
}
