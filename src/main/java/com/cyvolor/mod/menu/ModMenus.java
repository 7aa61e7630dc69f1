/*
 * Registers two menu types under the MENU registry. IMenuTypeExtension.create gives each type a
 * client factory that also receives the opener's extra data buffer. This is why
 * FilterCableMenu::new resolves to its (int, Inventory, FriendlyByteBuf) constructor.
 */
package com.cyvolor.mod.menu;

import com.cyvolor.mod.CyvoLorMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {

    /**
     * Holders from this register resolve only after the register has been attached to the mod
     * event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(
            Registries.MENU, CyvoLorMod.MODID);

    /** The Router's menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<RouterMenu>> ROUTER_MENU = MENU_TYPES.register(
            "router_menu", () -> IMenuTypeExtension.create(RouterMenu::new));

    /** The Filter Cable's menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<FilterCableMenu>> FILTER_CABLE_MENU = MENU_TYPES.register(
            "filter_cable", () -> IMenuTypeExtension.create(FilterCableMenu::new));
}
