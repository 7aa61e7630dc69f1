package com.cyvolor.mod.client;

import static com.cyvolor.mod.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.cyvolor.mod.TestWorld;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.item.PhoneItem;
import com.cyvolor.mod.menu.RouterMenu;
import com.cyvolor.mod.network.RouterNetwork;
import com.cyvolor.mod.network.SearchPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.LongStream;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

/** The router and filter screens driven by mouse and keys, read from what they draw (J23, J24). */
class ScreensTest {
    private static final BlockPos ORIGIN = new BlockPos(0, 0, 0), CHEST = new BlockPos(2, 0, 0);
    /**
     * JUnit builds a new instance for each test method by default, so every test starts in its own
     * world with its own host.
     */
    private final StandInHost host = StandInHost.start();
    private final MouseHandler mouse = host.client.mouseHandler;

    /**
     * The server player's menu only reflects a click after the payload is handled, so checks
     * through this come after a tick. menu() below reads the client screen's copy, which changes
     * as soon as the click lands.
     */
    private RouterMenu serverMenu() {
        return (RouterMenu) host.player.containerMenu;
    }

    /**
     * Throws ClassCastException if the current screen is not a RouterScreen.
     */
    private RouterMenu menu() {
        return ((RouterScreen) host.client.screen).getMenu();
    }

    /** A frame at the cursor (gui scale 2). */
    private GuiGraphics render() {
        // Halves the window-pixel cursor into gui units: a cursor at 300 px renders as gui x 150.
        GuiGraphics graphics = new GuiGraphics();
        host.client.screen.render(graphics, (int) mouse.xpos() / 2, (int) mouse.ypos() / 2, 0);
        return graphics;
    }

    /**
     * Each call renders a new frame, so the result follows the screen's current state.
     */
    private List<String> drawn() {
        return render().texts();
    }

    /**
     * True only when every given string is drawn as a whole entry, in any order; a string split
     * over two draws does not match.
     */
    private boolean shows(String... texts) {
        return drawn().containsAll(List.of(texts));
    }

    /** The router window is centred in the 427-wide gui. */
    private int left() {
        // For a 427-wide gui this is (427 - 195) / 2 = 116, the x every clickAt offset is added
        // to.
        return (host.client.screen.width - 195) / 2;
    }

    private void move(double x, double y) {
        // The inverse of render(): gui (50, 20) becomes window (100, 40).
        mouse.onMove(x * 2, y * 2);
    }

    /**
     * Press and release at one spot; button 0 is left, 1 right, 2 middle, and modifiers are GLFW
     * bit flags such as GLFW_MOD_ALT.
     */
    private void click(double x, double y, int button, int modifiers) {
        move(x, y);
        mouse.onButton(button, true, modifiers);
        mouse.onButton(button, false, modifiers);
        Util.advanceMillis(300); // the next click is no double click
    }

    /**
     * x is taken from the window's left edge and may be negative to reach the sidebar; y is
     * absolute in gui units.
     */
    private void clickAt(int x, int y) {
        click(left() + x, y, 0, 0);
    }

    /** The sidebar's network entry, then a sub-bar page (0 overview, 1 Wi-Fi, 2 links). */
    private void networkPage(int sub) {
        // Sub-bar tabs sit 61 apart from x 37: Wi-Fi at 98 and links at 159, the same spots
        // clicked directly further down.
        clickAt(-13, 47);
        clickAt(37 + sub * 61, 10);
    }

    private <T extends AbstractWidget> T widget(Class<T> type, String message) {
        // Takes the first child, in screen order, of the type whose message equals the text
        // exactly; orElseThrow fails the test with NoSuchElementException when none matches.
        return host.client.screen.children().stream().filter(type::isInstance).map(type::cast)
                .filter(w -> w.getMessage().getString().equals(message)).findFirst().orElseThrow();
    }

    private Button button(String message) {
        return widget(Button.class, message);
    }

    private void press(AbstractWidget widget) {
        // Clicks two gui units inside the widget's top-left corner.
        click(widget.getX() + 2, widget.getY() + 2, 0, 0);
    }

    private void type(String text) {
        // One CharacterEvent per character, with no modifiers.
        text.chars().forEach(c -> host.client.screen.charTyped(new CharacterEvent(c, 0)));
    }

