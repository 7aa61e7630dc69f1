// Stand-in for the host (JEI): a kind of recipe JEI shows, named by an id.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();
}
