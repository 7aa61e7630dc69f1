// Stand-in for the host (Minecraft): the vanilla items the mod and its jobs use, registered before the mod's.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Air comes first, so it holds numeric id 0. */
public final class Items {
    private Items() {
    }

    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    /**
     * Cobblestone, oak log, planks, crafting table, torch, iron block and lantern are plain items
     * here, though vanilla gives them block items, so they carry no block and their useOn passes.
     */
    public static final Item COBBLESTONE = item("cobblestone", new Item.Properties());
    public static final Item OAK_LOG = item("oak_log", new Item.Properties());
    public static final Item OAK_PLANKS = item("oak_planks", new Item.Properties());
    public static final Item SPRUCE_PLANKS = item("spruce_planks", new Item.Properties());
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item CRAFTING_TABLE = item("crafting_table", new Item.Properties());
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item TORCH = item("torch", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item IRON_BLOCK = item("iron_block", new Item.Properties());
    public static final Item GLASS_BOTTLE = item("glass_bottle", new Item.Properties());
    /**
     * Vanilla's honey bottle is also drinkable; here it has only its stack size and remainder.
     */
    public static final Item HONEY_BOTTLE = item("honey_bottle",
            new Item.Properties().stacksTo(16).craftRemainder(GLASS_BOTTLE));
    public static final Item SUGAR = item("sugar", new Item.Properties());
    public static final Item BOOK = item("book", new Item.Properties());

    public static final Item WHITE_DYE = dye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = dye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = dye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = dye(DyeColor.YELLOW);
    public static final Item LIME_DYE = dye(DyeColor.LIME);
    public static final Item PINK_DYE = dye(DyeColor.PINK);
    public static final Item GRAY_DYE = dye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = dye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = dye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item BROWN_DYE = dye(DyeColor.BROWN);
    public static final Item GREEN_DYE = dye(DyeColor.GREEN);
    public static final Item RED_DYE = dye(DyeColor.RED);
    public static final Item BLACK_DYE = dye(DyeColor.BLACK);
    public static final Item IRON_NUGGET = item("iron_nugget", new Item.Properties());
    public static final Item LANTERN = item("lantern", new Item.Properties());

    /** Loads this class, so the vanilla items are registered; the loader calls it before the mod's. */
    public static void bootstrap() {
    }

    private static Item item(String name, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item(properties));
    }

    private static Item block(String name, Block block) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name),
                new BlockItem(block, new Item.Properties()));
    }

    private static Item dye(DyeColor colour) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(colour.getName() + "_dye"),
                new DyeItem(colour, new Item.Properties()));
    }
}