    private void key(int key) {
        host.client.screen.keyPressed(new KeyEvent(key, 0, 0));
    }

    private RouterBlockEntity router(int x, int z) {
        // A router at ground level with no cables, used as a plain network member.
        return TestWorld.router(host, new BlockPos(x, 0, z), 0);
    }

    @Test
    void routerScreenWalksItsPages() {
        // The single cable at x 1 leaves the chest at x 2 touching it.
        RouterBlockEntity router = TestWorld.router(host, ORIGIN, 1);
        ChestBlockEntity chest = chest(host, CHEST);
        // 23 stacks of 64 plus 28 make 1500 logs, drawn as "1.5k", and 24 of 27 slots used gives
        // 89% full.
        for (int i = 0; i < 24; i++) chest.setItem(i, new ItemStack(Items.OAK_LOG, i < 23 ? 64 : 28));
        open(host, ORIGIN);
        tick(host, 20);
        assertTrue(shows(router.getNetworkName(), "1 inventory", "89% full", "1.5k"));

        networkPage(0);
        tick(host, 21);
        assertTrue(shows("Overview", "Wi-Fi", "Links", "Standalone router", "1 router · 1 inventory"));
        clickAt(159, 10);
        tick(host, 21);
        assertEquals(3, serverMenu().tab());
        assertTrue(drawn().contains("No other network in reach"));
        clickAt(-12, 73); // help, below the two tabs
        assertTrue(shows("Help", "Store", "Antennas"));
        // Only the client menu is read here, because no tick has passed since the click.
        clickAt(-13, 47); // the network entry goes back to the page last visited
        assertEquals(3, menu().tab());
        clickAt(-13, 19);
        tick(host, 2);
        assertEquals(0, serverMenu().tab());

        // A server block's wired screen has the terminal entry only, then help.
        place(host, ModItems.SERVER.get(), new BlockPos(0, 0, 1));
        open(host, new BlockPos(0, 0, 1));
        // The server block's menu is wired, so its network entry opens tab 4 rather than the
        // network pages.
        assertTrue(menu().wired());
        clickAt(-13, 47);
        assertEquals(4, menu().tab());
    }

    @Test
    void terminalTakesMouseAndKeys() {
        TestWorld.router(host, ORIGIN, 1);
        ChestBlockEntity chest = chest(host, CHEST, Items.OAK_LOG, Items.STONE, Items.COBBLESTONE, Items.COBBLESTONE);
        open(host, ORIGIN);
        tick(host, 20);

        // The search goes 4 ticks after the last keystroke; a right click clears it.
        clickAt(100, 8);
        type("c");
        host.client.tick();
        type("ob");
        // After "ob" three client ticks send nothing and the fourth sends one query, "cob"; the
        // lone "c" is never sent because typing "ob" restarted the count.
        for (int i = 0; i < 3; i++) host.client.tick();
        assertEquals(List.of(), searches());
        host.client.tick();
        assertEquals(List.of("cob"), searches());
        tick(host, 1);
        // Only cobblestone matches "cob", and the two cobblestone slots of the chest appear as one
        // entry in slot 10.
        assertTrue(menu().getSlot(10).getItem().is(Items.COBBLESTONE) && menu().getSlot(11).getItem().isEmpty());
        // A right click (button 1) on the search field sends an empty query.
        click(left() + 100, 8, 1, 0);
        tick(host, 5);
        assertEquals(List.of("cob", ""), searches());
        assertFalse(menu().getSlot(12).getItem().isEmpty());

        // Sort: a left click cycles to the next order, a right click reverses it.
        clickAt(120, 100);
        tick(host, 2);
        click(left() + 120, 100, 1, 0);
        tick(host, 2);
        assertTrue(menu().descending() && shows("Count ↓"));
        assertEquals(Items.COBBLESTONE, menu().getSlot(12).getItem().getItem());

        // A middle click pins the hovered item first; Alt and a left click unpins it.
        click(left() + 52, 29, 2, 0);
        tick(host, 2);
        assertTrue(menu().getSlot(10).getItem().is(Items.COBBLESTONE) && menu().favourite(0));
        click(left() + 16, 29, 0, GLFW_MOD_ALT);
        tick(host, 2);
        assertFalse(menu().favourite(0));

        // Store all: the main inventory, not the hotbar.
        host.player.getInventory().setItem(9, new ItemStack(Items.SUGAR, 5));
        host.player.getInventory().setItem(0, new ItemStack(Items.SUGAR, 3));
        clickAt(72, 151);
        // The 5 sugar go to chest slot 4, the first slot after the four items placed there.
        assertTrue(host.player.getInventory().getItem(9).isEmpty() && chest.getItem(4).getCount() == 5);
        assertEquals(3, host.player.getInventory().getItem(0).getCount());

        // The bench buttons follow the ghosts: planks the log can make...
        List<Item> plank = List.of(Items.OAK_PLANKS);
        // One list of choices per grid slot; the empty list in the third place leaves that slot
        // without a ghost.
        fill(host, List.of(plank, plank, List.of(), plank, plank));
        tick(host, 1);
        TinyButton clear = widget(TinyButton.class, "Clear the grid");
        TinyButton craft = widget(TinyButton.class, "Craft the missing items");
        assertTrue(clear.visible && craft.visible && craft.active);
        // ... but the log is gone before the click: the notice shows as a toast.
        chest.setItem(0, ItemStack.EMPTY);
        press(craft);
        SystemToast toast = host.client.getToastManager().toasts().getFirst();
        // The first 8 characters of the message are compared, so only its "Missing " prefix is
        // checked.
        assertEquals("Cannot craft: Missing ", toast.getTitle().getString() + ": " + toast.getMessage().getString().substring(0, 8));
        tick(host, 21);
        // After the refresh the craft button stays visible but inactive, as the log is no longer
        // stored.
        assertTrue(craft.visible && !craft.active);
        press(clear);
        tick(host, 1);
        assertFalse(clear.visible || craft.visible);
    }

