/*
 * Declares the mod's items. Most of them are BlockItems, each paired with the ModBlocks holder
 * passed beside its id. There are also two tools limited to one per stack, and two plain upgrade
 * items. Each block item reads its ModBlocks field while this class initialises, so ModBlocks is
 * loaded first. The empty bootstrap() method is what triggers all of these declarations.
 */
package com.cyvolor.mod.item;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Each static field adds its entry to CyvoLorMod.ITEMS when this class loads. The string ids
 * are stored in saved worlds, so renaming one makes existing items of that kind disappear.
 */
public class ModItems {

    /**
     * registerSimpleBlockItem wraps the given block holder in a BlockItem with default item
     * properties, so these stack to the default limit.
     */
    public static final DeferredItem<BlockItem> NETWORK_CABLE = CyvoLorMod.ITEMS.registerSimpleBlockItem("network_cable",
            ModBlocks.NETWORK_CABLE);
    public static final DeferredItem<BlockItem> FILTER_CABLE = CyvoLorMod.ITEMS.registerSimpleBlockItem("filter_cable",
            ModBlocks.FILTER_CABLE);
    public static final DeferredItem<BlockItem> IMPORT_CABLE = CyvoLorMod.ITEMS.registerSimpleBlockItem(
            "import_cable", ModBlocks.IMPORT_CABLE);
    public static final DeferredItem<BlockItem> EXPORT_CABLE = CyvoLorMod.ITEMS.registerSimpleBlockItem(
            "export_cable", ModBlocks.EXPORT_CABLE);
    public static final DeferredItem<BlockItem> SERVER = CyvoLorMod.ITEMS.registerSimpleBlockItem("server",
            ModBlocks.SERVER);
    public static final DeferredItem<BlockItem> ROUTER = CyvoLorMod.ITEMS.registerSimpleBlockItem("router",
            ModBlocks.ROUTER);

    // Wireless antennas, one tier per generation.
    public static final DeferredItem<BlockItem> ANTENNA_2G = CyvoLorMod.ITEMS.registerSimpleBlockItem("antenna_2g",
            ModBlocks.ANTENNA_2G);
    public static final DeferredItem<BlockItem> ANTENNA_4G = CyvoLorMod.ITEMS.registerSimpleBlockItem("antenna_4g",
            ModBlocks.ANTENNA_4G);
    public static final DeferredItem<BlockItem> ANTENNA_5G = CyvoLorMod.ITEMS.registerSimpleBlockItem("antenna_5g",
            ModBlocks.ANTENNA_5G);
    public static final DeferredItem<BlockItem> ANTENNA_SATELLITE = CyvoLorMod.ITEMS.registerSimpleBlockItem("antenna_satellite",
            ModBlocks.ANTENNA_SATELLITE);

    /**
     * The properties supplier builds a fresh Item.Properties at registration, capped at a stack
     * size of one.
     */
    public static final DeferredItem<Item> PLIERS = CyvoLorMod.ITEMS.registerItem("pliers", Item::new,
            () -> new Item.Properties().stacksTo(1));
    /**
     * A stack size of one stops phones from merging, so the pairing and status data that PhoneItem
     * keeps in each stack's CUSTOM_DATA belongs to a single phone.
     */
    public static final DeferredItem<PhoneItem> PHONE = CyvoLorMod.ITEMS.registerItem("phone", PhoneItem::new,
            () -> new Item.Properties().stacksTo(1));

    // Upgrade cards.
    public static final DeferredItem<Item> RANGE_UPGRADE = CyvoLorMod.ITEMS.registerSimpleItem("range_upgrade");
    /**
     * registerSimpleItem makes a plain Item with default properties, so upgrade cards stack
     * normally.
     */
    public static final DeferredItem<Item> STABILITY_UPGRADE = CyvoLorMod.ITEMS.registerSimpleItem("stability_upgrade");

    /**
     * Forces this class to load so the items above are registered.
     */
    public static void bootstrap() {
    }
}
