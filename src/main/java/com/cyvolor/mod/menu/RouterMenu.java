/*
 * Serves the Router's item terminal and its network-management tabs over one container menu. On
 * the server, refreshView reads the router's aggregated handler, sums amounts per item, filters by
 * the search, sorts pinned items first and writes a 36-slot page into the view container and the
 * synced data slots. broadcastChanges re-runs it every 10 calls and, once every 20, pushes network
 * info, stock and ghost payloads. Clicks on view slots never touch the view; they move items
 * between the network, the cursor, the grid and the player inventory through transactional
 * transfers. The client constructor reads the open buffer in exactly the order open writes it.
 */
package com.cyvolor.mod.menu;

import com.cyvolor.mod.Config;
import com.cyvolor.mod.Sounds;
import com.cyvolor.mod.blockentity.AntennaBlockEntity;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.blockentity.ServerBlockEntity;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.item.PhoneItem;
import com.cyvolor.mod.network.GhostPayload;
import com.cyvolor.mod.network.NetworkInfoPayload;
import com.cyvolor.mod.network.NoticePayload;
import com.cyvolor.mod.network.RouterNetwork;
import com.cyvolor.mod.network.Signal;
import com.cyvolor.mod.network.Sort;
import com.cyvolor.mod.network.StockPayload;
import com.cyvolor.mod.storage.AutoCraft;
import com.cyvolor.mod.transfer.ItemResource;
import com.cyvolor.mod.transfer.ItemStackResourceHandler;
import com.cyvolor.mod.transfer.ResourceHandler;
import com.cyvolor.mod.transfer.Transaction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Router's container: a result slot, the 3x3 crafting grid, a paged 36-slot view of the
 * network's items, and the player's inventory.
 */
public class RouterMenu extends AbstractContainerMenu {

    /**
     * The visible page is 9 columns by 4 rows, so VIRTUAL_SLOTS is 36; it sizes both the view
     * container and the block of count data slots.
     */
    public static final int COLUMNS = 9;
    public static final int ROWS = 4;
    public static final int VIRTUAL_SLOTS = COLUMNS * ROWS;

    /** Index of the first network view slot in {@link #slots}; 0 is the result, 1..9 the grid. */
    public static final int NETWORK_START = 10;
    /**
     * Equals NETWORK_START + VIRTUAL_SLOTS (10 + 36), so the player slots occupy menu indices 46
     * to 81: the 27 main slots first, then the hotbar.
     */
    public static final int PLAYER_START = 46;

    /** Button ids understood by {@link #clickMenuButton}. */
    public static final int CLEAR_GRID_BUTTON = 0;
    /** Buttons {@code 1..n} scroll the view to row {@code id - 1}. */
    public static final int ROW_BUTTON = 1;
    /**
     * Ids -10 down to -14 pick tabs 0 to 4 as TAB_BUTTON - id; for example -12 selects TAB_WIFI.
     * The range stays clear of the -1 and -2 action buttons.
     */
    public static final int TAB_BUTTON = -10;
    /** Moves the player's main inventory (not the hotbar) into the network. */
    public static final int STORE_ALL_BUTTON = -1;
    /** Auto-crafts the pattern's ingredients that are missing from the grid. */
    public static final int CRAFT_MISSING_BUTTON = -2;

    /* --- Data slot indices. Each data slot syncs as one short. */
    private static final int SIGNAL = 0;
    /**
     * ROW is the first visible row of the filtered list, and TOTAL_ROWS is how many rows that list
     * fills.
     */
    private static final int ROW = 1;
    private static final int TOTAL_ROWS = 2;
    private static final int SORT = 3;
    private static final int DESCENDING = 4;
    /** First of {@link #VIRTUAL_SLOTS} four-short groups, stock low-to-high. */
    private static final int COUNTS = 5;

    /**
     * The count block spans 5 + 36 * 4 = 144 shorts, so ADDRESS is index 149, UPLINK 150, LINK
     * 151, INVENTORIES 152, FLAGS 153, FULLNESS 154 and FAVOURITES 155 to 157.
     */
    private static final int ADDRESS = COUNTS + VIRTUAL_SLOTS * 4;
    /** The network's main address. */
    private static final int UPLINK = ADDRESS + 1;
    /**
     * Holds one of the role codes that role(RouterBlockEntity) computes.
     */
    private static final int LINK = ADDRESS + 2;
    /** Live inventory-block count across the network, capped at {@code Short.MAX_VALUE}. */
    private static final int INVENTORIES = ADDRESS + 3;
    /** Bit flags: {@link #FLAG_TRUNCATED}, {@link #FLAG_SECURED}. */
    private static final int FLAGS = ADDRESS + 4;
    /**
     * Percentage of the aggregated handler's slots that hold anything, rounded up; 0 when the
     * handler has no slots.
     */
    private static final int FULLNESS = ADDRESS + 5;
    /** Favourite flags of the visible virtual slots, one bit each in three shorts. */
    private static final int FAVOURITES = ADDRESS + 6;

    /**
     * Bits OR'd into the FLAGS data slot by refreshView and tested by truncated() and secured().
     */
    private static final int FLAG_TRUNCATED = 1;
    private static final int FLAG_SECURED = 2;

    /** Which tab the open menu is showing, sent at open time and switched with the buttons. */
    public static final int TAB_TERMINAL = 0;
    public static final int TAB_NETWORK = 1;
    public static final int TAB_WIFI = 2;
    public static final int TAB_LINKS = 3;
    public static final int TAB_HELP = 4;
    /** Pairing tab for an unpaired phone (no Router to open). */
    public static final int TAB_PAIR = 6;

    /**
     * A network visible for pairing, shipped once with the menu.
     *
     * @param secured whether it asks for the password
     */
    public record Nearby(String name, int address, boolean secured, Signal signal, int routers) {}

    /**
     * Set when the menu was opened through a phone; it decides the live signal, how stillValid
     * checks the player, and whether phones are protected from being moved.
     */
    public final boolean remote;
    /** Whether any Router backs this menu: false for a phone with nothing paired (pairing tab). */
    public final boolean connected;
    /**
     * Filled only on the client, from the open buffer, and only when no router was given;
     * server-side menus get an empty list.
     */
    public final List<Nearby> nearby;

    /**
     * Null on the client, where the constructor is passed null, and for a phone that is not paired
     * to anything.
     */
    private final RouterBlockEntity router;
    private final Player owner;
    /**
     * Display-only container; refreshView rewrites it, and the slots over it refuse every place
     * and pickup.
     */
    private final SimpleContainer view = new SimpleContainer(VIRTUAL_SLOTS);
    /**
     * The crafting container is built with this menu as its owner, so setting its items calls
     * slotsChanged and recomputes the result.
     */
    private final CraftingContainer grid = new TransientCraftingContainer(this, 3, 3);
    /**
     * Holds the single output that slotsChanged computes from the grid.
     */
    private final ResultContainer result = new ResultContainer();
    /**
     * 158 shorts in total (FAVOURITES + 3), registered by addDataSlots so the server's values
     * reach the client.
     */
    private final SimpleContainerData data = new SimpleContainerData(FAVOURITES + 3);

    /** Current search filter for the view. */
    private String search = "";
    /**
     * Extra items the client says also match the query; null when the search is empty or no items
     * were sent.
     */
    private Set<Item> searchItems;
    /**
     * Replaced by loadSort with the player's saved order before the first refresh.
     */
    private Sort sortOrder = Sort.NAME;
    /** Pinned items, kept on the player, not per network. */
    private final Set<Item> favourites = new LinkedHashSet<>();

    /** Cap on pinned items. */
    public static final int MAX_FAVOURITES = 54;
    /** Whether the sort order is reversed. */
    private boolean descending;
    /** Game time before which further commands are ignored. */
    private long nextCommand;
    /** Tick counter driving the periodic view refresh and pushes. */
    private int refresh;