    private List<String> searches() {
        return ClientPacketDistributor.sent().stream().filter(p -> p instanceof SearchPayload)
                .map(p -> ((SearchPayload) p).query()).toList();
    }

    @Test
    void networkPageShowsMembersAndRemovesOnASecondClick() {
        RouterBlockEntity main = router(0, 0);
        RouterBlockEntity far = router(0, 100);
        far.join(main, "");
        RouterBlockEntity removed = null;
        // Routers at (3, 4), (-5, 0), (0, -5) and (4, -3) are 5 blocks away, seen as SE, W, N and
        // NE with +z as south. (1, 1) is about 1.4 blocks away, under two, so "nearby", and it is
        // the one left in removed.
        for (int[] at : new int[][] {{3, 4}, {-5, 0}, {0, -5}, {4, -3}, {1, 1}}) {
            removed = router(at[0], at[1]);
            removed.join(main, "");
        }
        open(host, ORIGIN);
        networkPage(0);
        tick(host, 21);
        // Each member's distance and compass point; "nearby" under two blocks.
        assertTrue(shows("5 m SE", "100 m S", "5 m W", "5 m N", "5 m NE", "nearby",
                "main, this router", "Main router, 6 extensions"));
        // Member rows start at y 100 and are 14 apart, ordered as RouterNetwork.network lists
        // them.
        move(left() + 60, 100 + RouterNetwork.network(main).indexOf(far) * 14);
        assertTrue(render().tooltip().contains("No route"));

        int row = 100 + RouterNetwork.network(main).indexOf(removed) * 14;
        clickAt(180, row); // the cross asks first, for three seconds
        assertTrue(drawn().contains("Click again to remove"));
        Util.advanceMillis(3_000);
        assertFalse(drawn().contains("Click again to remove"));
        // Once the confirmation has lapsed, clicking the row removes nothing.
        clickAt(60, row);
        tick(host, 2);
        assertTrue(main.extensions().containsKey(removed.identity()));
        clickAt(180, row);
        // Within the window (each click only adds 300 ms) the row click removes the member from
        // main and ends its extension state.
        clickAt(60, row);
        assertFalse(main.extensions().containsKey(removed.identity()) || removed.isExtension());
    }

