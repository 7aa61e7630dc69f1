package com.cyvolor.mod.storage;

import com.cyvolor.mod.transfer.ItemResource;
import com.cyvolor.mod.transfer.ResourceHandler;
import com.cyvolor.mod.transfer.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/**
 * Server-side crafting-chain solver.
 *
 * <p>Planning and execution are separate: {@link #plan} reads stock and
 * simulates deductions against a private copy of the totals, while
 * {@link #run} commits the plan for real.</p>
 */
public final class AutoCraft {
    /** How deep the chain may recurse (depth 0 crafts the requested item itself). */
    public static final int MAX_DEPTH = 3;

    /**
     * Static helpers only; never instantiated.
     */
    private AutoCraft() {
    }

    /** One craft: the consumed ingredients (one item per ingredient) and the output. */
    public record Step(List<Item> inputs, ItemStack result) {
    }

    /** The result of planning: the ordered steps, and what is still missing. */
    public record Plan(List<Step> steps, List<Item> missing) {
    }

    /** Index of usable crafting recipes by output item. */
    private static Map<Item, List<CraftingRecipe>> recipes(ServerLevel level) {
        // One output item may map to several recipes. They are later tried in the order the recipe
        // manager yields them, and the first that succeeds wins.
        Map<Item, List<CraftingRecipe>> byResult = new HashMap<>();
        for (RecipeHolder<CraftingRecipe> holder : level.getServer().getRecipeManager().recipeMap()
                .byType(RecipeType.CRAFTING)) {
            CraftingRecipe recipe = holder.value();
            // Only plain shaped and shapeless recipes are considered.
            if (!(recipe instanceof ShapedRecipe) && !(recipe instanceof ShapelessRecipe)) continue;
            ItemStack result = output(recipe, level);
            if (!result.isEmpty()) {
                byResult.computeIfAbsent(result.getItem(), item -> new ArrayList<>()).add(recipe);
            }
        }
        return byResult;
    }

    /** The recipe's output, or empty when it cannot be assembled. */
    private static ItemStack output(CraftingRecipe recipe, ServerLevel level) {
        try {
            // The output is taken by assembling with an empty grid, so it depends on the recipe
            // alone and not on the actual inputs.
            return recipe.assemble(CraftingInput.EMPTY, level.registryAccess());
        } catch (RuntimeException exception) {
            return ItemStack.EMPTY; // recipes that fail to assemble are skipped
        }
    }

    private static Map<Item, Long> totals(ResourceHandler<ItemResource> handler) {
        Map<Item, Long> stock = new HashMap<>();
        for (int i = 0; i < handler.size(); i++) {
            ItemResource resource = handler.getResource(i);
            if (!resource.isEmpty()) {
                // Amounts are summed per Item across all slots, so item components are not
                // distinguished.
                stock.merge(resource.getItem(), handler.getAmountAsLong(i), Long::sum);
            }
        }
        return stock;
    }

    /** Deducts from simulated stock; false when there is not enough. */
    private static boolean take(Map<Item, Long> stock, Item item, long amount) {
        long have = stock.getOrDefault(item, 0L);
        // On shortfall the stock is left unchanged.
        if (have < amount) return false;
        stock.put(item, have - amount);
        return true;
    }

