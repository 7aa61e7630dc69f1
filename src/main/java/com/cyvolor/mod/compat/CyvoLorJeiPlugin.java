package com.cyvolor.mod.compat;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.client.RouterScreen;
import com.cyvolor.mod.menu.ModMenus;
import com.cyvolor.mod.menu.RouterMenu;
import com.cyvolor.mod.network.FillGridPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * JEI integration: keeps JEI clear of the router screen's tabs and lets crafting
 * recipes be transferred into the router's crafting grid.
 *
 * <p>The plugin warns about ingredients that cannot be found before the transfer
 * and sends the recipe to the server as a {@link FillGridPayload}.
 */
@JeiPlugin
public class CyvoLorJeiPlugin implements IModPlugin {
    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "jei");
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Report the router screen's tabs as extra areas so JEI does not draw over them.
        registration.addGuiContainerHandler(RouterScreen.class, new IGuiContainerHandler<RouterScreen>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(RouterScreen screen) {
                return screen.tabAreas();
            }
        });
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Only vanilla crafting recipes are handled; other recipe types get no transfer button on
        // this menu.
        registration.addRecipeTransferHandler(new BenchTransfer(registration.getTransferHelper()), RecipeTypes.CRAFTING);
    }

    /**
     * The input slots that cannot be filled from the router's stock and the
     * player's inventory pooled together.
     *
     * <p>A slot is missing when none of its acceptable items is left, one item
     * being taken per slot.
     */
    private static List<IRecipeSlotView> missingSlots(RouterMenu menu, IRecipeSlotsView slots, Player player) {
        // Copied so the counts can be used up below without changing the menu's own stock map.
        Map<Item, Long> left = new HashMap<>(menu.clientStock());
        // Slots 0 to 35 are the main inventory and hotbar; armour and offhand are not counted.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                left.merge(stack.getItem(), (long) stack.getCount(), Long::sum);
            }
        }
        List<IRecipeSlotView> missing = new ArrayList<>();
        for (IRecipeSlotView slot : slots.getSlotViews(RecipeIngredientRole.INPUT)) {
            // distinct keeps an item listed twice from being tried twice for the same slot.
            List<Item> choices = slot.getItemStacks().map(ItemStack::getItem).distinct().toList();
            if (choices.isEmpty()) {
                continue; // empty slot in the recipe; nothing to fill
            }
            boolean found = false;
            // Greedy: the first listed choice still in stock is used, in slot order. A slot can be
            // reported missing even though a different assignment would have filled it.
            for (Item item : choices) {
                if (left.getOrDefault(item, 0L) > 0) {
                    left.merge(item, -1L, Long::sum);
                    found = true;
                    break;
                }
            }
            if (!found) {
                missing.add(slot);
            }
        }
        return missing;
    }

    /** The highlight and tooltip for slots whose ingredients will not be found. */
    private record Missing(List<IRecipeSlotView> slots) implements IRecipeTransferError {
        @Override
        public Type getType() {
            return Type.COSMETIC; // a warning; the transfer stays possible
        }

        @Override
        public int getButtonHighlightColor() {
            return 0x80FFA500;
        }

        @Override
        public void showError(GuiGraphics graphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlots, int xOffset, int yOffset) {
            // The push/pop pair keeps the offset from affecting what JEI draws afterwards.
            graphics.pose().pushMatrix();
            graphics.pose().translate(xOffset, yOffset);
            for (IRecipeSlotView slot : slots) {
                slot.drawHighlight(graphics, 0x66FF0000);
            }
            graphics.pose().popMatrix();
        }

        @Override
        public void getTooltip(ITooltipBuilder tooltip) {
            tooltip.add(Component.translatable("gui.cyvolor.jei_missing"));
            tooltip.add(Component.translatable("gui.cyvolor.jei_missing_craft").withStyle(ChatFormatting.GRAY));
        }

        @Override
        public int getMissingCountHint() {
            // The number of unfilled slots, not of items.
            return slots.size();
        }
    }

    /** Transfers crafting recipes into the router menu's crafting grid. */
    private record BenchTransfer(IRecipeTransferHandlerHelper helper) implements IRecipeTransferHandler<RouterMenu, RecipeHolder<CraftingRecipe>> {
        @Override
        public Class<? extends RouterMenu> getContainerClass() {
            return RouterMenu.class;
        }

        @Override
        public Optional<MenuType<RouterMenu>> getMenuType() {
            return Optional.of(ModMenus.ROUTER_MENU.get());
        }

        @Override
        public IRecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
            return RecipeTypes.CRAFTING;
        }

        @Override
        public @Nullable IRecipeTransferError transferRecipe(
                RouterMenu menu,
                RecipeHolder<CraftingRecipe> recipe,
                IRecipeSlotsView slots,
                Player player,
                boolean maxTransfer,
                boolean doTransfer) {
            // The terminal tab is the items tab.
            if (menu.tab() != RouterMenu.TAB_TERMINAL) {
                // Only the items tab accepts a transfer.
                return helper.createUserErrorWithTooltip(Component.translatable("gui.cyvolor.jei_open_items"));
            }

            List<IRecipeSlotView> missing = missingSlots(menu, slots, player);
            // Without doTransfer, JEI only asks how to show the transfer button; null means no
            // warning.
            if (!doTransfer) {
                return missing.isEmpty() ? null : new Missing(missing);
            }

            // Send each input slot as a list of candidate item ids; the server picks
            // which of them to use.
            List<List<Integer>> ingredients = new ArrayList<>();
            for (IRecipeSlotView slot : slots.getSlotViews(RecipeIngredientRole.INPUT)) {
                // Input views past the ninth are ignored.
                if (ingredients.size() == 9) {
                    break; // a crafting grid has nine slots
                }
                // Items are sent as numeric registry ids, so client and server must share the same
                // item registry.
                ingredients.add(slot.getItemStacks()
                        .map(stack -> BuiltInRegistries.ITEM.getId(stack.getItem()))
                        .distinct()
                        .limit(64L)
                        .toList());
            }
            // Missing ingredients do not block the transfer; the server fills whatever it can
            // find.
            ClientPacketDistributor.sendToServer(new FillGridPayload(menu.containerId, ingredients, maxTransfer));
            return null;
        }
    }
}
