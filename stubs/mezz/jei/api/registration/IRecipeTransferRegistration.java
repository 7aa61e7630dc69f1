// Stand-in for the host (JEI): where a plugin registers its recipe transfer handlers.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public interface IRecipeTransferRegistration {
    IRecipeTransferHandlerHelper getTransferHelper();

    <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler,
            IRecipeType<R> recipeType);

    /** JEI's side: keeps the handlers and runs the one for an open menu and a recipe type. */
    class Recorder implements IRecipeTransferRegistration {
        private record Entry(IRecipeTransferHandler<?, ?> handler, IRecipeType<?> type) {}

        private final IRecipeTransferHandlerHelper helper = IRecipeTransferHandlerHelper.create();
        private final List<Entry> entries = new ArrayList<>();

        @Override
        public IRecipeTransferHandlerHelper getTransferHelper() {
            return helper;
        }

        @Override
        public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler,
                IRecipeType<R> recipeType) {
            entries.add(new Entry(handler, recipeType));
        }

        /**
         * What JEI does when the transfer button is shown ({@code doTransfer} false) or pressed (true),
         * with the handler for menus like {@code menu} and recipes of {@code type}.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <R> @Nullable IRecipeTransferError transfer(AbstractContainerMenu menu, IRecipeType<R> type, R recipe,
                IRecipeSlotsView slots, Player player, boolean maxTransfer, boolean doTransfer) {
            for (Entry entry : entries) {
                if (entry.handler().getContainerClass().isInstance(menu) && entry.type().getUid().equals(type.getUid())) {
                    return ((IRecipeTransferHandler) entry.handler()).transferRecipe(menu, recipe, slots, player,
                            maxTransfer, doTransfer);
                }
            }
            throw new IllegalStateException("No transfer handler for " + menu.getClass().getSimpleName()
                    + " and " + type.getUid());
        }
    }
}