    @Test
    void wifiAndLinksPagesSaveJoinAndLeave() {
        RouterBlockEntity main = router(0, 0);
        router(4, 0).join(main, "");
        RouterBlockEntity other = router(0, 10);
        other.configure("Net B", "pw");
        open(host, ORIGIN);
        networkPage(1);
        tick(host, 2);
        Button security = button("Open");
        Button save = button("Save");
        EditBox name = widget(EditBox.class, "Network name");
        EditBox password = widget(EditBox.class, "Password");
        // A fresh router is open: Save works and the password field cannot be edited.
        assertTrue(save.active && !password.isEditable());
        // Saving needs a name, and a password once secured.
        press(name);
        key(GLFW_KEY_END);
        // End then twenty backspaces empty the name field, which disables Save.
        for (int i = 0; i < 20; i++) key(GLFW_KEY_BACKSPACE);
        assertFalse(save.active);
        type("Home");
        press(security);
        assertEquals("Password", security.getMessage().getString());
        assertFalse(save.active);
        press(password);
        type("pw1");
        List<String> page = drawn();
        // The password is drawn masked, one bullet per typed character.
        assertTrue(page.contains("•••") && !page.contains("pw1"));
        press(save);
        assertEquals("Home", main.getNetworkName());
        assertTrue(main.accepts("pw1") && !main.accepts(""));

        // Links: the one network in reach is chosen; a second click joins, a main confirming first.
        clickAt(159, 10);
        tick(host, 21);
        Button join = button("Join Net B");
        // Join stays inactive until the secured network's password is typed.
        assertFalse(join.active);
        clickAt(60, 58); // its row; a secured network focuses the password
        type("pw");
        assertTrue(join.active);
        clickAt(60, 58);
        // main has one extension, the router at (4, 0), so the confirmation counts one extension
        // coming along.
        assertEquals("Click again: 1 extensions come along", join.getMessage().getString());
        assertFalse(main.isExtension());
        // Enter confirms the join, and main's uplink becomes the other router's address.
        key(GLFW_KEY_ENTER);
        assertEquals(other.address(), main.uplink());

        // An extension's Wi-Fi belongs to its main: only Leave is left.
        clickAt(98, 10);
        tick(host, 21);
        Button leave = button("Leave");
        assertTrue(leave.visible && !button("Save").visible);
        assertTrue(String.join(" ", drawn()).contains("Managed by Net B (#" + other.address() + ")"));
        press(leave);
        assertFalse(main.isExtension());
    }

    @Test
    void pairingPageRefreshesAndPairs() {
        router(0, 0).configure("Open Net", "");
        RouterBlockEntity secret = router(6, 0);
        secret.configure("Secret", "pw");
        tick(host, 20);
        ItemStack phone = new ItemStack(ModItems.PHONE.get());
        hold(host, phone);
        host.player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(6, menu().tab());
        assertTrue(shows("Open Net", "Secret", "#" + secret.address()));

        // The server reopens the page, which centres the cursor; the screen puts it back.
        Button refresh = button("Refresh");
        // The server reopens the page on Refresh, which recentres the cursor at half the window
        // width.
        press(refresh);
        assertEquals(host.client.getWindow().getWidth() / 2.0, mouse.xpos());
        drawn();
        // After one render the screen puts the cursor back on the button: (x + 2) gui units,
        // doubled to pixels.
        assertEquals((refresh.getX() + 2) * 2.0, mouse.xpos());

        // The pairing window is 176 wide, centred like the router's; the y sum is 87.
        click((host.client.screen.width - 176) / 2 + 60, 48 + 18 + 14 + 7, 0, 0); // the second row
        assertFalse(button("Pair").active);
        type("pw");
        key(GLFW_KEY_ENTER);
        // Enter with the password typed pairs the phone and returns to the remote router's tab 0.
        assertTrue(PhoneItem.paired(phone, secret));
        assertTrue(menu().remote && menu().tab() == 0);
    }

    @Test
    void countsAreDrawnShort() {
        // 1999 gives "1.9k", so digits are cut rather than rounded, and 5·10^18 gives "5000T", so
        // T is the largest unit used.
        assertEquals(List.of("999", "1k", "1.5k", "1.9k", "12k", "1M", "5000T"),
                LongStream.of(999, 1000, 1500, 1999, 12_345, 1_000_000, 5_000_000_000_000_000L)
                        .mapToObj(RouterScreen::compact).toList());
    }

