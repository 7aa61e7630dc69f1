/*
 * Drives a router terminal end to end on a StandInHost. Each test builds a router with a row of
 * cables and paired chests and lets it scan. It then opens the RouterMenu and acts as the client
 * would, through slot clicks, menu buttons, command sends, search and grid-fill payloads, the JEI
 * plugin's recorders and the AutoCraft planner. Assertions read menu slots and header values,
 * chest contents, the player's 36 inventory slots, sent packets and level drops. network() must
 * run before open(), and command() ticks past the command cooldown so that the next command is not
 * dropped.
 */
package com.cyvolor.mod.menu;

import static com.cyvolor.mod.TestWorld.*;
import static com.cyvolor.mod.menu.RouterMenu.*;
import static net.minecraft.world.inventory.ClickType.*;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyvolor.mod.TestWorld;
import com.cyvolor.mod.client.RouterScreen;
import com.cyvolor.mod.compat.CyvoLorJeiPlugin;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.network.FillGridPayload;
import com.cyvolor.mod.network.GhostPayload;
import com.cyvolor.mod.network.SearchPayload;
import com.cyvolor.mod.network.Sort;
import com.cyvolor.mod.storage.AutoCraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class TerminalTest {
    /**
     * Every test places its router here, and network() offsets its cables and chests from this
     * position.
     */
    private static final BlockPos ROUTER = new BlockPos(2, 0, 0);

    /** A scanned router with a row of cables east of it and a chest on each side of each cable. */
    private static List<ChestBlockEntity> network(StandInHost host, int cables) {
        router(host, ROUTER, cables);
        // Chests are added in pairs per cable, z = -1 before z = +1. With one cable, index 0 is
        // the z = -1 chest and index 1 is the z = +1 chest, and tests pick chests by these
        // indices.
        List<ChestBlockEntity> chests = new ArrayList<>();
        for (int i = 1; i <= cables; i++) {
            for (int z : new int[] {-1, 1}) chests.add(chest(host, ROUTER.offset(i, 0, z)));
        }
        // The ticks run before the list is returned, so the router has scanned before a caller
        // opens the menu.
        tick(host, 20);
        return chests;
    }

    /**
     * This is only valid once a RouterMenu is open on the server player; otherwise the cast fails.
     */
    private static RouterMenu server(StandInHost host) {
        return (RouterMenu) host.player.containerMenu;
    }

    /** A terminal command from the client; waits out the command cooldown. */
    private static void command(StandInHost host, int action, String first, String second) {
        // The three ticks after sending clear the cooldown. sortAndSearchFilterTheView shows that
        // a second command sent before these ticks is dropped.
        send(host, action, first, second);
        tick(host, 3);
    }

    /**
     * Empty network slots are filtered out. A list index therefore equals a slot offset from
     * NETWORK_START only while the filled slots come first, and tests that compute NETWORK_START +
     * indexOf rely on that.
     */
    private static List<Item> shown(RouterMenu menu) {
        return menu.slots.subList(NETWORK_START, PLAYER_START).stream().map(Slot::getItem)
                .filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).toList();
    }

    private static ItemStack at(RouterMenu menu, int slot) {
        return menu.slots.get(slot).getItem();
    }

    /**
     * Sums one item over every chest, so a test can check the network total without knowing which
     * chest holds it.
     */
    private static int total(List<ChestBlockEntity> chests, Item item) {
        return chests.stream().mapToInt(chest -> TestWorld.count(chest, item)).sum();
    }

    /**
     * Indices 0 to 35 cover the hotbar and main inventory, so armour and offhand are left out of
     * the count.
     */
    private static int count(Player player, Item item) {
        return IntStream.range(0, 36).mapToObj(player.getInventory()::getItem).filter(stack -> stack.is(item))
                .mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void viewShowsTheNetworkSummedSortedPinnedAndPaged() {
        StandInHost host = StandInHost.start();
        List<ChestBlockEntity> chests = network(host, 1);
        // The first 45 non-air registry items give 45 distinct kinds, which is five rows of nine.
        List<Item> kinds = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != AIR && kinds.size() < 45) {
                kinds.add(item);
            }
        }
        // Item i goes to chest i / 27, slot i % 27, with count 1 + i % 5. For example, item 30
        // lands in chest 1, slot 3, with 1 + 0 = 1, and chest 1 fills slots 0 to 17.
        for (int i = 0; i < kinds.size(); i++) {
            chests.get(i / 27).setItem(i % 27, new ItemStack(kinds.get(i), 1 + i % 5));
        }
        // Slot 26 of the second chest adds a second oak-log stack, which makes 46 occupied slots
        // of 54 without adding a kind.
        chests.get(1).setItem(26, new ItemStack(OAK_LOG, 40));
        RouterMenu menu = open(host, ROUTER);

        assertEquals(5, menu.rows());
        assertEquals(2, menu.inventories());
        // With 46 of 54 slots used, ceilDiv(4600, 54) gives 86 percent, rounded up.
        assertEquals(Math.ceilDiv(46 * 100, 54), menu.fullness());
        List<Item> page = shown(menu);
        // Only four of the five rows fit on a page, which is 36 slots.
        assertEquals(36, page.size());
        int log = page.indexOf(OAK_LOG);
        // The two oak-log stacks are summed into one entry: 40 plus the 1 + index % 5 placed by
        // the loop.
        assertEquals(40 + 1 + kinds.indexOf(OAK_LOG) % 5, menu.count(log));

        // After this button the view starts one row lower, so its first entry is the old page's
        // index 9. An empty search then resets the row to 0.
        button(host, 1 + 3);
        assertEquals(1, menu.row());
        assertEquals(page.get(9), shown(menu).get(0));
        search(host, "");
        assertEquals(0, menu.row());
        button(host, 1 + 1);

        // Command 3 takes a sort ordinal and a direction flag. Sorted by count, the oak logs, at
        // 41 or more, lead.
        command(host, 3, String.valueOf(Sort.COUNT.ordinal()), "0");
        assertEquals(0, menu.row());
        assertEquals(OAK_LOG, shown(menu).get(0));
        // Command 12 pins an item by registry id. The pinned stick goes ahead of the oak logs, and
        // only slot 0 is flagged as a favourite.
        command(host, 12, "minecraft:stick", "");
        assertEquals(List.of(STICK, OAK_LOG), shown(menu).subList(0, 2));
        assertTrue(menu.favourite(0) && !menu.favourite(1));

        // Closing and reopening builds a new menu, so a matching sort and pin order show that both
        // are kept across menus.
        host.client.player.closeContainer();
        RouterMenu reopened = open(host, ROUTER);
        assertEquals(Sort.COUNT, reopened.sort());
        assertEquals(List.of(STICK, OAK_LOG), shown(reopened).subList(0, 2));
    }

    @Test
    void movesTakeDepositSpreadAndStoreByTheInsertionRules() {
        StandInHost host = StandInHost.start();
        List<ChestBlockEntity> chests = network(host, 1);
        // These set up 128 logs in two full stacks, plus 20 stone in the second chest's slot 5.
        chests.get(0).setItem(1, new ItemStack(OAK_LOG, 64));
        chests.get(0).setItem(2, new ItemStack(OAK_LOG, 64));
        chests.get(1).setItem(5, new ItemStack(STONE, 20));
        RouterMenu menu = open(host, ROUTER);
        int log = NETWORK_START + shown(menu).indexOf(OAK_LOG);
        var inventory = host.player.getInventory();

        // A left click with an empty hand takes a full 64 from the network. A right click while
        // carrying puts one back (63), and a left click returns the rest. A right click with an
        // empty hand takes just one, leaving 127.
        click(host, log, 0, PICKUP);
        assertEquals(64, menu.getCarried().getCount());
        assertEquals(64, total(chests, OAK_LOG));
        click(host, log, 1, PICKUP);
        assertEquals(63, menu.getCarried().getCount());
        click(host, log, 0, PICKUP);
        assertTrue(menu.getCarried().isEmpty());
        click(host, log, 1, PICKUP);
        assertEquals(1, menu.getCarried().getCount());
        assertEquals(127, total(chests, OAK_LOG));
        click(host, log, 0, PICKUP);

        // A shift-click on a network entry moves 64 into the inventory. Four top slot 0 up to 64
        // and 60 go to the next free slot, so the player holds 124 and the chests hold 64.
        inventory.setItem(0, new ItemStack(OAK_LOG, 60));
        click(host, log, 0, QUICK_MOVE);
        assertEquals(124, count(host.client.player, OAK_LOG));
        assertEquals(64, total(chests, OAK_LOG));

        // PLAYER_START + 27 is the first hotbar slot, so + 1 is inventory slot 1, which holds the
        // 60 overflow logs. Shift-clicking it sends them back, giving 64 + 60 = 124 in the chests.
        click(host, PLAYER_START + 27 + 1, 0, QUICK_MOVE);
        assertEquals(64, count(host.client.player, OAK_LOG));
        assertEquals(124, total(chests, OAK_LOG));

        // Store all: main inventory only; the stone stacks onto the second chest's stack first.
        inventory.setItem(9, new ItemStack(STONE, 10));
        inventory.setItem(20, new ItemStack(STICK, 5));
        inventory.setItem(21, new ItemStack(ModItems.PHONE.get()));
        button(host, STORE_ALL_BUTTON);
        assertEquals(30, chests.get(1).getItem(5).getCount());
        assertEquals(5, total(chests, STICK));
        assertTrue(inventory.getItem(9).isEmpty() && inventory.getItem(20).isEmpty());
        // The phone in slot 21 is left in place even though store all takes the sticks from slot
        // 20 beside it.
        assertTrue(inventory.getItem(21).is(ModItems.PHONE.get()));
        assertEquals(64, inventory.getItem(0).getCount());
    }

    @Test
    void craftingGridCraftsRefillsClearsAndReturnsOnClose() {
        StandInHost host = StandInHost.start();
        List<ChestBlockEntity> chests = network(host, 1);
        chests.get(0).setItem(0, new ItemStack(OAK_LOG, 10));
        RouterMenu menu = open(host, ROUTER);
        host.player.getInventory().setItem(9, new ItemStack(STONE, 1));
        // Slot 0 is the crafting result and slot 5 is a grid slot. A lone stone in the grid yields
        // nothing, and it is then carried back to inventory slot 9.
        click(host, PLAYER_START, 0, PICKUP);
        click(host, 5, 0, PICKUP);
        assertTrue(at(menu, 0).isEmpty());
        click(host, 5, 0, PICKUP);
        click(host, PLAYER_START, 0, PICKUP);

        // Takes the 10 logs, right-clicks one into grid slot 5 and returns the other 9. The result
        // then shows 4 planks.
        click(host, NETWORK_START, 0, PICKUP);
        click(host, 5, 1, PICKUP);
        click(host, NETWORK_START, 0, PICKUP);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(new ItemStack(OAK_PLANKS, 4).toString(), at(menu, 0).toString());

        // Taking the result consumes the grid log, and the grid is refilled with a log from the
        // network, leaving 9 - 1 = 8 in the chests.
        click(host, 0, 0, PICKUP);
        assertEquals(4, menu.getCarried().getCount());
        assertEquals(1, at(menu, 5).getCount());
        assertEquals(8, total(chests, OAK_LOG));
        // The shift-click crafts until the network runs out. The grid log plus the 8 stored make 9
        // crafts, so 36 planks reach the inventory while the 4 taken earlier stay on the cursor.
        click(host, 0, 0, QUICK_MOVE);
        assertEquals(36, count(host.client.player, OAK_PLANKS));
        assertEquals(0, total(chests, OAK_LOG));
        assertTrue(at(menu, 0).isEmpty() && at(menu, 5).isEmpty());

        // The 4 carried planks go into slot 5, and clearing the grid sends them to the network.
        click(host, 5, 0, PICKUP);
        button(host, CLEAR_GRID_BUTTON);
        assertEquals(4, total(chests, OAK_PLANKS));
        assertTrue(at(menu, 5).isEmpty());

        // With the network full, clearing hands the grid to the player; so does closing.
        chests.forEach(chest -> IntStream.range(0, 27).forEach(i -> chest.setItem(i, new ItemStack(STONE, 64))));
        // Picks up the 36 planks from inventory slot 10 and right-clicks one into each of grid
        // slots 1 and 2. With no room in the chests, clearing gives those 2 to the player.
        click(host, PLAYER_START + 1, 0, PICKUP);
        click(host, 1, 1, PICKUP);
        click(host, 2, 1, PICKUP);
        button(host, CLEAR_GRID_BUTTON);
        assertEquals(2, count(host.player, OAK_PLANKS));
        // One more right-click leaves 33 on the cursor. Closing returns the cursor and the one
        // grid plank: 2 + 33 + 1 = 36.
        click(host, 3, 1, PICKUP);
        assertEquals(33, menu.getCarried().getCount());
        host.client.player.closeContainer();
        assertEquals(36, count(host.player, OAK_PLANKS));

        // Shift-crafting with room for only part of the result drops the rest.
        chests.get(0).setItem(0, new ItemStack(OAK_LOG, 2));
        RouterMenu full = open(host, ROUTER);
        // Only slot 0 has room, for 2 planks, before one log is right-clicked out of the network
        // into slot 5.
        IntStream.range(0, 36).forEach(i -> host.player.getInventory().setItem(i, new ItemStack(STONE, 64)));
        host.player.getInventory().setItem(0, new ItemStack(OAK_PLANKS, 62));
        click(host, NETWORK_START + shown(full).indexOf(OAK_LOG), 1, PICKUP);
        click(host, 5, 0, PICKUP);
        // One craft yields 4 planks: 2 fill slot 0 to 64 and 2 are dropped. The dropped total of 2
        // shows that no second craft ran, and the log in slot 5 at the end shows that the grid was
        // refilled with the network's last log.
        click(host, 0, 0, QUICK_MOVE);
        assertEquals(64, count(host.player, OAK_PLANKS));
        assertEquals(2, host.level.drops().stream().filter(d -> d.getItem().is(OAK_PLANKS)).mapToInt(d -> d.getItem().getCount()).sum());

        // A double-click gathers the loose planks and crafts nothing from the result slot.
        host.player.getInventory().setItem(0, new ItemStack(STONE, 64));
        host.player.getInventory().setItem(9, new ItemStack(OAK_PLANKS, 1));
        host.player.getInventory().setItem(10, new ItemStack(OAK_PLANKS, 3));
        // Picks up the single plank from slot 9, and the double-click gathers the 3 from slot 10
        // into 4 carried. The planks in the result slot are not taken, and the grid log stays.
        click(host, PLAYER_START, 0, PICKUP);
        click(host, PLAYER_START, 0, PICKUP_ALL);
        assertEquals(4, full.getCarried().getCount());
        assertTrue(at(full, 5).is(OAK_LOG));
    }

    /** The chest recipe's grid: planks of either kind around an empty middle. */
    private static List<List<Item>> ring() {
        List<List<Item>> ring = new ArrayList<>(Collections.nCopies(9, List.of(OAK_PLANKS, SPRUCE_PLANKS)));
        // Index 4 is the centre of the grid, and the empty list there means no ingredient and no
        // ghost.
        ring.set(4, List.of());
        return ring;
    }

    @Test
    void recipeFillShowsGhostsAndCraftsWhatIsMissing() {
        StandInHost host = StandInHost.start();
        List<ChestBlockEntity> chests = network(host, 1);
        chests.get(0).setItem(0, new ItemStack(OAK_LOG, 3));
        chests.get(0).setItem(1, new ItemStack(OAK_PLANKS, 2));
        RouterMenu menu = open(host, ROUTER);
        // clientStock is the client's copy of the network totals, keyed by item.
        assertEquals(Map.of(OAK_LOG, 3L, OAK_PLANKS, 2L), menu.clientStock());

        // Only the 2 stored planks can be placed, into grid slots 1 and 2, so slot 3 stays empty.
        // Unfilled ring positions, such as the last, show a plank ghost, while the centre shows
        // none.
        fill(host, ring());
        tick(host, 1);
        assertEquals(1, at(menu, 1).getCount());
        assertTrue(at(menu, 3).isEmpty());
        assertEquals(OAK_PLANKS, menu.ghost(8));
        assertNull(menu.ghost(4));
        // The fill is craftable because the 3 logs can make the missing planks.
        assertTrue(menu.ghostsCraftable());

        int sounds = host.player.connection.sent().size();
        // The 6 missing planks take two log crafts of 4 each, using 2 of the 3 logs. The 2 spare
        // planks go back to the chests, and two packets are sent to the player.
        button(host, CRAFT_MISSING_BUTTON);
        assertEquals(new ItemStack(CHEST).toString(), at(menu, 0).toString());
        assertEquals(1, total(chests, OAK_LOG));
        assertEquals(2, total(chests, OAK_PLANKS));
        assertEquals(sounds + 2, host.player.connection.sent().size());

        // The client's stock catches up only after ticks, showing 3 - 2 = 1 log.
        tick(host, 20);
        assertEquals(Map.of(OAK_LOG, 1L, OAK_PLANKS, 2L), menu.clientStock());

        // A block of iron needs ingots, which only come from the block itself: nothing is made.
        button(host, CLEAR_GRID_BUTTON);
        // The last ghost payload sent for this grid reports it as not craftable. Pressing
        // craft-missing then shows a toast and sends no packet.
        fill(host, Collections.nCopies(9, List.of(IRON_INGOT)));
        assertFalse(((GhostPayload) PacketDistributor.sentTo(host.player).stream().filter(GhostPayload.class::isInstance)
                .reduce((first, second) -> second).orElseThrow()).craftable());
        button(host, CRAFT_MISSING_BUTTON);
        assertEquals("Missing Iron Ingot", host.client.getToastManager().toasts().getLast().getMessage().getString());
        assertEquals(sounds + 2, host.player.connection.sent().size());
    }

    /** JEI's slot views of a recipe: an input per grid position, then the output. */
    private static IRecipeSlotsView views(List<List<Item>> grid, Item output) {
        List<IRecipeSlotView> views = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            List<ItemStack> stacks = grid.get(i).stream().map(ItemStack::new).toList();
            // The inputs sit on an 18-unit 3 x 3 grid in reading order; for example, i = 5 is at
            // (36, 18). The output is placed to the right of the grid.
            views.add(IRecipeSlotView.of(RecipeIngredientRole.INPUT, i % 3 * 18, i / 3 * 18, stacks));
        }
        views.add(IRecipeSlotView.of(RecipeIngredientRole.OUTPUT, 94, 18, List.of(new ItemStack(output))));
        return IRecipeSlotsView.of(views);
    }

    @Test
    void jeiPluginKeepsClearOfTabsWarnsRefusesAndTransfers() {
        StandInHost host = StandInHost.start();
        List<ChestBlockEntity> chests = network(host, 1);
        chests.get(0).setItem(0, new ItemStack(OAK_PLANKS, 5));
        // The 5 oak planks in the network and 1 spruce plank in the inventory give 6 of the 8
        // planks that the chest ring needs.
        host.player.getInventory().setItem(9, new ItemStack(SPRUCE_PLANKS));
        RouterMenu menu = open(host, ROUTER);
        RouterScreen screen = (RouterScreen) host.client.screen;
        CyvoLorJeiPlugin plugin = new CyvoLorJeiPlugin();
        var gui = new IGuiHandlerRegistration.Recorder();
        plugin.registerGuiHandlers(gui);
        var areas = gui.extraAreas(screen);
        // The plugin reports the screen's tab areas as extra areas, which keeps JEI clear of the
        // tabs.
        assertEquals(screen.tabAreas(), areas);
        assertFalse(areas.isEmpty());
        var jei = new IRecipeTransferRegistration.Recorder();
        plugin.registerRecipeTransferHandlers(jei);

        var recipes = host.server.getRecipeManager().recipeMap().byType(RecipeType.CRAFTING);
        var chest = recipes.stream().filter(holder -> holder.id().getPath().equals("chest")).findFirst().orElseThrow();
        var stick = recipes.stream().filter(holder -> holder.id().getPath().equals("stick")).findFirst().orElseThrow();
        List<List<Item>> ring = ring();
        // With the last two flags false, the chest recipe yields a cosmetic warning hinting at the
        // 8 - 6 = 2 missing planks. The two-plank stick column returns no error.
        var warning = jei.transfer(menu, RecipeTypes.CRAFTING, chest, views(ring, CHEST), host.client.player, false, false);
        assertEquals(IRecipeTransferError.Type.COSMETIC, warning.getType());
        assertEquals(2, warning.getMissingCountHint());
        List<List<Item>> column = new ArrayList<>(Collections.nCopies(9, List.<Item>of()));
        column.set(0, ring().get(0));
        column.set(3, ring().get(0));
        assertNull(jei.transfer(menu, RecipeTypes.CRAFTING, stick, views(column, STICK), host.client.player,
                false, false));

        // With both flags true, the transfer sends a FillGridPayload with stack set. After a tick,
        // grid slot 1 holds all 5 oak planks, slot 2 holds the spruce plank and slot 3 stays
        // empty.
        assertNull(jei.transfer(menu, RecipeTypes.CRAFTING, chest, views(ring, CHEST), host.client.player,
                true, true));
        assertTrue(((FillGridPayload) ClientPacketDistributor.sent().getLast()).stack());
        tick(host, 1);
        assertEquals(5, at(menu, 1).getCount());
        assertTrue(at(menu, 2).is(SPRUCE_PLANKS));
        assertTrue(at(menu, 3).isEmpty());

        // Off the terminal (a network page, clicked in the sidebar JEI keeps clear of) it refuses.
        double scale = host.client.getWindow().getGuiScale();
        // Positions are multiplied by the GUI scale because the mouse handler takes window pixels.
        // The point lies inside the first extra area.
        host.client.mouseHandler.onMove((areas.get(0).getX() + 13) * scale, (areas.get(0).getY() + 28 + 13) * scale);
        host.client.mouseHandler.onButton(0, true, 0);
        host.client.mouseHandler.onButton(0, false, 0);
        // Once the menu is off TAB_TERMINAL, the same transfer gets a user-facing error.
        assertNotEquals(TAB_TERMINAL, menu.tab());
        assertEquals(IRecipeTransferError.Type.USER_FACING, jei.transfer(menu, RecipeTypes.CRAFTING, chest,
                views(ring, CHEST), host.client.player, false, true).getType());
    }

    private static List<Item> made(AutoCraft.Plan plan) {
        // Lists the result item of each planned step, in plan order.
        return plan.steps().stream().map(step -> step.result().getItem()).toList();
    }

    @Test
    void autoCraftPlansReuseStockStopAtDepthThreeAndSkipCyclesAndRemainders() {
        StandInHost host = StandInHost.start();
        List<ChestBlockEntity> chests = network(host, 1);
        // The planner reads the router's aggregated handler directly, with no menu open.
        var network = ((RouterBlockEntity) host.level.getBlockEntity(ROUTER)).getAggregatedHandler();
        var inventory = host.player.getInventory();
        List<List<Item>> ring = ring();

        // Shortfall: stock and the inventory first, then one craft of four whose spare fills two more slots.
        chests.get(0).setItem(0, new ItemStack(OAK_PLANKS, 5));
        chests.get(0).setItem(1, new ItemStack(OAK_LOG, 1));
        inventory.setItem(9, new ItemStack(SPRUCE_PLANKS, 1));
        // The 6 planks in stock and inventory leave 2 short of 8, and one log craft of 4 covers
        // them.
        AutoCraft.Plan plan = AutoCraft.plan(host.level, network, inventory, ring);
        assertEquals(List.of(OAK_PLANKS), made(plan));
        assertEquals(List.of(OAK_LOG), plan.steps().get(0).inputs());
        assertTrue(plan.missing().isEmpty());
        inventory.setItem(9, ItemStack.EMPTY);
        // Without the spruce plank and with only 2 planks stored, the log's 4 planks make 6. Each
        // of the 2 positions left unfilled then appears once in missing.
        chests.get(0).setItem(0, new ItemStack(OAK_PLANKS, 2));
        plan = AutoCraft.plan(host.level, network, inventory, ring);
        assertEquals(List.of(OAK_PLANKS, OAK_PLANKS), plan.missing());

        // Depth: a lantern from a log is four crafts deep, one past the limit; from planks it is three.
        chests.get(0).setItem(0, ItemStack.EMPTY);
        inventory.setItem(9, new ItemStack(COAL));
        inventory.setItem(10, new ItemStack(IRON_INGOT));
        List<List<Item>> lantern = List.of(List.of(LANTERN));
        // The one log in chest slot 1 is the only wood, so log to planks to stick to torch to
        // lantern takes four crafts, and nothing is planned.
        plan = AutoCraft.plan(host.level, network, inventory, lantern);
        assertEquals(List.of(LANTERN), plan.missing());
        assertTrue(plan.steps().isEmpty());
        // Replacing the log with 2 planks makes the chain three crafts. The nuggets come from the
        // iron ingot, giving four steps in dependency order.
        chests.get(0).setItem(1, new ItemStack(OAK_PLANKS, 2));
        plan = AutoCraft.plan(host.level, network, inventory, lantern);
        assertEquals(List.of(IRON_NUGGET, STICK, TORCH, LANTERN), made(plan));
        assertTrue(plan.missing().isEmpty());

        // A cycle (ingots from the block being made) and an ingredient with a remainder make nothing.
        inventory.setItem(10, new ItemStack(IRON_INGOT, 8));
        inventory.setItem(11, new ItemStack(HONEY_BOTTLE, 4));
        plan = AutoCraft.plan(host.level, network, inventory, List.of(List.of(IRON_BLOCK), List.of(SUGAR)));
        assertEquals(List.of(IRON_BLOCK, SUGAR), plan.missing());
        assertTrue(plan.steps().isEmpty());
    }

    @Test
    void headerCountsSurviveTheShortDataSlotsAndFlagTruncationAndSecurity() throws Exception {
        StandInHost host = StandInHost.start();
        // The 29 cables give 58 chests, all filled with full stone stacks before one slot is
        // swapped for 20 cobblestone.
        List<ChestBlockEntity> chests = network(host, 29);
        chests.forEach(chest -> IntStream.range(0, 27).forEach(i -> chest.setItem(i, new ItemStack(STONE, 64))));
        chests.get(0).setItem(0, new ItemStack(COBBLESTONE, 20));
        RouterMenu menu = open(host, ROUTER);
        // (58 * 27 - 1) * 64 = 100160 = 0x18740: a low part with its sign bit set, and a second part.
        assertEquals(List.of(COBBLESTONE, STONE), shown(menu));
        assertEquals(20, menu.count(0));
        assertEquals(100160, menu.count(1));
        // Command 1, given "Home" and "secret", sets the secured flag reported in the header.
        command(host, 1, "Home", "secret");
        assertTrue(menu.secured());
        assertFalse(menu.truncated());

        // Starts a fresh world whose server config caps maxCableBlocks at 16, alongside the first
        // host.
        Path world = Files.createTempDirectory("cyvolor-world");
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/cyvolor-server.toml"), "maxCableBlocks = 16\n");
        StandInHost small = StandInHost.start(world);
        // Ten cables would give 20 chests. Under the cap, the menu reports truncation with fewer
        // inventories, and the screen draws the "Cable limit" label.
        network(small, 10);
        RouterMenu cut = open(small, ROUTER);
        assertTrue(cut.truncated());
        GuiGraphics graphics = new GuiGraphics();
        small.client.screen.render(graphics, 0, 0, 0);
        assertTrue(graphics.texts().contains("Cable limit"), "the label drawn uncut");
        assertTrue(cut.inventories() < 20);
        small.stop();
    }

    private static String names(RouterMenu menu) {
        // Joins the display names in view order, so one string assertion checks both order and
        // content.
        return String.join(", ", shown(menu).stream().map(item -> new ItemStack(item).getHoverName().getString()).toList());
    }

    private static void search(StandInHost host, String query, Item... items) {
        // Sends the query and the listed items' registry ids for the open menu, then waits one
        // tick for the server to apply them.
        ClientPacketDistributor.sendToServer(new SearchPayload(host.client.player.containerMenu.containerId, query,
                java.util.Arrays.stream(items).map(BuiltInRegistries.ITEM::getId).toList()));
        tick(host, 1);
    }

    @Test
    void sortAndSearchFilterTheView() {
        StandInHost host = StandInHost.start();
        ChestBlockEntity chest = network(host, 1).get(0);
        // The counts differ so that count order can be checked: planks 30 each, stick 12, cable 7,
        // log 5, router 3, iron 2 and stone 1.
        Object[][] stock = {{OAK_LOG, 5}, {OAK_PLANKS, 30}, {SPRUCE_PLANKS, 30}, {STICK, 12},
                {STONE, 1}, {IRON_BLOCK, 2}, {ModItems.NETWORK_CABLE.get(), 7}, {ModItems.ROUTER.get(), 3}};
        for (int i = 0; i < stock.length; i++) {
            chest.setItem(i, new ItemStack((ItemLike) stock[i][0], (int) stock[i][1]));
        }
        RouterMenu menu = open(host, ROUTER);
        // The default order is by display name, ascending.
        assertEquals("Block of Iron, Network Cable, Oak Log, Oak Planks, Router, Spruce Planks, Stick, Stone", names(menu));
        // Direction flag 1 reverses the same order.
        command(host, 3, "0", "1");
        assertEquals("Stone, Stick, Spruce Planks, Router, Oak Planks, Oak Log, Network Cable, Block of Iron", names(menu));
        // Sort 1 orders by count, largest first. The two 30-plank stacks are tied, and ties fall
        // back to name order.
        command(host, 3, "1", "0");
        assertEquals("Oak Planks, Spruce Planks, Stick, Network Cable, Oak Log, Router, Block of Iron, Stone", names(menu));
        // A sort index that does not parse leaves the sort at COUNT.
        command(host, 3, "x", "1");
        assertEquals(Sort.COUNT, menu.sort());
        // Sort 2 puts the two mod items first and the rest in id order, which is consistent with
        // sorting by registry id.
        command(host, 3, "2", "0");
        assertEquals("Network Cable, Router, Block of Iron, Oak Log, Oak Planks, Spruce Planks, Stick, Stone", names(menu));

        // Pins lead in either direction; a second command inside the cooldown is dropped.
        command(host, 12, "minecraft:stone", "");
        // Command 12 toggles a pin, as the later stone command shows. The bare send and the
        // command right after it would toggle oak log twice, but only one lands, so oak log ends
        // up pinned.
        send(host, 12, "minecraft:oak_log", "");
        command(host, 12, "minecraft:oak_log", "");
        command(host, 3, "0", "1");
        // The pins lead in the order they were made, even under reversed name order. The favourite
        // flag covers slot 1 but not slot 2.
        assertTrue(names(menu).startsWith("Stone, Oak Log, Stick, Spruce Planks,"));
        assertTrue(menu.favourite(1) && !menu.favourite(2));
        // Pinning stone again unpins it, so it drops to the head of the reversed unpinned list,
        // just after the pinned oak log.
        command(host, 12, "minecraft:stone", "");
        assertTrue(names(menu).startsWith("Oak Log, Stone, Stick,"));

        command(host, 3, "0", "0");
        // Searches match display names ignoring case and surrounding spaces, ids by a "namespace:"
        // prefix, and an "@" followed by a namespace prefix.
        search(host, "planks");
        assertEquals("Oak Planks, Spruce Planks", names(menu));
        search(host, " BLOCK OF ");
        assertEquals("Block of Iron", names(menu));
        search(host, "minecraft:st");
        assertEquals("Stick, Stone", names(menu));
        search(host, "@cyv");
        assertEquals("Network Cable, Router", names(menu));
        // With items given, the view shows those items even though "zzz" matches nothing. With an
        // empty query, all eight show despite the item given.
        search(host, "zzz", STONE, STICK);
        assertEquals("Stick, Stone", names(menu));
        search(host, "", STONE);
        assertEquals(8, shown(menu).size());
    }

    @Test
    void phonesStayPutInARemoteMenu() {
        StandInHost host = StandInHost.start();
        Item phone = ModItems.PHONE.get();
        network(host, 1).get(0).setItem(0, new ItemStack(OAK_LOG, 10));
        hold(host, new ItemStack(phone));
        // Clicking the router's top face while holding the phone, then using it, opens the menu in
        // remote mode.
        click(host, ROUTER, Direction.UP);
        host.player.useItem(InteractionHand.MAIN_HAND);
        tick(host, 1);
        assertTrue(server(host).remote);
        var inventory = host.player.getInventory();
        inventory.setItem(9, new ItemStack(phone));
        inventory.setItem(10, new ItemStack(STICK, 3));
        // The hotbar row starts 27 slots after PLAYER_START, so this slot is inventory slot 0, the
        // held phone.
        int hotbar = PLAYER_START + 27;

        // Tries a pickup, a shift-click, a swap into grid slot 1, a pickup of the held phone,
        // store all and a phone recipe fill. None of them moves a phone, but store all still takes
        // the sticks.
        click(host, PLAYER_START, 0, PICKUP);
        click(host, PLAYER_START, 0, QUICK_MOVE);
        click(host, 1, 0, SWAP);
        click(host, hotbar, 0, PICKUP);
        button(host, STORE_ALL_BUTTON);
        fill(host, List.of(List.of(phone), List.of(phone)));
        assertTrue(server(host).getCarried().isEmpty());
        assertTrue(inventory.getItem(0).is(phone) && inventory.getItem(9).is(phone));
        assertTrue(inventory.getItem(10).isEmpty());
        assertTrue(at(server(host), 1).isEmpty() && at(server(host), 2).isEmpty());
        // The menu stays open through all of these attempts.
        assertNotNull(host.player.containerMenu);

        // At the block the same click takes the spare phone.
        hold(host, ItemStack.EMPTY);
        tick(host, 1);
        open(host, ROUTER);
        assertFalse(server(host).remote);
        click(host, PLAYER_START, 0, PICKUP);
        assertTrue(server(host).getCarried().is(phone));
    }
}
