// Stand-in for the host (Minecraft): a server's recipes, with the vanilla crafting recipes the jobs use.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final RecipeMap recipes = new RecipeMap(vanilla());

    public RecipeMap recipeMap() {
        return recipes;
    }

    /** The first recipe of {@code type} that matches {@code input}. */
    public <I, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.byType(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }

    /**
     * Logs to planks to sticks and chests (planks of either kind), torches from coal and sticks,
     * honey to sugar leaving the bottle, iron ingots to a block and back (a cycle), and a lantern from
     * nuggets and a torch (four crafts deep from logs).
     */
    private static List<RecipeHolder<?>> vanilla() {
        Ingredient planks = Ingredient.of(Items.OAK_PLANKS, Items.SPRUCE_PLANKS);
        List<RecipeHolder<?>> list = new ArrayList<>();
        list.add(shapeless("oak_planks", new ItemStack(Items.OAK_PLANKS, 4), Ingredient.of(Items.OAK_LOG)));
        list.add(shaped("stick", new ItemStack(Items.STICK, 4), Map.of('#', planks), "#", "#"));
        list.add(shaped("chest", new ItemStack(Items.CHEST), Map.of('#', planks), "###", "# #", "###"));
        list.add(shaped("crafting_table", new ItemStack(Items.CRAFTING_TABLE), Map.of('#', planks), "##", "##"));
        list.add(shaped("torch", new ItemStack(Items.TORCH, 4),
                Map.of('c', Ingredient.of(Items.COAL), 's', Ingredient.of(Items.STICK)), "c", "s"));
        list.add(shapeless("sugar_from_honey_bottle", new ItemStack(Items.SUGAR, 3), Ingredient.of(Items.HONEY_BOTTLE)));
        list.add(shaped("iron_block", new ItemStack(Items.IRON_BLOCK), Map.of('#', Ingredient.of(Items.IRON_INGOT)),
                "###", "###", "###"));
        list.add(shapeless("iron_ingot_from_iron_block", new ItemStack(Items.IRON_INGOT, 9),
                Ingredient.of(Items.IRON_BLOCK)));
        list.add(shapeless("iron_nugget", new ItemStack(Items.IRON_NUGGET, 9), Ingredient.of(Items.IRON_INGOT)));
        list.add(shaped("lantern", new ItemStack(Items.LANTERN),
                Map.of('n', Ingredient.of(Items.IRON_NUGGET), '#', Ingredient.of(Items.TORCH)), "nnn", "n#n", "nnn"));
        return List.copyOf(list);
    }

    private static RecipeHolder<?> shaped(String name, ItemStack result, Map<Character, Ingredient> key, String... rows) {
        List<Optional<Ingredient>> pattern = new ArrayList<>();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                pattern.add(Optional.ofNullable(key.get(c)));
            }
        }
        return new RecipeHolder<>(Identifier.withDefaultNamespace(name),
                new ShapedRecipe(rows[0].length(), rows.length, pattern, result));
    }

    private static RecipeHolder<?> shapeless(String name, ItemStack result, Ingredient... ingredients) {
        return new RecipeHolder<>(Identifier.withDefaultNamespace(name), new ShapelessRecipe(List.of(ingredients), result));
    }
}