    /**
     * Solves the request. Each grid slot is one item's worth of demand (any
     * of its choices counts), reusing network, inventory and already-planned
     * crafts before expanding recipes. Slots that cannot be filled report
     * their first choice as missing.
     */
    public static Plan plan(ServerLevel level, ResourceHandler<ItemResource> network, Inventory inventory,
                            List<List<Item>> slots) {
        Map<Item, Long> stock = totals(network);
        // Only player inventory slots 0–35 are counted alongside the network.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) stock.merge(stack.getItem(), (long) stack.getCount(), Long::sum);
        }
        // The recipe index is built only once a slot cannot be filled straight from stock.
        Map<Item, List<CraftingRecipe>> recipes = null; // loaded lazily
        List<Step> steps = new ArrayList<>();
        List<Item> missing = new ArrayList<>();
        for (List<Item> choices : slots) {
            // An empty choice list is an empty grid slot. It is neither filled nor reported
            // missing.
            if (choices.isEmpty()) continue;
            boolean found = false;
            for (Item item: choices) {
                if (take(stock, item, 1)) {
                    found = true;
                    break;
                }
            }
            if (found) continue;
            if (recipes == null) recipes = recipes(level);
            for (Item item: choices) {
                // Each choice is tried on copies, so a failed attempt leaves stock and steps
                // untouched for the next choice.
                Map<Item, Long> trialStock = new HashMap<>(stock);
                List<Step> trialSteps = new ArrayList<>(steps);
                if (!make(recipes, level, item, 1, trialStock, trialSteps, 0, new HashSet<>())) continue;
                stock = trialStock;
                steps = trialSteps;
                // make added the crafted output to stock, and this slot consumes one of it. Any
                // surplus, such as 3 of a 4-item output, stays available to later slots.
                take(stock, item, 1);
                found = true;
                break;
            }
            // Only the first choice is reported, even when others were tried.
            if (!found) missing.add(choices.get(0));
        }
        return new Plan(steps, missing);
    }

    private static boolean make(Map<Item, List<CraftingRecipe>> recipes, ServerLevel level, Item target,
                                long need, Map<Item, Long> stock, List<Step> steps, int depth, Set<Item> path) {
        if (need <= 0) return true;
        // path holds the items currently being crafted up this chain. Meeting one again is a cycle
        // and fails this branch. The finally block removes the item so sibling branches may still
        // use it.
        if (depth >= MAX_DEPTH || !path.add(target)) return false;
        try {
            for (CraftingRecipe recipe : recipes.getOrDefault(target, List.of())) {
                ItemStack result = output(recipe, level);
                if (result.isEmpty()) continue;
                // Ceiling division. For example, need 5 with an output of 4 gives 2 crafts,
                // producing 8 items with 3 spare.
                long crafts = (need + result.getCount() - 1) / result.getCount();
                if (crafts > 64) continue; // at most 64 crafts of one recipe
                // Work happens on copies. Stock and steps are overwritten only when the whole
                // recipe succeeds.
                Map<Item, Long> trialStock = new HashMap<>(stock);
                List<Step> trialSteps = new ArrayList<>(steps);
                List<Item> chosen = new ArrayList<>();
                boolean ok = true;
                // Each ingredient consumes crafts units of its chosen item, one per craft. Two
                // ingredients of the same item each deduct separately.
                for (Ingredient ingredient : recipe.placementInfo().ingredients()) {
                    // Items with a crafting remainder are never used as ingredients.
                    List<Item> options = ingredient.items().map(Holder::value)
                        .filter(item -> item.getCraftingRemainder().isEmpty()).toList();
                    Item pick = null;
                    for (Item option: options) {
                        if (take(trialStock, option, crafts)) {
                            pick = option;
                            break;
                        }
                    }
                    if (pick == null) {
                        for (Item option: options) {
                            // Only the shortfall is crafted. For example, with crafts 3 and 1 in
                            // stock, sub is 2. A sub of zero or less makes make succeed without
                            // crafting.
                            long sub = crafts - trialStock.getOrDefault(option, 0L);
                            if (make(recipes, level, option, sub, trialStock, trialSteps, depth + 1, path)
                                    && take(trialStock, option, crafts)) {
                                pick = option;
                                break;
                            }
                        }
                    }
                    if (pick == null) {
                        ok = false;
                        break;
                    }
                    chosen.add(pick);
                }
                if (!ok) continue;
                // Sub-crafts were appended to trialSteps earlier, so they precede these steps. All
                // steps of this recipe share the same chosen list.
                for (long c = 0; c < crafts; c++) trialSteps.add(new Step(chosen, result.copy()));
                // The full output, surplus included, goes back into simulated stock.
                trialStock.merge(target, crafts * result.getCount(), Long::sum);
                // Results are written into the caller's maps in place, because callers keep their
                // own references to them.
                stock.clear();
                stock.putAll(trialStock);
                steps.clear();
                steps.addAll(trialSteps);
                return true;
            }
            return false;
        } finally {
            path.remove(target);
        }
    }

    /**
     * Commits the plan: each step extracts its ingredients and inserts the
     * result, one transaction per step. Stops at the first failing step so
     * earlier crafts stay in the storage.
     */
    public static Map<Item, Integer> run(Plan plan, ResourceHandler<ItemResource> network,
                                         List<? extends ResourceHandler<ItemResource>> inventory) {
        Map<Item, Integer> made = new LinkedHashMap<>();
        for (Step step : plan.steps()) {
            // Each step has its own root transaction. Leaving the block without commit reverts
            // that step's extractions and inserts.
            try (Transaction tx = Transaction.openRoot()) {
                boolean ok = true;
                for (Item input : step.inputs()) {
                    ItemResource resource = ItemResource.of(input);
                    // Each input is taken one at a time, from the network first and then from the
                    // inventory handlers in order.
                    int got = network.extract(resource, 1, tx);
                    for (int i = 0; got == 0 && i < inventory.size(); i++) {
                        got = inventory.get(i).extract(resource, 1, tx);
                    }
                    if (got != 1) {
                        ok = false;
                        break;
                    }
                }
                // A missing input ends the whole run. Steps already committed stay.
                if (!ok) break;
                ItemResource result = ItemResource.of(step.result());
                int count = step.result().getCount();
                // The output goes to the network first, and any remainder goes to the inventory
                // handlers.
                int stored = network.insert(result, count, tx);
                for (int i = 0; stored < count && i < inventory.size(); i++) {
                    stored += inventory.get(i).insert(result, count - stored, tx);
                }
                if (stored != count) break; // no room for the output: stop, change nothing
                tx.commit();
                made.merge(step.result().getItem(), count, Integer::sum);
            }
        }
        // Entries under air are removed from the returned tally.
        made.remove(Items.AIR);
        return made;
    }
}
