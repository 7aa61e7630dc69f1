package com.cyvolor.mod.storage;

import static com.cyvolor.mod.TestWorld.*;
import static net.minecraft.world.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyvolor.mod.TestWorld;
import com.cyvolor.mod.blockentity.FilterCableBlockEntity;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.menu.FilterCableMenu;
import com.cyvolor.mod.network.AddressBook;
import com.cyvolor.mod.transfer.ItemResource;
import com.cyvolor.mod.transfer.Transaction;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Router storage, filter cables and import/export cables (J6, J7, J13, J14, J15), the world ticking. */
class StorageTest {
    private StandInHost host;

    @BeforeEach
    void start() {
        host = StandInHost.start();
        host.player.setPos(2, 0, 2);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    // ---- the world, as a player builds and uses it ----

    private static BlockPos at(int x, int z) {
        return new BlockPos(x, 0, z);
    }

    private void put(ItemLike item, int x, int z) {
        place(host, item, at(x, z));
    }

    /** Places a router at 0,0 and a line of network cables east of it, up to {@code length}. */
    private void line(int length) {
        TestWorld.router(host, at(0, 0), length);
    }

    private RouterBlockEntity router() {
        return (RouterBlockEntity) host.level.getBlockEntity(at(0, 0));
    }

    /** Lets the router rescan (every 20 ticks). */
    private void scan() {
        tick(host, 20);
    }

    private ChestBlockEntity chest(int x, int z) {
        return (ChestBlockEntity) host.level.getBlockEntity(at(x, z));
    }

    private void fill(int x, int z, int slot, Item item, int count) {
        chest(x, z).setItem(slot, new ItemStack(item, count));
    }

    private int count(int x, int z, Item item) {
        return TestWorld.count(chest(x, z), item);
    }

    private List<BlockPos> parts() {
        return router().localHandler().parts().stream().map(NetworkStorage.Part::pos).toList();
    }

    /** Stores into the router's network as one committed move; returns how many went in. */
    private int store(Item item, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int in = router().localHandler().insert(ItemResource.of(item), amount, tx);
            tx.commit();
            return in;
        }
    }

    /** Opens the cable's menu and shift-clicks each item from the inventory into the filter, then presses buttons. */
    private void configure(int x, int z, List<Item> items, int... buttons) {
        open(host, at(x, z));
        for (Item item : items) {
            host.player.getInventory().setItem(9, new ItemStack(item));
            click(host, 18, 0, QUICK_MOVE);
        }
        button(host, buttons);
        host.client.player.closeContainer();
    }

    // ---- one test per job ----

    @Test
    void routerScanReachesInventoriesAntennasAndIoCables() {
        line(5);
        put(Items.CHEST, 1, 1);                       // single chest
        put(Items.CHEST, 3, 1);                       // a double chest, beside two cables
        put(Items.CHEST, 4, 1);
        put(ModItems.IMPORT_CABLE.get(), 2, -1);      // an import cable plugged into a chest
        put(Items.CHEST, 2, -2);
        put(ModItems.ANTENNA_2G.get(), 6, 0);
        scan();

        RouterBlockEntity router = router();
        assertEquals(List.of(at(1, 1), at(3, 1)), parts());
        assertEquals(2, router.inventories);
        assertEquals(27 + 54, router.localHandler().size());
        assertFalse(router.truncated);
        assertEquals(List.of(host.level.getBlockEntity(at(6, 0))), router.antennas());
    }

    @Test
    void routerClaimsNumberAndNamesItsNetwork() {
        put(ModItems.ROUTER.get(), 0, 0);
        scan();
        int number = router().rawAddress();
        assertTrue(number >= 1000 && number <= 9999, "four digits: " + number);
        assertEquals("CyvoLor-" + number, router().getNetworkName());
        CompoundTag saved = host.server.save();

        // The saved world still has the router and the book with its number in it.
        StandInHost loaded = StandInHost.start();
        loaded.server.load(saved);
        RouterBlockEntity again = (RouterBlockEntity) loaded.level.getBlockEntity(at(0, 0));
        assertEquals(number, again.address());
        assertEquals("CyvoLor-" + number, again.getNetworkName());
        assertNotEquals(number, AddressBook.get(loaded.server).claim(number, "another", RandomSource.create(1)));
        loaded.stop();
    }

