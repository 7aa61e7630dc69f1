// Stand-in for the host (Minecraft): the loaded recipes, looked up by type.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;

public final class RecipeMap {
    private final List<RecipeHolder<?>> recipes;

    RecipeMap(List<RecipeHolder<?>> recipes) {
        this.recipes = recipes;
    }

    /** The recipes of {@code type}, in load order. */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return recipes.stream()
                .filter(holder -> holder.value().getType() == type)
                .map(holder -> (RecipeHolder<T>) holder)
                .toList();
    }
}