    @Test
    void listsScrollWithinTheirBounds() {
        RouterBlockEntity main = TestWorld.router(host, ORIGIN, 1);
        List<Item> items = new ArrayList<>();
        BuiltInRegistries.ITEM.forEach(items::add);
        // Air is dropped so every listed item can be placed as a stack.
        items.remove(Items.AIR);
        chest(host, CHEST, items.subList(0, 27).toArray(ItemLike[]::new));
        chest(host, new BlockPos(1, 0, 1), items.subList(27, items.size()).toArray(ItemLike[]::new));
        // Eight joined routers give main nine members for the network page below.
        for (int i = 0; i < 8; i++) router(i * 2, 8).join(main, "");
        open(host, ORIGIN);
        tick(host, 20);
        assertEquals(2, menu().maxRow());

        // The wheel over the items moves one row at a time, never past the last.
        move(left() + 50, 50);
        for (int i = 0; i < 4; i++) {
            // A negative vertical scroll moves down; four steps still stop at row 2, the maxRow.
            mouse.onScroll(0, -1);
            tick(host, 1);
        }
        assertEquals(2, serverMenu().row());
        // The scroller dragged from the top of its track to the middle.
        move(left() + 180, 21);
        // Pressing at the top of the scroller track sets row 0; releasing at y 56 leaves row 1.
        mouse.onButton(0, true, 0);
        tick(host, 1);
        assertEquals(0, serverMenu().row());
        move(left() + 180, 56);
        mouse.onButton(0, false, 0);
        tick(host, 1);
        assertEquals(1, serverMenu().row());

        // Nine members in seven rows scroll from 0 to 2.
        networkPage(0);
        tick(host, 21);
        List<RouterBlockEntity> members = RouterNetwork.network(main);
        for (int i = 0; i < 4; i++) mouse.onScroll(0, -1);
        List<String> rows = drawn();
        // With nine members and seven rows the list scrolls at most 2, showing members 2 to 8;
        // scrolling back up shows member 0 again.
        assertTrue(rows.contains("#" + members.get(2).address()) && rows.contains("#" + members.get(8).address()));
        for (int i = 0; i < 4; i++) mouse.onScroll(0, 1);
        assertTrue(drawn().contains("#" + members.get(0).address()));
    }

    @Test
    void filterScreenShowsTheButtonsOfItsKind() {
        ItemLike[] kinds = {ModItems.FILTER_CABLE.get(), ModItems.IMPORT_CABLE.get(), ModItems.EXPORT_CABLE.get()};
        String[][] about = {{"Priority"}, {"Pulls the listed items", "into the network."},
            {"Pushes the listed items to", "the plugged inventory."}};
        String[] hint = {"Empty: stores every item", "Empty: pulls every item", "Put items here to export"};
        for (int kind = 0; kind < 3; kind++) {
            // Each cable sits at an even x with a stone chest east of it; the filter cable of kind
            // 0 takes the router's old spot, ORIGIN.
            chest(host, new BlockPos(kind * 2 + 1, 0, 0), Items.STONE);
            place(host, kinds[kind], new BlockPos(kind * 2, 0, 0));
            open(host, new BlockPos(kind * 2, 0, 0));
            Button mode = button("Allow listed");
            assertTrue(shows(about[kind]) && shows(hint[kind])); // each description whole, to its last word
            // Only the filter cable (kind 0) shows the priority "+" button.
            assertEquals(kind == 0, button("+").visible);
            assertEquals(kind != 2, mode.active); // an export cable's mode is fixed
            assertEquals(kind == 2, mode.getTooltip().message().getString().startsWith("Pushes"));
        }
        // A filter's priority rises, its mode flips, and a copy fills the grid: no hint.
        open(host, ORIGIN);
        press(button("+"));
        press(button("Allow listed"));
        press(button("Copy"));
        tick(host, 1);
        List<String> text = drawn();
        assertTrue(text.containsAll(List.of("1", "Deny listed")) && !text.contains(hint[0]));
    }
}