    /** Client-side network stock per item, from {@link StockPayload}. */
    private Map<Item, Long> clientStock = Map.of();

    /** Item choices per grid slot from the last fill request. */
    private List<List<Item>> pattern = List.of();
    /** Ghost item per grid slot, shown on the client. */
    private final Item[] ghosts = new Item[9];
    /**
     * Client copy of whether auto-crafting could supply every missing ghost slot.
     */
    private boolean ghostsCraftable;
    /**
     * Current tab on this side; the constructor and setTab keep it in 0 to 4, or at TAB_PAIR when
     * nothing is connected.
     */
    private int tab;

    /** Client side, read from the data written in {@link #open}. */
    public RouterMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // Reads remote, connected, tab and the nearby list in the order open writes them; the
        // router is null because the client has no block entity to point at.
        this(id, inv, null, buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), readNearby(buf));
        // Sort and direction come straight from the buffer so the client shows the player's order
        // before the first data sync.
        data.set(SORT, buf.readVarInt());
        data.set(DESCENDING, buf.readBoolean() ? 1 : 0);
        // Overwrites the value the delegated constructor derived from the null router, which is
        // always false, with the server's answer.
        wired = buf.readBoolean();
    }

    /** Whether this menu belongs to a server block, which only has the terminal and help tabs. */
    private boolean wired;

    public boolean wired() {
        return wired;
    }

    /** Server side; {@code remote} means opened through a phone. */
    public RouterMenu(int id, Inventory inv, RouterBlockEntity router, boolean remote) {
        // connected follows whether a router was given; the nearby list stays empty because only
        // the client reads one.
        this(id, inv, router, remote, router != null, TAB_TERMINAL, List.of());
    }

    /** Server side, opening at the given tab. */
    public RouterMenu(int id, Inventory inv, RouterBlockEntity router, boolean remote, int tab) {
        this(id, inv, router, remote, router != null, tab, List.of());
    }

    private RouterMenu(
        int id,
        Inventory inv,
        RouterBlockEntity router,
        boolean remote,
        boolean connected,
        int tab,
        List<Nearby> nearby
    ) {
        super(ModMenus.ROUTER_MENU.get(), id);
        this.router = router;
        this.owner = inv.player;
        this.remote = remote;
        this.connected = connected;
        // On the server this is true only for a ServerBlockEntity; the client constructor replaces
        // it afterwards.
        this.wired = router instanceof ServerBlockEntity;
        // A menu without a router always shows the pairing tab. Otherwise the tab is clamped, so a
        // requested tab of 6 becomes TAB_HELP (4).
        this.tab = connected ? Math.clamp(tab, TAB_TERMINAL, TAB_HELP) : TAB_PAIR;
        this.nearby = nearby;

        // Added first, so it becomes menu index 0, which clicked and quickMoveStack test for as
        // the result.
        addSlot(
            new ResultSlot(owner, grid, result, 0, 90, 113) {
                @Override
                public boolean mayPickup(Player player) {
                    // Taking the output needs a connected signal and a still-valid menu, as well
                    // as the normal result-slot checks.
                    return (
                        RouterMenu.this.signal().connected() && RouterMenu.this.stillValid(player) && super.mayPickup(player)
                    );
                }

                @Override
                public void onTake(Player player, ItemStack stack) {
                    // The grid is copied before super.onTake consumes ingredients, so refill can
                    // tell which slots it has just emptied.
                    ItemStack[] before = new ItemStack[RouterMenu.this.grid.getContainerSize()];
                    for (int i = 0; i < before.length; i++) {
                        before[i] = RouterMenu.this.grid.getItem(i).copy();
                    }
                    super.onTake(player, stack);
                    // Runs after consumption. A slot that held something and is now empty gets one
                    // item of that same stack back from the network.
                    RouterMenu.this.refill(before);
                }

                /* Hidden, not removed, so every slot keeps its index. */
                @Override
                public boolean isActive() {
                    return RouterMenu.this.terminal();
                }
            }
        );

        // Grid slots become menu indices 1 to 9, in row-major order with container index col + row
        // * 3.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(
                    new Slot(grid, col + row * 3, 8 + col * 18, 95 + row * 18) {
                        @Override
                        public boolean mayPlace(ItemStack stack) {
                            // Only placing is blocked without signal; items already in the grid
                            // can still be taken out.
                            return RouterMenu.this.signal().connected();
                        }

                        @Override
                        public boolean isActive() {
                            return RouterMenu.this.terminal();
                        }
                    }
                );
            }
        }

        /* Slots that show the network instead of holding anything; clicks on them are handled
         * in clicked(). */
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                addSlot(
                    new Slot(view, row * COLUMNS + col, 8 + col * 18, 21 + row * 18) {
                        @Override
                        public boolean mayPlace(ItemStack stack) {
                            return false;
                        }

                        @Override
                        public boolean mayPickup(Player player) {
                            return false;
                        }

                        @Override
                        public boolean isActive() {
                            return RouterMenu.this.terminal();
                        }
                    }
                );
            }
        }

        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                // Rows 0 to 2 map to inventory slots 9 to 35 and row 3 to hotbar slots 0 to 8,
                // drawn lower at y 218. For example, row 0 col 0 is slot 9 and row 3 col 4 is slot
                // 4.
                int index = row == 3 ? col : 9 + row * 9 + col;
                int y = row == 3 ? 218 : 160 + row * 18;
                addSlot(
                    new Slot(inv, index, 8 + col * 18, y) {
                        @Override
                        public boolean isActive() {
                            return RouterMenu.this.terminal();
                        }
                    }
                );
            }
        }

        // loadSort must run before refreshView so the first page already uses the player's saved
        // sort and favourites.
        addDataSlots(data);
        loadSort();
        if (router != null) {
            refreshView();
        }
    }

    /** Seeds the view's order and favourites from the player, so a choice follows them, not the terminal. */
    private void loadSort() {
        // Only the server reads persistent data; the client gets sort and direction from the open
        // buffer instead.
        if (!(owner instanceof ServerPlayer)) {
            return;
        }
        CompoundTag kept = kept(owner);
        // The ordinal goes through Sort.from, and a missing key falls back to 0.
        sortOrder = Sort.from(kept.getIntOr("cyvolor.sort", 0));
        descending = kept.getBooleanOr("cyvolor.descending", false);
        favourites.clear();
        // Favourites are stored as comma-joined item identifiers. Entries that fail to parse or
        // name no registered item are skipped.
        for (String id : kept.getStringOr("cyvolor.favourites", "").split(",")) {
            Identifier key = Identifier.tryParse(id);
            if (key != null) {
                BuiltInRegistries.ITEM.getOptional(key).ifPresent(favourites::add);
            }
        }
    }

    /** The player's persisted data tag. */
    private static CompoundTag kept(Player player) {
        // The returned tag may be a fresh empty tag that is not attached to the player, which is
        // why saveSort puts it back explicitly.
        return player.getPersistentData().getCompoundOrEmpty("PlayerPersisted");
    }

    /**
     * Writes the sort ordinal, the direction and the favourites, then stores the tag under
     * PlayerPersisted so that a newly created tag is kept.
     */
    private void saveSort() {
        CompoundTag persistent = owner.getPersistentData();
        CompoundTag kept = persistent.getCompoundOrEmpty("PlayerPersisted");
        kept.putInt("cyvolor.sort", sortOrder.ordinal());
        kept.putBoolean("cyvolor.descending", descending);
        List<String> ids = new ArrayList<>();
        for (Item item : favourites) {
            ids.add(BuiltInRegistries.ITEM.getKey(item).toString());
        }
        kept.putString("cyvolor.favourites", String.join(",", ids));
        persistent.put("PlayerPersisted", kept);
    }

    private static List<Nearby> readNearby(FriendlyByteBuf buf) {
        // Reads at most 64 entries. Each name is read with the same 32-character limit that open
        // writes with.
        int size = Math.min(buf.readVarInt(), 64);
        List<Nearby> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(
                new Nearby(
                    buf.readUtf(32),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    Signal.from(buf.readVarInt()),
                    buf.readVarInt()
                )
            );
        }
        // Hands out an unmodifiable list, since the field is public.
        return List.copyOf(list);
    }

    public int tab() {
        return tab;
    }

    /** Switches tab; a wired menu only has the terminal and help tabs. */
    public void setTab(int tab) {
        // Without a connection the tab stays TAB_PAIR whatever is requested.
        if (connected) {
            this.tab = Math.clamp(tab, TAB_TERMINAL, TAB_HELP);
        }
        // A wired menu falls back to the terminal for any tab except help; for example, asking for
        // TAB_WIFI (2) gives 0.
        if (wired && this.tab != TAB_HELP) {
            this.tab = TAB_TERMINAL;
        }
    }

    /**
     * Every slot's isActive uses this, so all slots are hidden but keep their indices on the other
     * tabs.
     */
    private boolean terminal() {
        return tab == TAB_TERMINAL;
    }

    /** Resets the counter so the next tick sends network info. */
    private void pushSoon() {
        // broadcastChanges pre-increments refresh to 1, which passes its refresh % 20 == 1 test,
        // so info goes out on the very next call.
        refresh = 0;
    }

    public Signal signal() {
        // The signal travels as its ordinal in one data slot and is decoded here on either side.
        return Signal.from(data.get(SIGNAL));
    }

    public int row() {
        return data.get(ROW);
    }

    public int rows() {
        return data.get(TOTAL_ROWS);
    }

    /**
     * How far the view can scroll: with 10 rows it is 6; with 3 rows it is 0, because one page
     * already shows all 4.
     */
    public int maxRow() {
        return Math.max(0, rows() - ROWS);
    }

    public Sort sort() {
        return Sort.from(data.get(SORT));
    }

    public boolean descending() {
        return data.get(DESCENDING) != 0;
    }

    public int address() {
        return data.get(ADDRESS);
    }

    public int mainAddress() {
        return data.get(UPLINK);
    }

    /**
     * 0 stands alone, 1 heads a network, 2 connected extension, 3 unreachable extension,
     * 4 extension that is its own main.
     */
    public int role() {
        return data.get(LINK);
    }

    public Item ghost(int slot) {
        return ghosts[slot];
    }

    public boolean ghostsCraftable() {
        return ghostsCraftable;
    }

    /** Client side: ghost items per grid slot from {@link GhostPayload}. */
    public void setGhosts(List<Integer> ids, boolean craftable) {
        // Slots beyond the sent list count as id 0; id 0 and air both leave the ghost empty.
        for (int i = 0; i < 9; i++) {
            int id = i < ids.size() ? ids.get(i) : 0;
            Item item = id == 0 ? null : BuiltInRegistries.ITEM.byId(id);
            ghosts[i] = item == Items.AIR ? null : item;
        }
        ghostsCraftable = craftable;
    }

    /** Pattern choices for the empty slots and nothing else, for {@link #sendGhosts} and the plan. */
    private List<List<Item>> missingChoices() {
        // Always 9 entries. A slot gets its pattern choices only when the pattern covers it and
        // the slot is empty; for example, with a 4-slot pattern and slot 2 filled, entries 2 and 4
        // to 8 are empty lists.
        List<List<Item>> missing = new ArrayList<>();
        for (int i = 0; i < grid.getContainerSize(); i++) {
            missing.add(i < pattern.size() && grid.getItem(i).isEmpty() ? pattern.get(i) : List.of());
        }
        return missing;
    }

    /** Skipped when the client has no channel for it. */
    private void sendGhosts(ServerPlayer player) {
        // Payloads are only sent to clients that announced the channel.
        if (player.connection == null || !player.connection.hasChannel(GhostPayload.TYPE)) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        boolean anyMissing = false;
        // Each ghost is the first choice's registry id, or 0 when a slot has no choices.
        // anyMissing turns true once a slot with choices is empty.
        for (int i = 0; i < 9; i++) {
            List<Item> choices = i < pattern.size() ? pattern.get(i) : List.of();
            ids.add(choices.isEmpty() ? 0 : BuiltInRegistries.ITEM.getId(choices.get(0)));
            anyMissing |= !choices.isEmpty() && grid.getItem(i).isEmpty();
        }
        boolean craftable = false;
        // The plan is only computed when something is missing. Ghosts count as craftable when the
        // plan reports no missing item.
        if (anyMissing && router != null && player.level() instanceof ServerLevel level) {
            var plan = AutoCraft.plan(level, router.getAggregatedHandler(), owner.getInventory(), missingChoices());
            craftable = plan.missing().isEmpty();
        }
        PacketDistributor.sendToPlayer(player, new GhostPayload(containerId, ids, craftable));
    }

    /** Fills only the empty slots of the remembered pattern; filled ones are left alone. */
    private void craftMissingSlots() {
        if (!(owner instanceof ServerPlayer player) || router == null) {
            return;
        }
        var handler = router.getAggregatedHandler();
        List<List<Item>> missing = missingChoices();
        // Auto-crafting runs first so that crafted ingredients are already in the network or the
        // inventory before the slots are filled.
        craftMissing(missing, handler);
        for (int i = 0; i < missing.size(); i++) {
            for (Item item : missing.get(i)) {
                // Each empty slot tries its choices in order and takes one item from the network.
                // Otherwise it scans the inventory, skipping protected phones, and the first
                // choice that moves anything ends the scan.
                int moved = transfer(handler, gridSlot(i), ItemResource.of(item), 1);
                for (int slot = 0; slot < Inventory.INVENTORY_SIZE && moved < 1; slot++) {
                    if (!protectedPhone(owner.getInventory().getItem(slot))) {
                        moved += transfer(inventorySlot(slot), gridSlot(i), ItemResource.of(item), 1);
                    }
                }
                if (moved > 0) {
                    break;
                }
            }
        }
        // Recomputes the result for the refilled grid and tells the client which ghosts are still
        // unfilled.
        slotsChanged(grid);
        sendGhosts(player);
    }

    /** Client-side network stock. */
    public Map<Item, Long> clientStock() {
        return clientStock;
    }

    /** Client side, from {@link StockPayload}. */
    public void setClientStock(Map<Integer, Long> counts) {
        // Ids that resolve to no item are skipped rather than stored.
        Map<Item, Long> stock = new HashMap<>();
        counts.forEach((id, count) -> {
            Item item = BuiltInRegistries.ITEM.byId(id);
            if (item != null) {
                stock.put(item, count);
            }
        });
        clientStock = stock;
    }

    private void sendStock(ServerPlayer player) {
        if (player.connection == null || !player.connection.hasChannel(StockPayload.TYPE)) {
            return;
        }
        // Callers only reach this with a router present; both broadcastChanges and the craft path
        // check for one first.
        var handler = router.getAggregatedHandler();
        Map<Integer, Long> counts = new LinkedHashMap<>();
        // Same item in many slots is summed. At most StockPayload.MAX_ENTRIES distinct items are
        // sent, in handler order.
        for (int i = 0; i < handler.size() && counts.size() < StockPayload.MAX_ENTRIES; i++) {
            ItemResource resource = handler.getResource(i);
            if (!resource.isEmpty()) {
                counts.merge(BuiltInRegistries.ITEM.getId(resource.getItem()), handler.getAmountAsLong(i), Long::sum);
            }
        }
        PacketDistributor.sendToPlayer(player, new StockPayload(containerId, counts));
    }

    public int fullness() {
        return data.get(FULLNESS);
    }

    public int inventories() {
        return data.get(INVENTORIES);
    }

    public boolean truncated() {
        return (data.get(FLAGS) & FLAG_TRUNCATED) != 0;
    }

    public boolean secured() {
        return (data.get(FLAGS) & FLAG_SECURED) != 0;
    }

    /**
     * Rebuilds the 64-bit total from four 16-bit parts, lowest first. Masking with 0xffff keeps
     * each short from sign-extending; for example, parts 1, 1, 0, 0 give 65537.
     */
    public long count(int slot) {
        long total = 0;
        for (int part = 0; part < 4; part++) {
            total |= (data.get(COUNTS + slot * 4 + part) & 0xffffL) << (part * 16);
        }
        return total;
    }

    /** The router's current signal for this menu: LAN when opened at the block. */
    private Signal liveSignal() {
        // Opened at the block, the menu always counts as LAN; through a phone it asks the router
        // for this player's signal.
        if (router == null) {
            return Signal.NONE;
        }
        return remote ? router.signal(owner) : Signal.LAN;
    }

    private boolean matches(ItemStack stack) {
        if (search.isEmpty()) {
            return true;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (search.startsWith("@")) {
            return id.getNamespace().startsWith(search.substring(1));
        }
        return (
            (searchItems != null && searchItems.contains(stack.getItem())) ||
            id.toString().contains(search) ||
            stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(search)
        );
    }

    /** Rebuilds the virtual view from the router. Server side only. */
    private void refreshView() {
        if (router == null) {
            return;
        }
        // Signal and network summary are updated on every tab; only the item page below is
        // terminal-only.
        data.set(SIGNAL, liveSignal().ordinal());

        RouterBlockEntity main = router.main();
        data.set(ADDRESS, router.address());
        data.set(UPLINK, main.address());
        data.set(LINK, role(router));
        int members = 0;
        boolean truncated = false;
        // Inventory counts are summed and the truncated flags OR'd over
        // RouterNetwork.members(router), not only this Router.
        for (RouterBlockEntity member : RouterNetwork.members(router)) {
            members += member.inventories;
            truncated |= member.truncated;
        }
        // Capped so that the value fits the short the data slot syncs as.
        data.set(INVENTORIES, Math.min(members, Short.MAX_VALUE));
        data.set(FLAGS, (truncated ? FLAG_TRUNCATED : 0) | (main.secured() ? FLAG_SECURED : 0));
        // Off the terminal tab the view, counts and rows keep their last values.
        if (tab != TAB_TERMINAL) {
            return;
        }
        data.set(SORT, sortOrder.ordinal());
        data.set(DESCENDING, descending ? 1 : 0);

        var handler = router.getAggregatedHandler();
        int used = 0;
        for (int i = 0; i < handler.size(); i++) {
            if (handler.getAmountAsLong(i) > 0) {
                used++;
            }
        }
        // For example, 1 used slot out of 300 gives ceil(0.33) = 1 percent, so any content shows
        // as non-zero.
        data.set(FULLNESS, handler.size() == 0 ? 0 : (int) Math.ceil(used * 100.0 / handler.size()));

        // The same item resource spread over many handler slots merges into one entry. Insertion
        // order is handler order, and the stable sort keeps it for ties.
        Map<ItemResource, Long> totals = new LinkedHashMap<>();
        for (int i = 0; i < handler.size(); i++) {
            ItemResource resource = handler.getResource(i);
            if (!resource.isEmpty()) {
                totals.merge(resource, handler.getAmountAsLong(i), Long::sum);
            }
        }

        Map<ItemStack, Long> stacks = new LinkedHashMap<>();
        totals.forEach((resource, amount) -> stacks.put(resource.toStack(), amount));
        var order = sortOrder.comparator();
        // false sorts before true, so pinned items come first. Reversing the order only reorders
        // within the pinned and unpinned groups.
        var pinned = Comparator.<Map.Entry<ItemStack, Long>, Boolean>comparing(
            e -> !favourites.contains(e.getKey().getItem())
        );
        List<Map.Entry<ItemStack, Long>> list = stacks
            .entrySet()
            .stream()
            .filter(e -> matches(e.getKey()))
            .sorted(pinned.thenComparing(descending ? order.reversed() : order))
            .toList();

        // Three 16-bit words cover the 36 visible slots: slot i sets bit i % 16 of word i / 16, so
        // slot 20 is bit 4 of word 1.
        int[] marks = new int[3];
        // Ceiling division; for example, 40 matches make 5 rows.
        int rows = (list.size() + COLUMNS - 1) / COLUMNS;
        data.set(TOTAL_ROWS, Math.min(Short.MAX_VALUE, rows));
        // Re-clamped because a narrower filter can shrink the list; a stored row of 6 with 5 rows
        // drops to maxRow 1.
        data.set(ROW, Math.clamp(row(), 0, maxRow()));

        for (int i = 0; i < VIRTUAL_SLOTS; i++) {
            // Indices past the end of the list clear the slot and write a count of 0.
            int index = row() * COLUMNS + i;
            view.setItem(i, index < list.size() ? list.get(index).getKey() : ItemStack.EMPTY);
            long total = index < list.size() ? list.get(index).getValue() : 0;
            if (index < list.size() && favourites.contains(list.get(index).getKey().getItem())) {
                marks[i / 16] |= 1 << i % 16;
            }
            for (int part = 0; part < 4; part++) {
                // Splits the total into four unsigned 16-bit parts, low first, the inverse of
                // count(int).
                data.set(COUNTS + i * 4 + part, (int) ((total >>> (part * 16)) & 0xffffL));
            }
        }
        for (int k = 0; k < 3; k++) {
            data.set(FAVOURITES + k, marks[k]);
        }
    }

    /** Whether the visible virtual slot shows a pinned item. */
    public boolean favourite(int slot) {
        // Reads back the bit refreshView set in marks, using the same word and bit layout.
        return (data.get(FAVOURITES + slot / 16) & (1 << slot % 16)) != 0;
    }

    /**
     * An extension that is its own main reports ROLE_MAIN_MISSING. Other extensions report
     * ROLE_EXTENSION or ROLE_DISCONNECTED depending on RouterNetwork.connected. A non-extension
     * reports ROLE_MAIN only when it has extensions.
     */
    private static int role(RouterBlockEntity router) {
        RouterBlockEntity main = router.main();
        if (router.isExtension()) {
            return main == router ? NetworkInfoPayload.ROLE_MAIN_MISSING
                : RouterNetwork.connected(router) ? NetworkInfoPayload.ROLE_EXTENSION : NetworkInfoPayload.ROLE_DISCONNECTED;
        }
        return router.extensions().isEmpty() ? NetworkInfoPayload.ROLE_ALONE : NetworkInfoPayload.ROLE_MAIN;
    }

    /**
     * Lists every Router of RouterNetwork.network(router) with its offset from this one and its
     * status. Antennas and inventories are counted only for members reachable through
     * RouterNetwork.members. Registered extensions not found are added as unloaded, and the member
     * list and the joinable list are capped at 64 and 32.
     */
    private NetworkInfoPayload.Info info() {
        RouterBlockEntity main = router.main();
        List<RouterBlockEntity> active = RouterNetwork.members(router);
        BlockPos here = router.getBlockPos();

        List<NetworkInfoPayload.Member> members = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        int antennas = 0;
        int bestTier = 0;
        int bestRange = 0;
        int inventories = 0;
        for (RouterBlockEntity member : RouterNetwork.network(router)) {
            listed.add(member.identity());
            BlockPos at = member.getBlockPos();
            boolean live = active.contains(member);
            // This Router is STATUS_HERE, reachable members are connected, and the rest are listed
            // as having no route.
            int status = member == router ? NetworkInfoPayload.STATUS_HERE
                : live ? NetworkInfoPayload.STATUS_CONNECTED : NetworkInfoPayload.STATUS_NO_ROUTE;
            members.add(
                new NetworkInfoPayload.Member(
                    member.address(),
                    at.getX() - here.getX(),
                    at.getY() - here.getY(),
                    at.getZ() - here.getZ(),
                    member.getLevel() != router.getLevel(),
                    status,
                    member == main,
                    member.inventories,
                    router == main && main.extensions().containsKey(member.identity())
                )
            );
            // Unreachable members stay in the list but add nothing to the inventory and antenna
            // totals.
            if (!live) {
                continue;
            }
            inventories += member.inventories;
            for (AntennaBlockEntity antenna : member.antennas()) {
                if (antenna.isRemoved()) {
                    continue;
                }
                antennas++;
                // bestTier keeps the highest tier ordinal. Satellite antennas are left out of
                // bestRange.
                bestTier = Math.max(bestTier, antenna.tier().ordinal());
                if (antenna.tier() != Signal.SATELLITE) {
                    bestRange = Math.max(bestRange, (int) antenna.range());
                }
            }
        }
        // listed holds the identities already added, so only extensions with no loaded Router are
        // added, with their number as the address and zero offsets.
        main.extensions().forEach((id, number) -> {
            if (!listed.contains(id)) {
                members.add(new NetworkInfoPayload.Member(number, 0, 0, 0, false, NetworkInfoPayload.STATUS_UNLOADED, false, 0,
                        router == main));
            }
        });
        // An extension whose main is itself gets its uplink inserted first, marked as the main and
        // unloaded.
        if (router.isExtension() && main == router) {
            members.add(0, new NetworkInfoPayload.Member(router.uplink(), 0, 0, 0, false, NetworkInfoPayload.STATUS_UNLOADED,
                    true, 0, false));
        }

        /* Networks this Router could join, sorted by distance (-1 for another level). */
        List<NetworkInfoPayload.Nearby> joinable = new ArrayList<>();
        for (RouterBlockEntity other : RouterNetwork.joinable(router)) {
            // The distance is truncated to whole blocks. Another level gives -1, which the
            // ascending sort puts first.
            int distance =
                other.getLevel() == router.getLevel()
                    ? (int) Math.sqrt(other.getBlockPos().distSqr(here))
                    : -1;
            joinable.add(
                new NetworkInfoPayload.Nearby(
                    other.getNetworkName(),
                    other.address(),
                    other.secured(),
                    RouterNetwork.network(other).size(),
                    distance
                )
            );
        }
        joinable.sort(Comparator.comparingInt(NetworkInfoPayload.Nearby::distance));

        return new NetworkInfoPayload.Info(
            main.getNetworkName(),
            main.address(),
            router.address(),
            role(router),
            main.secured(),
            inventories,
            antennas,
            Config.WIFI.get(),
            bestTier,
            bestRange,
            members.size() > 64
                ? members.subList(0, 64)
                : members,
            joinable.size() > 32
                ? joinable.subList(0, 32)
                : joinable
        );
    }

    @Override
    public void broadcastChanges() {
        // Every 10th call rebuilds the view; on the terminal it also recomputes the result, since
        // the signal may have changed.
        if (router != null && ++refresh % 10 == 0) {
            refreshView();
            if (tab == TAB_TERMINAL) {
                slotsChanged(grid);
            }
        }
        /* Once a second, when the client has the channel, send the network info. */
        if (
            router != null &&
            owner instanceof ServerPlayer player &&
            refresh % 20 == 1 &&
            player.connection != null &&
            player.connection.hasChannel(NetworkInfoPayload.TYPE)
        ) {
            refreshView();
            PacketDistributor.sendToPlayer(player, new NetworkInfoPayload(containerId, info()));
            /* Stock and ghosts are only needed on the terminal tab. */
            if (tab == TAB_TERMINAL) {
                sendStock(player);
                if (!pattern.isEmpty()) {
                    sendGhosts(player);
                }
            }
        }
        // super then sends whatever data slots and item slots changed.
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always reports valid; the server makes the decision and closes the menu.
        if (player.level().isClientSide()) {
            return true;
        }
        /* The phone is a key: let it go and nothing below matters. */
        if (remote && PhoneItem.held(player).isEmpty()) {
            return false;
        }
        if (router == null) {
            return remote; // only an unpaired phone's pairing tab gets here
        }
        // The block entity must still be loaded and still be the one stored at its position.
        if (
            router.isRemoved() ||
            router.getLevel() == null ||
            !router.getLevel().isLoaded(router.getBlockPos()) ||
            router.getLevel().getBlockEntity(router.getBlockPos()) != router
        ) {
            return false;
        }
        if (remote) {
            // The phone in either hand must be paired to this Router, and the player's signal to
            // it must not be NONE.
            return (
                (PhoneItem.paired(player.getMainHandItem(), router) ||
                    PhoneItem.paired(player.getOffhandItem(), router)) &&
                router.signal(player) != Signal.NONE
            );
        }
        BlockPos p = router.getBlockPos();
        // At the block the player must be on the same level and within 8 blocks of the block's
        // centre (64 squared).
        return (
            player.level() == router.getLevel() &&
            player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) <= 64
        );
    }

    /** A transfer handler for one player inventory slot. */
    private ItemStackResourceHandler inventorySlot(int index) {
        // Each call builds a handler that reads and writes the live inventory slot, so nothing is
        // cached between transfers.
        return new ItemStackResourceHandler() {
            @Override
            protected ItemStack getStack() {
                return owner.getInventory().getItem(index);
            }

            @Override
            protected void setStack(ItemStack stack) {
                owner.getInventory().setItem(index, stack);
            }
        };
    }

    /**
     * Writing through grid.setItem makes the crafting container notify this menu, recomputing the
     * result.
     */
    private ItemStackResourceHandler gridSlot(int index) {
        return new ItemStackResourceHandler() {
            @Override
            protected ItemStack getStack() {
                return grid.getItem(index);
            }

            @Override
            protected void setStack(ItemStack stack) {
                grid.setItem(index, stack);
            }
        };
    }

    /** Moves up to {@code amount} from one handler to another; returns how many moved, 0 if none. */
    private int transfer(ResourceHandler<ItemResource> from, ResourceHandler<ItemResource> to, ItemResource item, int amount) {
        // A nested probe transaction that is never committed measures how much the source can
        // give. That amount is inserted into the target, and exactly the inserted amount is
        // extracted in the root. If nothing is inserted, or the extraction falls short, it returns
        // 0 without committing. For example, with 40 available, 64 asked and room for 30: probe
        // 40, insert 30, extract 30, commit, return 30.
        if (!item.isEmpty() && amount > 0) {
            try (Transaction tx = Transaction.openRoot()) {
                int available;
                try (Transaction probe = Transaction.open(tx)) {
                    available = from.extract(item, amount, probe);
                }
                int inserted = to.insert(item, available, tx);
                if (inserted <= 0 || from.extract(item, inserted, tx) != inserted) {
                    return 0;
                }
                tx.commit();
                return inserted;
            }
        }
        return 0;
    }

    /** Refills spent ingredients from the network, one item each. */
    private void refill(ItemStack[] before) {
        // Skipped on the client, without a router, and without signal.
        if (!(owner.level() instanceof ServerLevel) || router == null || !liveSignal().connected()) {
            return;
        }
        var handler = router.getAggregatedHandler();
        for (int i = 0; i < before.length; i++) {
            // For example, a craft that uses the last plank in slot 3 leaves slot 3 empty, so one
            // plank is pulled back from the network.
            if (!before[i].isEmpty() && grid.getItem(i).isEmpty()) {
                transfer(handler, gridSlot(i), ItemResource.of(before[i]), 1);
            }
        }
    }

    /**
     * Each stack goes to the network first. What the network cannot take goes into the player's
     * inventory, and anything left over is dropped at the player.
     */
    private void clearGrid() {
        if (router == null || !liveSignal().connected()) {
            return;
        }
        var handler = router.getAggregatedHandler();
        for (int i = 0; i < grid.getContainerSize(); i++) {
            ItemStack stack = grid.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            transfer(gridSlot(i), handler, ItemResource.of(stack), stack.getCount());
            if (!grid.getItem(i).isEmpty()) {
                // removeItemNoUpdate skips the per-slot notification; the result is recomputed
                // once, after the loop.
                ItemStack left = grid.removeItemNoUpdate(i);
                if (!owner.getInventory().add(left)) {
                    owner.drop(left, false);
                }
            }
        }
        slotsChanged(grid);
    }

    /** A NoticePayload when the client has the channel, an action bar message otherwise. */
    private static void notice(ServerPlayer player, Component title, Component message) {
        if (player.connection != null && player.connection.hasChannel(NoticePayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, new NoticePayload(title, message));
        } else {
            player.displayClientMessage(message, true);
        }
    }

    /** Auto-crafts the wanted items from the network and the player's inventory. */
    private void craftMissing(List<List<Item>> wanted, ResourceHandler<ItemResource> handler) {
        // Needs a server player on a server level; otherwise nothing is planned or crafted.
        if (!(owner instanceof ServerPlayer player) || !(owner.level() instanceof ServerLevel level)) {
            return;
        }
        // The plan draws on the network and the player's inventory. Crafting uses inventory slots
        // as pockets, leaving out protected phones.
        var plan = AutoCraft.plan(level, handler, owner.getInventory(), wanted);
        List<ResourceHandler<ItemResource>> pockets = new ArrayList<>();
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            if (!protectedPhone(owner.getInventory().getItem(slot))) {
                pockets.add(inventorySlot(slot));
            }
        }
        // A success sound plays if anything was made. Otherwise, if the plan lacked ingredients,
        // the notice names only the first missing item.
        Map<Item, Integer> made = AutoCraft.run(plan, handler, pockets);
        if (!made.isEmpty()) {
            Sounds.success(player);
        } else if (!plan.missing().isEmpty()) {
            notice(
                player,
                Component.translatable("message.cyvolor.autocraft_title"),
                Component.translatable(
                    "message.cyvolor.autocraft_missing",
                    new ItemStack(plan.missing().get(0)).getHoverName()
                )
            );
        }
        // Sends the new stock at once instead of waiting for the next timed push.
        sendStock(player);
    }

    /**
     * Fills the grid from a recipe request: clears it back into the network, then takes each
     * slot's first available choice from the network or the player's inventory.
     */
    public void fillGrid(List<List<Integer>> slots, boolean stack) {
        // Only on the terminal tab, with a router and a connected signal.
        if (router == null || tab != TAB_TERMINAL || !liveSignal().connected()) {
            return;
        }
        // The network is rescanned before clearing, so the grid is emptied into the current set of
        // inventories.
        router.rescanLinked();
        clearGrid();
        var handler = router.getAggregatedHandler();
        /* Remembers the requested choices for ghosts and auto-crafting. */
        List<List<Item>> laid = new ArrayList<>();
        // Choices for slots past the ninth are ignored; unknown ids and air are dropped from each
        // slot's list.
        for (int i = 0; i < Math.min(slots.size(), grid.getContainerSize()); i++) {
            List<Item> choices = new ArrayList<>();
            for (int id : slots.get(i)) {
                Item item = BuiltInRegistries.ITEM.byId(id);
                if (item != null && item != Items.AIR) {
                    choices.add(item);
                }
            }
            laid.add(choices);
        }
        // The pattern is kept even if nothing can be moved, so the ghosts still show the recipe.
        pattern = laid;

        for (int i = 0; i < Math.min(slots.size(), grid.getContainerSize()); i++) {
            /* The first choice that moves anything fills the slot and stops the scan. */
            for (int id : slots.get(i)) {
                Item item = BuiltInRegistries.ITEM.byId(id);
                if (item == null || item == Items.AIR) {
                    continue;
                }
                ItemResource resource = ItemResource.of(item);
                // A stack request asks for the item's default maximum stack size; otherwise one
                // item.
                int want = stack ? item.getDefaultMaxStackSize() : 1;
                int moved = transfer(handler, gridSlot(i), resource, want);
                // The inventory tops up whatever the network could not supply, until want is
                // reached.
                for (int slot = 0; slot < Inventory.INVENTORY_SIZE && moved < want; slot++) {
                    if (!protectedPhone(owner.getInventory().getItem(slot))) {
                        moved +=
                            transfer(inventorySlot(slot), gridSlot(i), resource, want - moved);
                    }
                }
                // A partial fill still counts. With a want of 64, 10 in the network and 5 in the
                // inventory, the slot gets 15 and later choices are not tried.
                if (moved > 0) {
                    break;
                }
            }
        }
        // Recomputes the result, refreshes the page and sends ghosts reflecting the new grid.
        slotsChanged(grid);
        refreshView();
        if (owner instanceof ServerPlayer player) {
            sendGhosts(player);
        }
    }

    /** While opened through a phone, phones stay where they are. */
    private boolean protectedPhone(ItemStack stack) {
        // Only when opened remotely; then any phone item counts, paired or not.
        return remote && stack.is(ModItems.PHONE.get());
    }

    @Override
    public void clicked(int index, int button, ClickType type, Player player) {
        // The client does nothing for view slots and lets super predict every other click.
        if (player.level().isClientSide()) {
            if (index >= NETWORK_START && index < PLAYER_START) {
                return; // view slots are handled on the server
            }
            super.clicked(index, button, type, player);
            return;
        }

        // Validity is checked again after the rescan, since rescanning can change the signal a
        // remote menu depends on.
        if (!stillValid(player)) {
            return;
        }
        if (router != null) {
            /* The network may have changed while the menu was open. */
            router.rescanLinked();
            // Refreshed at once so the result-slot checks below see the current signal.
            data.set(SIGNAL, liveSignal().ordinal());
            if (!stillValid(player)) {
                return;
            }
        }
        if (index >= NETWORK_START && index < PLAYER_START) {
            // Only left and right pickup or quick-move clicks act on view slots.
            if (
                router == null ||
                (type != ClickType.PICKUP && type != ClickType.QUICK_MOVE) ||
                button < 0 ||
                button > 1
            ) {
                return;
            }
            var handler = router.getAggregatedHandler();
            // With something on the cursor, a pickup deposits the whole stack on left click or one
            // item on right click. A protected phone stays on the cursor.
            if (!getCarried().isEmpty() && type == ClickType.PICKUP) {
                if (!protectedPhone(getCarried())) {
                    transfer(cursor(), handler, ItemResource.of(getCarried()), button == 1 ? 1 : getCarried().getCount());
                }
            } else {
                // Menu indices 10 to 45 map to view indices 0 to 35.
                ItemStack shown = view.getItem(index - NETWORK_START);
                if (shown.isEmpty()) {
                    return;
                }
                // Left click asks for a full maximum stack of the shown item, right click for one.
                int amount = button == 1 ? 1 : shown.getMaxStackSize();
                if (type == ClickType.QUICK_MOVE) {
                    int moved = 0;
                    // A quick move fills inventory slots 0 to 35 in order until the amount is
                    // reached.
                    for (int i = 0; i < Inventory.INVENTORY_SIZE && moved < amount; i++) {
                        moved += transfer(handler, inventorySlot(i), ItemResource.of(shown), amount - moved);
                    }
                } else {
                    // Moves onto the cursor; if the cursor cannot take the item the transfer moves
                    // 0.
                    transfer(handler, cursor(), ItemResource.of(shown), amount);
                }
            }
            // The view and data are pushed at once instead of waiting for the next periodic
            // refresh.
            refreshView();
            broadcastChanges();
            return;
        }

        /* Protected phones can't be clicked or swapped. */
        if (index >= 0 && index < slots.size() && protectedPhone(slots.get(index).getItem())) {
            return;
        }
        if (
            type == ClickType.SWAP &&
            ((button >= 0 && button < 9 && protectedPhone(player.getInventory().getItem(button))) ||
                (button == Inventory.SLOT_OFFHAND && protectedPhone(player.getOffhandItem())))
        ) {
            return;
        }

        /* No taking the crafting result without signal. */
        if (index == 0 && !signal().connected()) {
            return;
        }
        super.clicked(index, button, type, player);
        // After a normal click the view is rebuilt, since the click may have changed what the
        // network holds.
        if (router != null) {
            refreshView();
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Anything the server cannot act on returns empty, which ends the quick-move.
        if (player.level().isClientSide() || router == null || !stillValid(player) || index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty() || protectedPhone(stack)) {
            return ItemStack.EMPTY;
        }
        ItemStack copy = stack.copy();

        // A shift-click in the player's inventory sends the whole stack to the network. It returns
        // empty so the caller does not repeat the move.
        if (index >= PLAYER_START) {
            transfer(
                inventorySlot(slot.getContainerSlot()),
                router.getAggregatedHandler(),
                ItemResource.of(stack),
                stack.getCount()
            );
            refreshView();
            return ItemStack.EMPTY;
        }

        // View slots take no quick moves; only the result and grid slots continue.
        if (index >= NETWORK_START) {
            return ItemStack.EMPTY;
        }
        if (index == 0 && !liveSignal().connected()) {
            return ItemStack.EMPTY;
        }
        // Result and grid items go to the player slots, menu indices 46 to 81.
        if (!moveItemStackTo(stack, PLAYER_START, slots.size(), false)) {
            return ItemStack.EMPTY;
        }
        // Lets the result slot account for the crafted amount, based on the difference from the
        // copy.
        if (index == 0) {
            slot.onQuickCraft(stack, copy);
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Nothing moved, so nothing more is done.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        // For the result this consumes ingredients and triggers refill.
        slot.onTake(player, stack);
        if (index == 0) {
            // What the inventory had no room for is dropped, not lost when the result is recomputed.
            player.drop(stack, false);
        }
        // Returning the copy tells the caller something moved, so it may quick-move again.
        return copy;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        /* The view slots are display-only, the result is not crafted by a gather, and a protected phone stays put. */
        return (
            slot.container != view && slot.container != result && !protectedPhone(slot.getItem())
                && super.canTakeItemForPickAll(stack, slot)
        );
    }

    @Override
    public void slotsChanged(Container container) {
        // The result is only computed on the server.
        if (!(owner.level() instanceof ServerLevel server)) {
            return;
        }
        CraftingInput input = grid.asCraftInput();
        Optional<RecipeHolder<CraftingRecipe>> recipe = server.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, server);
        ItemStack output = ItemStack.EMPTY;

        // The output is set only with a connected signal, a matching recipe that the result
        // container accepts for this player, and an enabled item. Every other case clears the
        // result slot.
        if (liveSignal().connected() && recipe.isPresent() && result.setRecipeUsed((ServerPlayer) owner, recipe.get())) {
            ItemStack assembled = recipe.get().value().assemble(input, server.registryAccess());
            if (assembled.isItemEnabled(server.enabledFeatures())) {
                output = assembled;
            }
        }
        result.setItem(0, output);
    }

    @Override
    public void removed(Player player) {
        // On the server the grid contents go back to the player and the result is emptied.
        super.removed(player);
        if (!player.level().isClientSide()) {
            /* What is left in the grid goes back to the player. */
            clearContainer(player, grid);
            result.clearContent();
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Validity is checked before and after the rescan, as in clicked.
        if (router == null || !stillValid(player)) {
            return false;
        }
        router.rescanLinked();
        if (!stillValid(player)) {
            return false;
        }
        // Covers ids -10 to -14. setTab still applies the connected and wired limits.
        if (id <= TAB_BUTTON && id >= TAB_BUTTON - TAB_HELP) {
            setTab(TAB_BUTTON - id);
            pushSoon();
            refreshView();
            return true;
        }
        // Clearing also forgets the pattern, so the ghost payload that follows is blank.
        if (id == CLEAR_GRID_BUTTON) {
            clearGrid();
            pattern = List.of();
            if (player instanceof ServerPlayer server) {
                sendGhosts(server);
            }
        } else if (id == CRAFT_MISSING_BUTTON) {
            craftMissingSlots();
        } else if (id == STORE_ALL_BUTTON) {
            storeAll();
        } else if (id >= ROW_BUTTON) {
            data.set(ROW, Math.clamp(id - ROW_BUTTON, 0, maxRow()));
        } else {
            // Ids -3 to -9 and any other unhandled id are rejected.
            return false;
        }
        refreshView();
        return true;
    }

    private void storeAll() {
        if (router == null || !liveSignal().connected()) {
            return;
        }
        var handler = router.getAggregatedHandler();
        // Only the main inventory slots 9 to 35 are stored. Phones are skipped even when the menu
        // was opened at the block.
        for (int slot = 9; slot < Inventory.INVENTORY_SIZE; slot++) { // hotbar stays put
            ItemStack stack = owner.getInventory().getItem(slot);
            if (!stack.isEmpty() && !protectedPhone(stack) && !stack.is(ModItems.PHONE.get())) {
                transfer(inventorySlot(slot), handler, ItemResource.of(stack), stack.getCount());
            }
        }
    }

    /**
     * The cursor handler reads and writes the carried stack live, like the slot handlers.
     */
    private ItemStackResourceHandler cursor() {
        return new ItemStackResourceHandler() {
            @Override
            protected ItemStack getStack() {
                return RouterMenu.this.getCarried();
            }

            @Override
            protected void setStack(ItemStack stack) {
                RouterMenu.this.setCarried(stack);
            }
        };
    }

    /** Opens the menu, sending its setup to the client. */
    public static void open(ServerPlayer player, RouterBlockEntity router, boolean remote, int tab) {
        /* A phone with nothing paired opens to its pairing page, listing the networks in reach. */
        List<Nearby> nearby = router == null ? scan(player) : List.of();
        player.openMenu(
            new SimpleMenuProvider(
                (id, inv, p) -> new RouterMenu(id, inv, router, remote, tab),
                router == null ? Component.translatable("container.cyvolor.pair") : router.getDisplayName()
            ),
            buf -> {
                /* Read back by the client-side constructor. */
                buf.writeBoolean(remote);
                buf.writeBoolean(router != null);
                buf.writeVarInt(tab);
                buf.writeVarInt(nearby.size());
                for (Nearby network : nearby) {
                    buf.writeUtf(network.name(), 32);
                    buf.writeVarInt(network.address());
                    buf.writeBoolean(network.secured());
                    buf.writeVarInt(network.signal().ordinal());
                    buf.writeVarInt(network.routers());
                }
                CompoundTag kept = kept(player);
                // The saved ordinal is normalised through Sort.from, as loadSort does on the
                // server.
                buf.writeVarInt(Sort.from(kept.getIntOr("cyvolor.sort", 0)).ordinal());
                buf.writeBoolean(kept.getBooleanOr("cyvolor.descending", false));
                buf.writeBoolean(router instanceof ServerBlockEntity);
            }
        );
    }

    /** Main Routers in reach of the player, strongest signal first, at most 32. */
    private static List<Nearby> scan(ServerPlayer player) {
        List<Nearby> found = new ArrayList<>();
        // Only mains to which the player's signal is connected are listed.
        for (RouterBlockEntity main : RouterNetwork.mains(player.level().getServer())) {
            Signal signal = main.signal(player);
            if (signal.connected()) {
                found.add(
                    new Nearby(
                        main.getNetworkName(),
                        main.address(),
                        main.secured(),
                        signal,
                        RouterNetwork.network(main).size()
                    )
                );
            }
        }
        // A higher signal ordinal sorts first; equal signals sort by name.
        found.sort(Comparator.comparing((Nearby n) -> n.signal().ordinal()).reversed().thenComparing(Nearby::name));
        // Lists longer than 32 are cut to their first 32 entries.
        return found.size() > 32 ? List.copyOf(found.subList(0, 32)) : found;
    }

    /** @param items item ids that also match the query; empty for a plain text search. */
    public void search(String query, List<Integer> items) {
        if (router == null) {
            return;
        }
        // The query is stripped and lowercased once here, so matches() compares against lowercase
        // text. The page is then reset to the top.
        search = query.strip().toLowerCase(Locale.ROOT);
        if (search.isEmpty() || items.isEmpty()) {
            searchItems = null;
        } else {
            searchItems = new HashSet<>();
            for (int id : items) {
                Item item = BuiltInRegistries.ITEM.byId(id);
                if (item != null) {
                    searchItems.add(item);
                }
            }
        }
        data.set(ROW, 0);
        refreshView();
    }

    /**
     * Dispatches on the action code, with the string and flag arguments meaning different things
     * per action. One cooldown covers all actions.
     */
    public void command(Player player, int action, String first, String second, int flags) {
        if (!(player instanceof ServerPlayer server) || !stillValid(player)) {
            return;
        }
        // A command is dropped while the game time is before nextCommand.
        long now = player.level().getGameTime();
        if (now < nextCommand) {
            return;
        }
        /* Commands that check a password cool down longer. */
        boolean password = action == 6 || action == 7;
        // The cooldown starts before the command is validated, so a rejected attempt also waits.
        // For example, a join at tick 100 blocks commands until tick 120.
        nextCommand = now + (password ? 20 : 2);
        // Action 3: first is the sort ordinal and second is "1" for descending. The choice is
        // saved on the player.
        if (action == 3 && router != null) {
            try {
                sortOrder = Sort.from(Integer.parseInt(first));
            } catch (NumberFormatException ignored) {
                return;
            }
            descending = "1".equals(second);
            saveSort();
            data.set(ROW, 0);
            refreshView();
        } else if (action == 12 && router != null) {
            Identifier key = Identifier.tryParse(first);
            Item item = key == null ? null : BuiltInRegistries.ITEM.getOptional(key).orElse(null);
            if (item == null) {
                return;
            }
            if (!favourites.remove(item)) {
                if (favourites.size() >= MAX_FAVOURITES) {
                    return;
                }
                favourites.add(item);
            }
            saveSort();
            refreshView();
        } else if (action == 1 && router != null) {
            save(server, first, second, (flags & 1) != 0);
        } else if (action == 5) {
            int target;
            try {
                target = Integer.parseInt(first);
            } catch (NumberFormatException ignored) {
                return;
            }
            if (target == TAB_PAIR && remote) {
                open(server, null, true, TAB_PAIR);
            } else if (router != null) {
                open(server, router, remote, target);
            }
        } else if (action == 8 && router != null && router.isExtension()) {
            String name = router.networkName();
            router.leave();
            server.displayClientMessage(Component.translatable("message.cyvolor.left", name), true);
            refreshView();
            pushSoon();
        } else if (action == 9 && router != null && router.main() == router) {
            int number;
            try {
                number = Integer.parseInt(first);
            } catch (NumberFormatException ignored) {
                return;
            }
            for (Map.Entry<String, Integer> entry : List.copyOf(router.extensions().entrySet())) {
                if (entry.getValue() == number) {
                    router.remove(entry.getKey());
                }
            }
            server.displayClientMessage(Component.translatable("message.cyvolor.removed", number), true);
        } else if (action == 6 && remote && router == null) {
            pair(server, first, second);
        } else if (action == 7 && router != null) {
            join(server, first, second);
        }
    }

    /** Renames the network and sets its password; names are 1 to 32 characters. */
    private void save(ServerPlayer player, String name, String password, boolean open) {
        // An extension's name and password belong to its main, so saving here is refused.
        if (router.isExtension()) {
            player.displayClientMessage(
                Component.translatable("message.cyvolor.managed_by_main", router.networkName()),
                true
            );
            return;
        }
        String ssid = name.strip();
        // The length is checked after stripping; for example, "  Home  " is saved as "Home".
        if (ssid.isEmpty() || ssid.length() > 32) {
            player.displayClientMessage(Component.translatable("message.cyvolor.bad_name"), true);
            return;
        }
        // A network that is not secured yet cannot be saved as closed without a password.
        if (!open && password.isEmpty() && !router.secured()) {
            player.displayClientMessage(Component.translatable("message.cyvolor.need_password"), true);
            return;
        }
        // configure's result only chooses between the revoked and plain saved messages.
        boolean revoked = router.configure(ssid, password, open);
        // A held phone is paired to this Router again after configuring it.
        if (remote && !PhoneItem.held(player).isEmpty()) {
            PhoneItem.pair(PhoneItem.held(player), router);
        }
        /* Warn when another network already uses the name. */
        RouterBlockEntity twin = null;
        // If several other mains share the name, the last one found supplies the address in the
        // warning.
        for (RouterBlockEntity other : RouterNetwork.mains(player.level().getServer())) {
            if (other != router && other.getNetworkName().equals(ssid)) {
                twin = other;
            }
        }
        // The duplicate warning wins over the revoked message, which wins over the plain one.
        String key = twin != null
            ? "message.cyvolor.saved_duplicate"
            : revoked ? "message.cyvolor.saved_revoked" : "message.cyvolor.saved";
        player.displayClientMessage(
            twin != null ? Component.translatable(key, ssid, twin.address()) : Component.translatable(key),
            true
        );
        refreshView();
        pushSoon();
    }

    private void pair(ServerPlayer player, String typed, String password) {
        int address;
        try {
            // A malformed address is ignored without any message.
            address = Integer.parseInt(typed.strip());
        } catch (NumberFormatException malformed) {
            return;
        }
        RouterBlockEntity main = null;
        // If several mains share the address, the last match is used.
        for (RouterBlockEntity candidate : RouterNetwork.mains(player.level().getServer())) {
            if (candidate.address() == address) {
                main = candidate;
            }
        }
        if (main != null) {
            // Rescanned before the signal check, so the range test uses the current network.
            main.rescanLinked();
        }
        String key;
        // An unknown address and a network out of reach give the same out-of-range message.
        if (main == null || main.signal(player) == Signal.NONE) {
            key = "message.cyvolor.out_of_range";
        } else if (!main.accepts(password)) {
            key = "message.cyvolor.wrong_password";
        } else {
            PhoneItem.pair(PhoneItem.held(player), main);
            player.displayClientMessage(
                Component.translatable("message.cyvolor.paired", main.getNetworkName()),
                true
            );
            Sounds.success(player);
            // On success the phone is paired and the menu reopens on the chosen main.
            PhoneItem.open(player, main);
            return;
        }
        player.displayClientMessage(Component.translatable(key), true);
        Sounds.failure(player);
    }

    /** Joins this Router to the network at the typed address. */
    private void join(ServerPlayer player, String typed, String password) {
        int address;
        try {
            address = Integer.parseInt(typed.strip());
        } catch (NumberFormatException malformed) {
            return;
        }
        // A null result means no network was found at that address, which is reported with the
        // address.
        RouterBlockEntity target = RouterNetwork.find(router, address);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.cyvolor.link_not_found", address), true);
            return;
        }
        String name = target.networkName();
        RouterBlockEntity.JoinResult result = router.join(target, password);
        // A successful join still reports no route when this Router cannot reach the network
        // afterwards.
        String key = switch (result) {
            case JOINED -> RouterNetwork.connected(router)
                ? "message.cyvolor.joined"
                : "message.cyvolor.no_route";
            case WRONG_PASSWORD -> "message.cyvolor.link_wrong_password";
            case SAME_NETWORK -> "message.cyvolor.same_network";
        };
        player.displayClientMessage(Component.translatable(key, name), true);
        if (result == RouterBlockEntity.JoinResult.JOINED) {
            Sounds.success(player);
        } else {
            Sounds.failure(player);
        }
        // Refreshes the summary and pushes network info on the next tick, whatever the result.
        refreshView();
        pushSoon();
    }
}