    @Test
    void filterCableMenuSetsTheRuleOfItsInventory() {
        line(2);
        put(ModItems.FILTER_CABLE.get(), 3, 0);
        put(Items.CHEST, 3, 1);                       // behind the filter cable
        put(Items.CHEST, 1, 1);                       // a plain chest nearer the router
        host.player.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 5));

        FilterCableMenu menu = open(host, at(3, 0));
        click(host, 18, 0, PICKUP);                   // pick the cobblestone up...
        click(host, 0, 0, PICKUP);                    // ...and show it to the first filter slot
        click(host, 18, 0, PICKUP);                   // put it back
        button(host, FilterCableMenu.PLUS_TEN);
        assertTrue(menu.getSlot(0).getItem().is(Items.COBBLESTONE));
        assertEquals(10, menu.priority());
        assertTrue(menu.allow());

        scan();
        assertEquals(List.of(at(3, 1), at(1, 1)), parts());
        assertEquals(20, store(Items.COBBLESTONE, 20));
        assertEquals(7, store(Items.STICK, 7));
        assertEquals(20, count(3, 1, Items.COBBLESTONE));
        assertEquals(0, count(3, 1, Items.STICK));
        assertEquals(7, count(1, 1, Items.STICK));
    }

    @Test
    void importCablePullsEightAcceptedItemsEveryTenTicks() {
        line(1);
        put(Items.CHEST, 1, -1);                      // the network's storage
        put(ModItems.IMPORT_CABLE.get(), 2, 0);
        put(Items.CHEST, 2, 1);                       // two sources, on two sides of the cable
        put(Items.CHEST, 3, 0);
        configure(2, 0, List.of(Items.SUGAR), FilterCableMenu.MODE);   // everything but sugar
        scan();
        fill(2, 1, 0, Items.SUGAR, 2);
        fill(2, 1, 1, Items.COBBLESTONE, 20);
        fill(2, 1, 2, Items.STICK, 20);
        fill(3, 0, 0, Items.COBBLESTONE, 10);

        tick(host, 10);                     // one batch: 8 from each side
        assertEquals(12, count(2, 1, Items.COBBLESTONE));
        assertEquals(2, count(3, 0, Items.COBBLESTONE));
        assertEquals(16, count(1, -1, Items.COBBLESTONE));
        tick(host, 20);
        assertEquals(0, count(2, 1, Items.COBBLESTONE));
        assertEquals(16, count(2, 1, Items.STICK));
        tick(host, 30);
        assertEquals(30, count(1, -1, Items.COBBLESTONE));
        assertEquals(20, count(1, -1, Items.STICK));
        assertEquals(2, count(2, 1, Items.SUGAR));
        assertEquals(0, count(1, -1, Items.SUGAR));
    }

    @Test
    void exportCablePushesItsFilterTypesInSlotOrder() {
        line(1);
        put(Items.CHEST, 1, -1);                      // the network's storage
        fill(1, -1, 0, Items.COBBLESTONE, 20);
        fill(1, -1, 1, Items.STICK, 5);
        fill(1, -1, 2, Items.SUGAR, 5);
        put(ModItems.EXPORT_CABLE.get(), 2, 0);
        put(Items.CHEST, 2, 1);                       // the target
        scan();                                       // an empty filter exports nothing
        configure(2, 0, List.of(Items.STICK, Items.COBBLESTONE));

        tick(host, 10);                     // one batch: the sticks first, then cobblestone
        assertEquals(5, count(2, 1, Items.STICK));
        assertEquals(3, count(2, 1, Items.COBBLESTONE));
        tick(host, 40);
        assertEquals(5, count(2, 1, Items.STICK));
        assertEquals(20, count(2, 1, Items.COBBLESTONE));
        assertEquals(0, count(2, 1, Items.SUGAR));
        assertEquals(5, count(1, -1, Items.SUGAR));
        assertEquals(0, count(1, -1, Items.COBBLESTONE));
    }

    // ---- the rules, grouped ----

    @Test
    void filterMenuGhostSlotsButtonsAndCopy() {
        line(1);
        put(ModItems.FILTER_CABLE.get(), 2, 0);
        put(Items.CHEST, 2, 1);
        host.player.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 5));
        host.player.getInventory().setItem(10, new ItemStack(Items.STICK, 2));
        FilterCableMenu menu = open(host, at(2, 0));

        click(host, 18, 0, PICKUP);
        click(host, 0, 0, PICKUP);                    // a copy of one, the cursor keeps its five
        click(host, 1, 0, PICKUP);                    // never the same item twice
        assertTrue(menu.getSlot(0).getItem().is(Items.COBBLESTONE));
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        assertEquals(5, menu.getCarried().getCount());
        click(host, 18, 0, PICKUP);
        click(host, 19, 0, QUICK_MOVE);               // shift-click: the first free slot, once
        click(host, 19, 0, QUICK_MOVE);
        assertTrue(menu.getSlot(1).getItem().is(Items.STICK));
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        assertEquals(2, host.player.getInventory().getItem(10).getCount());
        click(host, 0, 0, PICKUP);                    // an empty cursor clears
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertEquals(List.of(Items.STICK), List.copyOf(((FilterCableBlockEntity) host.level.getBlockEntity(at(2, 0))).rule().filter()));

        int[] expected = {-1, -11, -10, 0};
        int[] ids = {FilterCableMenu.MINUS, FilterCableMenu.MINUS_TEN, FilterCableMenu.PLUS, FilterCableMenu.PLUS_TEN};
        for (int i = 0; i < ids.length; i++) {
            button(host, ids[i]);
            assertEquals(expected[i], menu.priority());
        }
        for (int i = 0; i < 11; i++) button(host, FilterCableMenu.MINUS_TEN);
        assertEquals(-99, menu.priority());
        for (int i = 0; i < 20; i++) button(host, FilterCableMenu.PLUS_TEN);
        assertEquals(99, menu.priority());
        button(host, FilterCableMenu.MODE);
        assertFalse(menu.allow());

        // Copy: nothing plugged in holds anything, then the chest's types in slot order, once each.
        button(host, FilterCableMenu.COPY);
        assertEquals("Nothing to copy: the plugged inventories are empty", host.player.messages().getLast().text().getString());
        assertTrue(menu.getSlot(1).getItem().is(Items.STICK));
        fill(2, 1, 0, Items.SUGAR, 3);
        fill(2, 1, 1, Items.COBBLESTONE, 1);
        fill(2, 1, 2, Items.SUGAR, 1);
        button(host, FilterCableMenu.COPY);
        assertTrue(menu.getSlot(0).getItem().is(Items.SUGAR));
        assertTrue(menu.getSlot(1).getItem().is(Items.COBBLESTONE));
        assertTrue(menu.getSlot(2).getItem().isEmpty());
    }

    @Test
    void insertionFollowsPriorityWhitelistStackingAndRules() {
        put(ModItems.ROUTER.get(), 0, 0);
        for (int x = 1; x <= 8; x++) {                // filter cables before P, W and D's far half
            put(x == 1 || x == 5 || x == 8 ? ModItems.FILTER_CABLE.get() : ModItems.NETWORK_CABLE.get(), x, 0);
        }
        put(Items.CHEST, 1, 1);                       // P: whitelist sticks, priority 10
        put(Items.CHEST, 3, 1);                       // Q: no rule
        put(Items.CHEST, 5, 1);                       // W: whitelist cobblestone
        put(Items.CHEST, 7, 1);                       // D, a double chest reached at 7 first: deny iron
        put(Items.CHEST, 8, 1);
        configure(1, 0, List.of(Items.STICK), FilterCableMenu.PLUS_TEN);
        configure(5, 0, List.of(Items.COBBLESTONE));
        configure(8, 0, List.of(Items.IRON_INGOT), FilterCableMenu.MODE);
        fill(7, 1, 0, Items.STICK, 1);
        fill(7, 1, 1, Items.IRON_INGOT, 5);
        scan();
        // Priority descending, a whitelist first at equal priority, scan order otherwise.
        assertEquals(List.of(at(1, 1), at(5, 1), at(3, 1), at(7, 1)), parts());

        assertEquals(70, store(Items.STICK, 70));     // stacking anywhere first, then P's empty slot
        assertEquals(64, chest(7, 1).getItem(0).getCount());
        assertEquals(7, count(1, 1, Items.STICK));
        assertEquals(10, store(Items.COBBLESTONE, 10));
        assertEquals(10, count(5, 1, Items.COBBLESTONE));
        assertEquals(3, store(Items.IRON_INGOT, 3));  // never past a rule, even to stack
        assertEquals(3, count(3, 1, Items.IRON_INGOT));
        assertEquals(5, count(7, 1, Items.IRON_INGOT));
        try (Transaction tx = Transaction.openRoot()) { // a slot-targeted insert obeys its part's rule
            assertEquals(0, router().localHandler().insert(28, ItemResource.of(Items.SUGAR), 1, tx));
        }
    }

    @Test
    void shortInsertsMoveOnlyWhatFitsAndAbortsUndo() {
        line(1);
        put(Items.CHEST, 1, -1);                      // the network's storage
        put(ModItems.EXPORT_CABLE.get(), 2, 0);
        put(Items.CHEST, 2, 1);                       // the target, room for 4 cobblestone
        for (int slot = 1; slot < 27; slot++) {
            fill(1, -1, slot, Items.SUGAR, 64);
            fill(2, 1, slot, Items.SUGAR, 64);
        }
        fill(1, -1, 0, Items.COBBLESTONE, 20);
        fill(2, 1, 0, Items.COBBLESTONE, 60);
        scan();
        configure(2, 0, List.of(Items.COBBLESTONE));
        tick(host, 20);
        assertEquals(64, count(2, 1, Items.COBBLESTONE));
        assertEquals(16, count(1, -1, Items.COBBLESTONE));

        // The network takes 48 of 100; aborting the outer transaction undoes even a committed nested one.
        try (Transaction tx = Transaction.openRoot()) {
            try (Transaction nested = Transaction.open(tx)) {
                assertEquals(48, router().localHandler().insert(ItemResource.of(Items.COBBLESTONE), 100, nested));
                nested.commit();
            }
            assertEquals(64, count(1, -1, Items.COBBLESTONE));
        }
        assertEquals(16, count(1, -1, Items.COBBLESTONE));
    }

    @Test
    void scanStopsAtCutSidesAndTheCableBudget() {
        host.stop();
        host = TestWorld.start("maxCableBlocks = 16\n");
        host.player.setPos(2, 0, 2);

        line(4);
        put(Items.CHEST, 1, 1);
        put(Items.CHEST, 3, 1);
        put(Items.CHEST, 4, -1);
        scan();
        assertEquals(List.of(at(1, 1), at(3, 1), at(4, -1)), parts());
        cut(1, 0, Direction.SOUTH);                   // the plug into a chest
        scan();
        assertEquals(List.of(at(3, 1), at(4, -1)), parts());
        cut(3, 0, Direction.EAST);                    // between two cables
        scan();
        assertEquals(List.of(at(3, 1)), parts());
        cut(1, 0, Direction.WEST);                    // the side facing the router
        scan();
        assertEquals(List.of(), parts());
        assertFalse(router().truncated);

        for (int x = -1; x >= -20; x--) put(ModItems.NETWORK_CABLE.get(), x, 0);
        put(Items.CHEST, -1, 1);
        put(Items.CHEST, -20, 1);
        scan();
        assertEquals(List.of(at(-1, 1)), parts());
        assertTrue(router().truncated);
    }

    private void cut(int x, int z, Direction side) {
        hold(host, new ItemStack(ModItems.PLIERS.get()));
        click(host, at(x, z), side);
    }

    @Test
    void addressesAreKeptWhenFreeOrOwnAndReleasedByTheirOwner() {
        put(ModItems.ROUTER.get(), 0, 0);
        int number = router().address();
        CompoundTag saved = host.server.save();
        CompoundTag data = saved.getCompoundOrEmpty("minecraft:overworld").getCompoundOrEmpty("data");
        CompoundTag book = data.getCompoundOrEmpty("cyvolor_addresses");
        assertEquals(router().identity(), book.getString(Integer.toString(number)));

        // The book's rules: only four digits are kept, and only the owner releases.
        AddressBook addresses = AddressBook.get(host.server);
        RandomSource random = RandomSource.create(3);
        assertEquals(number, addresses.claim(number, router().identity(), random));
        for (int wanted : new int[] {0, 999, 10000}) {
            int got = addresses.claim(wanted, "owner " + wanted, random);
            assertTrue(got >= 1000 && got <= 9999 && got != number, "claimed " + got);
        }
        addresses.release(number, "someone else");
        assertNotEquals(number, addresses.claim(number, "newcomer", random));
        host.player.destroyBlock(at(0, 0));
        assertEquals(number, addresses.claim(number, "newcomer", random));

        // A saved number another router holds is not kept; one the book does not hold is.
        book.putString(Integer.toString(number), "another router");
        StandInHost taken = StandInHost.start();
        taken.server.load(saved);
        int other = ((RouterBlockEntity) taken.level.getBlockEntity(at(0, 0))).address();
        assertNotEquals(number, other);
        assertTrue(other >= 1000 && other <= 9999);
        taken.stop();
        data.put("cyvolor_addresses", new CompoundTag());
        StandInHost free = StandInHost.start();
        free.server.load(saved);
        assertEquals(number, ((RouterBlockEntity) free.level.getBlockEntity(at(0, 0))).address());
        free.stop();
    }
}
