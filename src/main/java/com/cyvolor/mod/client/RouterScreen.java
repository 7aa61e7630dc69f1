/*
 * Draws and drives the client side of a router's container menu, one page at a time: an item
 * terminal with a crafting bench, a network overview, Wi-Fi settings, a links page, a pairing list
 * and help. menu.tab() picks the page. init builds its widgets, renderBg draws its background and
 * lists in screen coordinates, and renderLabels draws its text relative to the window. Static
 * receive methods apply server payloads only when they match the open container. User actions go
 * back as menu button clicks or as TerminalPayload and SearchPayload messages, and requests that
 * make the server reopen the screen first store the cursor in static fields.
 */
package com.cyvolor.mod.client;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.menu.RouterMenu;
import com.cyvolor.mod.network.GhostPayload;
import com.cyvolor.mod.network.NetworkInfoPayload;
import com.cyvolor.mod.network.NoticePayload;
import com.cyvolor.mod.network.SearchPayload;
import com.cyvolor.mod.network.Signal;
import com.cyvolor.mod.network.Sort;
import com.cyvolor.mod.network.StockPayload;
import com.cyvolor.mod.network.TerminalPayload;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class RouterScreen extends AbstractContainerScreen<RouterMenu> {
    /**
     * Builds a texture id under this mod's namespace in textures/gui, so gui("terminal") points at
     * textures/gui/terminal.png.
     */
    private static Identifier gui(String name) {
        return Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "textures/gui/" + name + ".png");
    }

    /**
     * Window backgrounds, one of which renderBg picks for each page.
     */
    private static final Identifier TERMINAL = gui("terminal");
    private static final Identifier PAIRING = gui("pairing");
    private static final Identifier NETWORK = gui("network");
    private static final Identifier PLAIN = gui("plain");
    private static final Identifier LINKS = gui("links");
    private static final Identifier TABS = gui("tabs");
    /**
     * Sprites from the default namespace, drawn by blitSprite for the terminal's scroller. The
     * disabled one is used while there is nothing to scroll.
     */
    private static final Identifier SCROLLER = Identifier.withDefaultNamespace("container/creative_inventory/scroller");
    private static final Identifier SCROLLER_DISABLED = Identifier
        .withDefaultNamespace("container/creative_inventory/scroller_disabled");

    /**
     * Colours are ARGB with a full alpha byte. TEXT, MUTED, GOOD and BAD are for text on the light
     * panel.
     */
    private static final int TEXT = 0xFF404040;
    private static final int MUTED = 0xFF6C6C6C;
    private static final int GOOD = 0xFF2E7D32;
    private static final int BAD = 0xFFB3261E;
    private static final int WELL_TEXT = 0xFFE0E0E0;
    /**
     * WELL_TEXT and the SCREEN_ colours are used inside the dark list wells. drawCentredLines
     * gives the light ones a shadow there.
     */
    private static final int SCREEN_TEXT = 0xFFE4ECEF;
    private static final int SCREEN_MUTED = 0xFF8EA2AC;
    private static final int SCREEN_GOOD = 0xFF5FD38A;
    private static final int SCREEN_BAD = 0xFFF0806C;
    private static final int SCREEN_IDLE = 0xFF6E7C84;
    private static final int SCREEN_HERE = 0xFF8FD3FF;
    /**
     * SELECTED fills a chosen list row and the current sub-bar page. HOVER is a translucent white
     * wash over the row under the cursor.
     */
    private static final int SELECTED = 0xFF2D5866;
    private static final int HOVER = 0x30FFFFFF;

    /** The whole window. Everything is laid out against it. */
    private static final int WIDTH = 195;

    private static final int HEIGHT = 240;
    /** The width available to text. */
    private static final int CONTENT = WIDTH - 14;
    /** The scrolling item list. */
    private static final int WELL_X = 7;

    /**
     * The well spans x 7 to 169 and y 20 to 92 in window coordinates. The wheel scrolls the
     * terminal only over it or over the track.
     */
    private static final int WELL_Y = 20;
    private static final int WELL_W = 162;
    private static final int WELL_H = 72;
    /** The scroller rides a track just outside the list. */
    private static final int TRACK_X = WELL_X + WELL_W + 5;

    /**
     * TRACK_X works out to 174, leaving a five-pixel gap after the well's right edge.
     */
    private static final int TRACK_Y = WELL_Y;
    private static final int TRACK_H = WELL_H;
    /**
     * The scroller sprite's size. The travel left for it on the track is TRACK_H - 2 - SCROLLER_H,
     * which is 55 pixels.
     */
    private static final int SCROLLER_W = 12;

    private static final int SCROLLER_H = 15;
    /** Left edge of the status column. */
    private static final int INFO_X = 114;

    /**
     * Height of one list row, shared by every list and by rowAt and drawListMarker.
     */
    private static final int ROW = 14;
    /** {x, y, width, rows} of each list, relative to the window. */
    private static final int[] PAIR_LIST = {WELL_X, 17, WELL_W, WELL_H / ROW};

    /**
     * Only the pairing list is sized from the well: WELL_H / ROW is 72 / 14, so it shows five
     * rows. The member list shows seven rows, 98 pixels from y 92. The join list shows five rows
     * from y 50.
     */
    private static final int[] MEMBER_LIST = {WELL_X, 92, CONTENT, 7};
    private static final int[] JOIN_LIST = {WELL_X, 50, CONTENT, 5};

    /** Where the cursor is put back after the screen is reopened by the server,
     *  valid until {@link #savedMouseUntil}.
     */
    private static double savedMouseX;

    /**
     * All three are static, so they outlive this screen instance and reach the instance that opens
     * next.
     */
    private static double savedMouseY;
    private static long savedMouseUntil;

    /**
     * Network details from the last matching NetworkInfoPayload, EMPTY until then. infoReceived
     * tells the two apart for the loading text, networkName and the tooltips.
     */
    private NetworkInfoPayload.Info info = NetworkInfoPayload.Info.EMPTY;
    private boolean infoReceived;

    // Terminal.
    private EditBox search;

    /**
     * Terminal widgets are created by init each time the terminal page is built and stay null
     * until then.
     */
    private Button sortType;
    private TinyButton clearGrid;
    private TinyButton craftMissing;
    /**
     * pendingSearch keeps the typed query across widget rebuilds. searchDelay counts ticks until
     * it is sent, with 0 meaning nothing is pending.
     */
    private String pendingSearch = "";
    private int searchDelay;

    /** Where scrolling sent us, kept until the server confirms: a few ticks of
     *  lag would otherwise make the wheel needlessly choppy.
     */
    private int targetRow = -1;

    /**
     * Ticks since targetRow was set. After 20 without a matching server row, the target is
     * dropped.
     */
    private int targetAge;
    private boolean dragging;
    /**
     * Lower-cased display name of every registered item except air. It is built on the first
     * search and reused afterwards.
     */
    private Map<Item, String> names;

    // Wi-Fi.
    private EditBox ssid;

    private EditBox password;
    private Button security;
    private Button save;
    /**
     * open is the security toggle on the Wi-Fi page. securityKnown makes containerTick seed it
     * from the router only once, so the player's later toggles are not overwritten.
     */
    private boolean open;
    private boolean securityKnown;

    /**
     * Index of the first visible row in whichever list the page shows. It is reset to 0 on a page
     * switch and clamped by onInfo and mouseScrolled.
     */
    private int listOffset;
    /** The chosen list entry: an index on the pairing page, a network address
     *  on the links page; -1 for none.
     */
    private int selected = -1;

    /** The last network page visited, which the sidebar's network entry
     *  returns to.
     */
    private static int lastNetworkPage = RouterMenu.TAB_NETWORK;

    /** Removing a network router is destructive, so it is clicked twice. */
    private int confirmRemove = -1;

    /**
     * Time in milliseconds until which confirmRemove stays armed.
     */
    private long confirmUntil;
    /**
     * Page buttons. Which of them exist depends on the page init last built.
     */
    private Button join;
    private Button leave;
    private Button connect;

    /**
     * The size is fixed here, before init, because the inherited init centres the window from
     * imageWidth and imageHeight. The pairing page is 176 by 144 and every other page is 195 by
     * 240.
     */
    public RouterScreen(RouterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The pairing page uses a smaller window.
        boolean pairing = menu.tab() == RouterMenu.TAB_PAIR;
        imageWidth = pairing ? 176 : WIDTH;
        imageHeight = pairing ? 144 : HEIGHT;
        // The inventory label sits at y 150 on the tall window, below the terminal's status
        // column.
        inventoryLabelY = 150;
        titleLabelX = 8;
        titleLabelY = 5;
    }

    /** Ghost items for the bench of the container that is open. */
    public static void receive(GhostPayload payload) {
        // Drops the payload unless the player's open menu is a RouterMenu with the same container
        // id, so data for a container that has since closed is ignored.
        if (Minecraft.getInstance().player == null
            || !(Minecraft.getInstance().player.containerMenu instanceof RouterMenu menu)
            || menu.containerId != payload.container()) {
            return;
        }
        menu.setGhosts(payload.items(), payload.craftable());
        // The bench buttons depend on the ghosts, so they follow at once.
        if (Minecraft.getInstance().screen instanceof RouterScreen screen) {
            screen.updateSortButtons();
        }
    }

    /** How many bench ghosts still have nothing in their slot. */
    private int missingGhosts() {
        // Menu slots 1 to 9 are the bench, matched to ghost indices 0 to 8. A ghost counts as
        // missing only while its slot is empty.
        int missing = 0;
        for (int i = 0; i < 9; i++) {
            if (menu.ghost(i) != null && !menu.slots.get(1 + i).hasItem()) missing++;
        }
        return missing;
    }

    /** Shows the items the bench is still missing, dimmed and outlined. */
    private void renderGhosts(GuiGraphics graphics) {
        // Ghosts exist only on the terminal page. Each empty slot with a ghost gets the item
        // drawn, a translucent grey wash over it, and four one-pixel red edges forming an outline.
        if (menu.tab() != RouterMenu.TAB_TERMINAL) return;
        for (int i = 0; i < 9; i++) {
            Slot slot = menu.slots.get(1 + i);
            Item item = menu.ghost(i);
            if (item == null || slot.hasItem()) continue;
            // Slot coordinates are relative to the window, so leftPos and topPos are added: this
            // runs from renderBg in screen coordinates.
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            graphics.renderFakeItem(new ItemStack(item), x, y);
            graphics.fill(x, y, x + 16, y + 16, 0xA08B8B8B);
            graphics.fill(x, y, x + 16, y + 1, 0xFFD04040);
            graphics.fill(x, y + 15, x + 16, y + 16, 0xFFD04040);
            graphics.fill(x, y, x + 1, y + 16, 0xFFD04040);
            graphics.fill(x + 15, y, x + 16, y + 16, 0xFFD04040);
        }
    }

    /** Names the missing item under the cursor. */
    private @Nullable Component ghostTooltip(double mouseX, double mouseY) {
        // Uses the same slots and tests as renderGhosts and returns the name of the first missing
        // ghost whose 16-pixel square holds the cursor. Null lets render fall through to other
        // tooltips.
        if (menu.tab() != RouterMenu.TAB_TERMINAL) return null;
        for (int i = 0; i < 9; i++) {
            Slot slot = menu.slots.get(1 + i);
            Item item = menu.ghost(i);
            if (item == null || slot.hasItem()) continue;
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (mouseX < x || mouseX >= x + 16 || mouseY < y || mouseY >= y + 16) continue;
            return tr("ghost_missing", new ItemStack(item).getHoverName());
        }
        return null;
    }

    /** The stock counts of the container that is open. */
    public static void receive(StockPayload payload) {
        // Same container check as for ghosts. The counts go to the menu, where slot rendering and
        // tooltips read them through menu.count.
        if (Minecraft.getInstance().player == null
            || !(Minecraft.getInstance().player.containerMenu instanceof RouterMenu menu)
            || menu.containerId != payload.container()) {
            return;
        }
        menu.setClientStock(payload.counts());
    }

    /**
     * Toast id with a display time of 5000 ms. addOrUpdate reuses a visible toast with this id
     * instead of stacking a new one.
     */
    private static final SystemToast.SystemToastId NOTICE = new SystemToast.SystemToastId(5000L);

    /** Shows a notice from the server as a toast. */
    public static void receive(NoticePayload payload) {
        SystemToast.addOrUpdate(
            Minecraft.getInstance().getToastManager(),
            NOTICE,
            payload.title(),
            payload.message()
        );
    }

    /**
     * Unlike the other receivers, this checks the open screen, because info lives on the screen
     * rather than on the menu. onInfo then keeps the page's selection and scroll offset in line
     * with the new lists.
     */
    public static void receive(NetworkInfoPayload payload) {
        if (!(Minecraft.getInstance().screen instanceof RouterScreen screen)) return;
        if (screen.menu.containerId != payload.container()) return;
        screen.info = payload.info();
        screen.infoReceived = true;
        screen.onInfo();
    }

    /** Remembers the cursor so it can be put back once the screen reopens. The
     *  stored position is usable for only two seconds, which keeps a stale one
     *  from jumping the cursor elsewhere.
     */
    private void rememberMouse() {
        // Raw window coordinates, the same space glfwSetCursorPos takes in render.
        savedMouseX = minecraft.mouseHandler.xpos();
        savedMouseY = minecraft.mouseHandler.ypos();
        savedMouseUntil = Util.getMillis() + 2000L;
    }

    /**
     * Picks the singular key only when the number is exactly 1. count("routers", 1) uses
     * gui.cyvolor.routers_one, and any other number uses gui.cyvolor.routers.
     */
    private static MutableComponent count(String key, long number) {
        return tr(number == 1 ? key + "_one" : key, number);
    }

    /**
     * Every key is prefixed with gui.cyvolor., so tr("save") resolves gui.cyvolor.save, with args
     * as format arguments.
     */
    private static MutableComponent tr(String key, Object... args) {
        return Component.translatable("gui.cyvolor." + key, args);
    }

    private String networkName() {
        // Falls back to the screen title until info has arrived, or when the network's name is
        // empty.
        return infoReceived && !info.name().isEmpty() ? info.name() : title.getString();
    }

    // - Widgets ------------------------------------------------------------------------------- //

    private Button button(Component text, int x, int y, int width, Runnable action) {
        // Buttons are 16 pixels tall and placed relative to the window. The action runs without
        // the button argument.
        return addRenderableWidget(
            Button.builder(text, b -> action.run()).bounds(leftPos + x, topPos + y, width, 16).build()
        );
    }

    private EditBox field(String key, int x, int y, int width, int max) {
        // Fields are 14 pixels tall. The same translated key serves as the field's message and, in
        // dark grey, as the hint shown while it is empty.
        EditBox box = new EditBox(font, leftPos + x, topPos + y, width, 14, tr(key));
        box.setMaxLength(max);
        box.setHint(tr(key).withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(box);
        return box;
    }

    /** Masks with bullets without touching the value underneath. */
    private static EditBox secret(EditBox box) {
        // The formatter replaces only what is drawn, one bullet per character, so getValue still
        // returns the typed text.
        box.addFormatter((text, first) -> FormattedCharSequence.forward("•".repeat(text.length()), Style.EMPTY));
        return box;
    }

    private void send(int action, String text, String password, int value) {
        // Action numbers used on this screen: 1 from Wi-Fi save, 3 from sorting, 5 to request a
        // page, 6 from pairing, 7 from join, 8 from leave, 9 from router removal and 12 from
        // favourites.
        ClientPacketDistributor.sendToServer(
            new TerminalPayload(menu.containerId, action, text, password, value)
        );
    }

    /** Runs a menu action through the engine, exactly like a vanilla button. */
    private void menuButton(int id) {
        // handleInventoryButtonClick sends the id to the server as a container button click. Ids
        // encode tabs as TAB_BUTTON - tab and scroll rows as ROW_BUTTON + row.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private boolean extension() {
        // Any role numbered at or above ROLE_EXTENSION counts. The Wi-Fi and Links pages then show
        // the managed layout with only Leave.
        return menu.role() >= NetworkInfoPayload.ROLE_EXTENSION;
    }

    // - Pages --------------------------------------------------------------------------------- //

    @Override
    protected void init() {
        // Page widgets are added after the inherited init, which sets leftPos and topPos for the
        // helpers. rebuildWidgets in switchTab comes back through here, so each page starts from
        // no widgets.
        super.init();
        switch (menu.tab()) {
            case RouterMenu.TAB_TERMINAL -> initTerminal();
            case RouterMenu.TAB_NETWORK -> {
                // A remote screen can switch to another network from here.
                if (menu.remote) button(
                    tr("other_network"),
                    WELL_X,
                    HEIGHT - 22,
                    CONTENT,
                    () -> switchToPair()
                ).setTooltip(Tooltip.create(tr("tab_pair_about")));
            }
            case RouterMenu.TAB_WIFI -> initWifi();
            case RouterMenu.TAB_LINKS -> initLinks();
            case RouterMenu.TAB_PAIR -> initPair();
            default -> {
            }
        }
    }

    // - Text ---------------------------------------------------------------------------------- //

    /** A line clipped to the given width, ending in an ellipsis when cut. */
    private void line(GuiGraphics graphics, Component text, int x, int y, int width, int color, boolean shadow) {
        // Text that fits is drawn as given. Otherwise the plain string is cut to the width less
        // the ellipsis: with width 80 and an ellipsis 8 wide, at most 72 pixels of text are kept
        // before the … is added.
        if (font.width(text) <= width) {
            graphics.drawString(font, text, x, y, color, shadow);
            return;
        }
        String cut = font.plainSubstrByWidth(text.getString(), width - font.width("…")) + "…";
        graphics.drawString(font, cut, x, y, color, shadow);
    }

    private void line(
        GuiGraphics graphics,
        Component text,
        int x,
        int y,
        int width,
        int color
    ) {
        line(graphics, text, x, y, width, color, false);
    }

    private int lines(
        GuiGraphics graphics,
        Component text,
        int x,
        int y,
        int width,
        int color
    ) {
        // Integer.MAX_VALUE lets every wrapped line through.
        return lines(graphics, text, x, y, width, color, Integer.MAX_VALUE);
    }

    /** Wraps into the given width, at most {@code max} lines, and returns the
     *  y below the last one.
     */
    private int lines(
        GuiGraphics graphics,
        Component text,
        int x,
        int y,
        int width,
        int color,
        int max
    ) {
        // Each line moves y down by font.lineHeight + 1. With the usual 9-pixel line height, two
        // lines from y 20 return 40.
        List<FormattedCharSequence> split = font.split(text, width);
        for (int i = 0; i < split.size() && i < max; i++) {
            graphics.drawString(font, split.get(i), x, y, color, false);
            y += font.lineHeight + 1;
        }
        return y;
    }

    private void drawCentredLines(
        GuiGraphics graphics,
        Component text,
        int centerX,
        int y,
        int width,
        int color
    ) {
        // Shadow follows the colour: the three light colours used on dark wells get one, and the
        // darker panel colours do not.
        boolean shadow = color == WELL_TEXT || color == SCREEN_MUTED || color == SCREEN_TEXT;
        for (FormattedCharSequence line : font.split(text, width)) {
            graphics.drawString(font, line, centerX - font.width(line) / 2, y, color, shadow);
            y += font.lineHeight + 1;
        }
    }

    /** The page's title and a line about it; network pages show only the
     *  line.
     */
    private void heading(GuiGraphics graphics, String key) {
        if (networkPage(menu.tab())) {
            // The sub-bar above names the page, so only the explanation is shown.
            line(graphics, tr("tab_" + key + "_about"), 8, 20, CONTENT, MUTED);
            return;
        }
        // Other pages draw the title at y 6 and the explanation at y 17.
        line(graphics, tr("tab_" + key), 8, 6, CONTENT, TEXT);
        line(graphics, tr("tab_" + key + "_about"), 8, 17, CONTENT, MUTED);
    }

    // - Tabs ---------------------------------------------------------------------------------- //

    /** An entry of the sidebar along the window's left edge. */
    private record Tab(int id, String key) {}

    /**
     * The order here fixes each tab's position, used by tabY, tabAt, renderTabs and the help
     * button below the last tab. The pairing page gets no sidebar, which also hides the help
     * button and empties tabAreas.
     */
    private List<Tab> tabs() {
        if (menu.tab() == RouterMenu.TAB_PAIR) return List.of();
        // A wired screen has no network pages.
        if (menu.wired()) return List.of(new Tab(RouterMenu.TAB_TERMINAL, "terminal"));
        return List.of(
            new Tab(RouterMenu.TAB_TERMINAL, "terminal"),
            new Tab(RouterMenu.TAB_NETWORK, "network")
        );
    }

    /** The pages that belong to a router's network, and the sub-bar's order. */
    private static boolean networkPage(int tab) {
        // switchTab records only these pages in lastNetworkPage, and heading, subAt and
        // renderSubBar treat them as one group under the sub-bar.
        return tab == RouterMenu.TAB_NETWORK
            || tab == RouterMenu.TAB_WIFI
            || tab == RouterMenu.TAB_LINKS;
    }

    /** The sidebar entry a page lights up. */
    private static int tabOf(int page) {
        // Maps Wi-Fi and Links to the Network entry. Other pages map to themselves, so help
        // matches no sidebar entry.
        return networkPage(page) ? RouterMenu.TAB_NETWORK : page;
    }

    /** The ? sits below the last tab. Help is not part of the device, so it
     *  never lights up a tab.
     */
    private boolean overHelp(double mouseX, double mouseY) {
        // The button is 18 by 18, from leftPos - 21 to leftPos - 3, starting 2 pixels below where
        // a next tab would go. With two tabs it starts at topPos + 64.
        int top = tabY(tabs().size()) + 2;
        return !tabs().isEmpty()
            && mouseX >= leftPos - 21
            && mouseX < leftPos - 3
            && mouseY >= top
            && mouseY < top + 18;
    }

    private void renderHelpButton(GuiGraphics graphics, int mouseX, int mouseY) {
        // With no sidebar there is no help button either. It is highlighted while help is open or
        // hovered, and the ? turns yellow while help is open.
        if (tabs().isEmpty()) return;
        int x = leftPos - 21;
        int y = tabY(tabs().size()) + 2;
        boolean open = menu.tab() == RouterMenu.TAB_HELP;
        graphics.blitSprite(
            RenderPipelines.GUI_TEXTURED,
            Identifier.withDefaultNamespace(open || overHelp(mouseX, mouseY)
                ? "widget/button_highlighted"
                : "widget/button"),
            x,
            y,
            18,
            18
        );
        graphics.drawCenteredString(font, "?", x + 9, y + 5, open ? 0xFFFFFF55 : 0xFFFFFFFF);
    }

    // - The page bar -------------------------------------------------------------------------- //

    /** Overview, Wi-Fi and Links, in the sub-bar's order. */
    private static final int[] SUB_PAGES = {
        RouterMenu.TAB_NETWORK,
        RouterMenu.TAB_WIFI,
        RouterMenu.TAB_LINKS
    };

    /**
     * Labels for the three sub-bar buttons, in SUB_PAGES order.
     */
    private static final String[] SUB_KEYS = {"sub_overview", "sub_wifi", "sub_links"};
    private static final int SUB_Y = 3;

    private static final int SUB_H = 14;
    /**
     * Each sub-page button is 60 wide with a one-pixel gap, so the three cover x 7 to 189 in the
     * window.
     */
    private static final int SUB_W = 60;

    /**
     * Returns the SUB_PAGES index under the cursor, or -1 off the bar or away from network pages.
     * Button i starts at leftPos + 7 + i * 61, so a cursor at leftPos + 100 lands in button 1,
     * which spans 68 to 127.
     */
    private int subAt(double mouseX, double mouseY) {
        if (!networkPage(menu.tab())) return -1;
        if (mouseY < topPos + SUB_Y || mouseY >= topPos + SUB_Y + SUB_H) return -1;
        for (int i = 0; i < SUB_PAGES.length; i++) {
            int left = leftPos + 7 + i * (SUB_W + 1);
            if (mouseX >= left && mouseX < left + SUB_W) return i;
        }
        return -1;
    }

    /**
     * The current page is a flat SELECTED fill with a teal stroke on its bottom two rows. The
     * others use the vanilla button sprite, highlighted when hovered.
     */
    private void renderSubBar(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!networkPage(menu.tab())) return;
        int hovered = subAt(mouseX, mouseY);
        for (int i = 0; i < SUB_PAGES.length; i++) {
            int x = leftPos + 7 + i * (SUB_W + 1);
            int y = topPos + SUB_Y;
            boolean current = SUB_PAGES[i] == menu.tab();
            if (current) {
                graphics.fill(x, y, x + SUB_W, y + SUB_H, SELECTED);
                // A low stroke marks the current page.
                graphics.fill(x, y + SUB_H - 2, x + SUB_W, y + SUB_H, 0xFF4FD8B4);
            }
            else {
                graphics.blitSprite(
                    RenderPipelines.GUI_TEXTURED,
                    Identifier.withDefaultNamespace(i == hovered
                        ? "widget/button_highlighted"
                        : "widget/button"),
                    x,
                    y,
                    SUB_W,
                    SUB_H
                );
            }
            Component text = tr(SUB_KEYS[i]);
            // Labels are cut without an ellipsis to leave two pixels on each side, then centred in
            // the button.
            String fit = font.plainSubstrByWidth(text.getString(), SUB_W - 4);
            graphics.drawString(
                font,
                fit,
                x + (SUB_W - font.width(fit)) / 2,
                y + 3,
                0xFFFFFFFF,
                true
            );
        }
    }

    /** Lets the panel reach the tabs hanging off its edge. */
    public List<Rect2i> tabAreas() {
        // One rectangle covers the whole sidebar from 26 pixels left of the window: tabs.size() *
        // 28 for the tabs, plus 22 so the help button below them falls inside it.
        List<Tab> tabs = tabs();
        return tabs.isEmpty()
            ? List.of()
            : List.of(new Rect2i(leftPos - 26, topPos + 6, 26, tabs.size() * 28 + 22));
    }

    /**
     * Tabs are 26 tall on a 28-pixel pitch, starting 6 below the window top, so tab 1 starts at
     * topPos + 34.
     */
    private int tabY(int index) {
        return topPos + 6 + index * 28;
    }

    /**
     * Returns the index of the tab whose 25 by 26 area holds the cursor, or -1. The two-pixel gaps
     * between tabs hit nothing.
     */
    private int tabAt(double mouseX, double mouseY) {
        List<Tab> tabs = tabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (mouseX >= leftPos - 25
                && mouseX < leftPos
                && mouseY >= tabY(i)
                && mouseY < tabY(i) + 26) return i;
        }
        return -1;
    }

    /**
     * Plays the vanilla button click as a UI sound for clicks this screen handles itself rather
     * than through a Button widget.
     */
    private void playClick() {
        minecraft.getSoundManager()
            .play(SimpleSoundInstance.forUI(
                SoundEvents.UI_BUTTON_CLICK,
                1.0F
            ));
    }

    /** The sidebar's network entry returns to the network page last visited. */
    private void switchSideTab(int tab) {
        // When already on a network page the click does nothing, so the current sub-page stays.
        // From elsewhere it jumps to lastNetworkPage, which is static and so survives reopening
        // the screen.
        if (tab == RouterMenu.TAB_NETWORK) {
            if (networkPage(menu.tab())) return;
            tab = lastNetworkPage;
        }
        switchTab(tab);
    }

    private void switchTab(int tab) {
        // Recorded before the same-page check, so clicking the current sub-page still updates it.
        if (networkPage(tab)) lastNetworkPage = tab;
        if (tab == menu.tab()) return;
        if (tab == RouterMenu.TAB_PAIR) {
            switchToPair();
            return;
        }
        // The tab is set on the client menu first so the rebuild below builds the new page at
        // once. The button click then passes the change on, with TAB_BUTTON minus the tab number
        // as id.
        menu.setTab(tab);
        menuButton(RouterMenu.TAB_BUTTON - tab);
        // Per-page state is reset: scroll offset, armed removal and drag. selected survives only
        // onto Links, where it is a network address that onInfo keeps while still listed.
        listOffset = 0;
        confirmRemove = -1;
        if (tab != RouterMenu.TAB_LINKS) selected = -1;
        dragging = false;
        // rebuildWidgets runs init for the new page. onInfo then clamps listOffset for the new
        // list and, on Links, refreshes the join widgets.
        rebuildWidgets();
        onInfo();
    }

    /** Asks the server for the pairing page rather than switching here. */
    private void switchToPair() {
        // Sends action 5 with the tab number as text. The cursor is remembered first so that a
        // reopened screen can put it back.
        rememberMouse();
        send(5, Integer.toString(RouterMenu.TAB_PAIR), "", 0);
    }

    private void renderTabs(GuiGraphics graphics) {
        // Tabs come from the 64 by 64 tabs texture. The active one comes from v 32, is 29 wide and
        // starts one pixel further left. Inactive ones come from v 0 and are 26 wide.
        List<Tab> tabs = tabs();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            // A network page lights up the Network entry it belongs to.
            boolean active = tab.id == tabOf(menu.tab());
            int y = tabY(i);
            if (active) graphics.blit(RenderPipelines.GUI_TEXTURED, TABS, leftPos - 26, y, 0, 32, 29, 26, 64, 64);
            else graphics.blit(RenderPipelines.GUI_TEXTURED, TABS, leftPos - 25, y, 0, 0, 26, 26, 64, 64);

            // Nudge the icon left when the tab sticks out (active tabs are wider).
            int x = leftPos - (active ? 21 : 20);
            // Icons are chosen by tab id: an item for most, a drawn Wi-Fi icon for TAB_WIFI, and
            // the phone item for any other id.
            switch (tab.id) {
                case RouterMenu.TAB_TERMINAL -> graphics.renderItem(new ItemStack(Items.CHEST), x, y + 5);
                case RouterMenu.TAB_NETWORK ->
                    graphics.renderItem(new ItemStack(ModItems.ROUTER.get()), x, y + 5);
                case RouterMenu.TAB_WIFI -> IconButton.drawIcon(graphics, IconButton.WIFI, x + 2, y + 7);
                case RouterMenu.TAB_LINKS -> graphics.renderItem(new ItemStack(ModItems.ANTENNA_4G.get()), x, y + 5);
                case RouterMenu.TAB_HELP -> graphics.renderItem(new ItemStack(Items.BOOK), x, y + 5);
                default -> graphics.renderItem(new ItemStack(ModItems.PHONE.get()), x, y + 5);
            }
        }
    }

    // - Terminal ------------------------------------------------------------------------------ //

    private void initTerminal() {
        // The status column spans x 114..188; the list uses 7..169.
        sortType = addRenderableWidget(
            Button.builder(
                    tr(menu.sort().key()),
                    b -> sendSort(menu.sort().next(), menu.descending())
                )
                .bounds(leftPos + INFO_X, topPos + 94, 74, 14)
                .build()
        );
        // The search box sits at the top right, 96 pixels wide, and takes up to 64 characters.
        search = field("search_hint", 92, 4, 96, 64);
        // The saved query is restored before the responder is attached, so rebuilding the page
        // does not send it again.
        search.setValue(pendingSearch);
        // Each edit restarts a four-tick countdown, so containerTick sends the query once typing
        // pauses. Three quick keystrokes send one search.
        search.setResponder(value -> {
            pendingSearch = value;
            searchDelay = 4;
        });
        search.setTooltip(Tooltip.create(tr("search_tip")));

        // Only while there is something to undo; the buttons appear and vanish
        // as the bench fills and empties.
        clearGrid = addRenderableWidget(new TinyButton(
            leftPos + 63,
            topPos + 95,
            TinyButton.CROSS,
            0xFFFF9C9C,
            tr("clear_grid"),
            () -> menuButton(RouterMenu.CLEAR_GRID_BUTTON)
        ));
        // clearGrid and craftMissing share x 63, at y 95 and 104. updateSortButtons decides which
        // of them are shown.
        clearGrid.setTooltip(Tooltip.create(tr("clear_grid")));

        // Crafts what the bench is still missing.
        craftMissing = addRenderableWidget(new TinyButton(
            leftPos + 63,
            topPos + 104,
            TinyButton.PLUS,
            0xFF8CF08C,
            tr("craft_missing"),
            () -> menuButton(RouterMenu.CRAFT_MISSING_BUTTON)
        ));

        IconButton storeAll = addRenderableWidget(new IconButton(
            leftPos + 66,
            topPos + 145,
            12,
            IconButton.STORE,
            tr("store_all"),
            () -> menuButton(RouterMenu.STORE_ALL_BUTTON)
        ));
        storeAll.setTooltip(Tooltip.create(tr("store_all_tip")));
        // Run once here so the new widgets show the current sort and bench state before the first
        // tick.
        updateSortButtons();
    }

    /**
     * The sort goes as action 3: the text holds the Sort ordinal, and the password slot holds "1"
     * for descending or "0". The sort button's left click sends the next sort with the same
     * direction. A right click, handled in mouseClicked, keeps the sort and flips the direction.
     */
    private void sendSort(Sort sort, boolean descending) {
        send(3, Integer.toString(sort.ordinal()), descending ? "1" : "0", 0);
    }

    /**
     * Refreshes the sort label, its tooltip and the two bench buttons from menu state.
     * containerTick runs it every terminal tick, and receive runs it as ghosts arrive.
     */
    private void updateSortButtons() {
        sortType.setMessage(
            tr(
                "sort_button",
                tr(menu.sort().key()),
                menu.descending() ? "↓" : "↑"
            )
        );
        sortType.setTooltip(Tooltip.create(tr("sort_tip", tr(menu.sort().key() + "_long"))));
        // clearGrid shows while any bench slot holds an item or a ghost is still missing.
        // craftMissing shows only for missing ghosts, and is inactive with a different tooltip
        // when the menu reports them as not craftable.
        boolean benchUsed = false;
        for (int i = 1; i <= 9; i++)
            benchUsed |= menu.slots.get(i).hasItem();
        clearGrid.visible = benchUsed || missingGhosts() > 0;
        craftMissing.visible = missingGhosts() > 0;
        craftMissing.active = menu.ghostsCraftable();
        craftMissing.setTooltip(Tooltip.create(tr(
            menu.ghostsCraftable() ? "craft_missing" : "craft_missing_cannot"
        )));
    }

    /** Sends the query with the ids of every item whose name contains it.
     *  Queries starting with "@" go without ids; the name catalogue is built
     *  once.
     */
    private void sendSearch(String text) {
        // The query is stripped and lower-cased with Locale.ROOT, the same way names are stored,
        // so "  Iron " matches any name containing "iron".
        String query = text.strip().toLowerCase(Locale.ROOT);
        List<Integer> ids = new ArrayList<>();
        // An empty query, or one starting with @, is sent with no ids.
        if (!query.isEmpty() && !query.startsWith("@")) {
            if (names == null) {
                names = new HashMap<>();
                for (Item candidate : BuiltInRegistries.ITEM) {
                    if (candidate == Items.AIR) continue;
                    names.put(
                        candidate,
                        new ItemStack(candidate).getHoverName().getString().toLowerCase(Locale.ROOT)
                    );
                }
            }
            // HashMap order is unspecified, so the ids come in no particular order. With exactly
            // MAX_ITEMS matches all are sent. Finding one more clears the list and stops the
            // search.
            for (var entry : names.entrySet()) {
                if (!entry.getValue().contains(query)) continue;
                // Past the cap, no ids are sent at all.
                if (ids.size() == SearchPayload.MAX_ITEMS) {
                    ids.clear();
                    break;
                }
                // These are the registry's numeric ids, not the string keys.
                ids.add(BuiltInRegistries.ITEM.getId(entry.getKey()));
            }
        }
        ClientPacketDistributor.sendToServer(new SearchPayload(menu.containerId, query, ids));
    }

    /**
     * The row the scroller should show: the pending target while one is set, otherwise the
     * server's row from the menu.
     */
    private int currentRow() {
        return targetRow >= 0 ? targetRow : menu.row();
    }

    /**
     * Clamps to 0..maxRow, ignores a move to the row already shown, then records the target and
     * sends ROW_BUTTON + row. Scrolling up at row 0 gives -1, which is clamped back to 0 and sends
     * nothing.
     */
    private void scrollTo(int row) {
        row = Math.clamp(row, 0, menu.maxRow());
        if (row == currentRow()) return;
        targetRow = row;
        targetAge = 0;
        menuButton(RouterMenu.ROW_BUTTON + row);
    }

    private void dragScroller(double mouseY) {
        // The usable travel is the track less the scroller's own height.
        double top = topPos + TRACK_Y + 1 + SCROLLER_H / 2.0;
        double travel = TRACK_H - 2 - SCROLLER_H;
        double fraction = Math.clamp((mouseY - top) / travel, 0, 1);
        scrollTo((int) Math.round(fraction * menu.maxRow()));
    }

    /**
     * Hit test for a rectangle given in window coordinates against screen-space mouse coordinates.
     * Left and top edges are inside, right and bottom edges are not.
     */
    private boolean over(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= leftPos + x
            && mouseX < leftPos + x + width
            && mouseY >= topPos + y
            && mouseY < topPos + y + height;
    }

    /**
     * Written by renderTerminalLabels each frame and read by render for the role and truncation
     * tooltips. 136 is only the value before the first frame.
     */
    private int roleY = 136;

    /** The status column then the bench's labels, which overlap its slots. */
    private void renderTerminalLabels(GuiGraphics graphics) {
        // Coordinates here are relative to the window, since renderLabels is drawn with the window
        // offset applied. The network name is clipped to 80 pixels at the top left.
        line(graphics, Component.literal(networkName()), 8, 8, 80, TEXT);

        // The column stacks downward from y 113, each line moving y on. Remote screens first get
        // signal bars with their label.
        int y = 113;
        if (menu.remote) {
            SignalBars.draw(graphics, INFO_X, y, menu.signal(), false);
            line(graphics, SignalBars.label(menu.signal()), INFO_X + 15, y + 1, 57, TEXT);
            y += 11;
        }
        // Text in the column is clipped to WIDTH - 7 - INFO_X, which is 74 pixels.
        line(graphics, count("inventories", menu.inventories()), INFO_X, y, WIDTH - 7 - INFO_X, TEXT);

        // Fullness with a bar, turning red from 90 %.
        y += 11;
        if (menu.inventories() > 0) {
            int full = menu.fullness();
            line(
                graphics,
                tr("fullness", full),
                INFO_X,
                y,
                WIDTH - 7 - INFO_X,
                full >= 90 ? BAD : TEXT
            );
            int width = 72;
            // Any non-zero fullness shows at least one pixel. At 1 %, 72 * 1 / 100 is 0, which is
            // raised to 1. At 50 % the bar is 36 pixels.
            int fill = Math.max(full > 0 ? 1 : 0, width * full / 100);
            // Green below 70 %, amber from 70 % and red from 90 %.
            int color = full >= 90 ? 0xFFD04040 : full >= 70 ? 0xFFE0A030 : 0xFF40B060;
            graphics.fill(INFO_X, y + 9, INFO_X + width, y + 11, 0xFF8B8B8B);
            graphics.fill(INFO_X, y + 9, INFO_X + fill, y + 11, color);
            // Fullness takes 13 pixels for its text and bar. With no inventories it is skipped and
            // y stays where it was.
            y += 13;
        }

        // Saved for render, which uses it to place the role's and the truncation line's tooltip areas.
        roleY = y;
        Component role = terminalRole();
        if (role != null) {
            // An extension's role is drawn muted. The disconnected roles are drawn in red.
            line(
                graphics,
                role,
                INFO_X,
                y,
                WIDTH - 7 - INFO_X,
                menu.role() == NetworkInfoPayload.ROLE_EXTENSION ? MUTED : BAD
            );
            y += 11;
        }

        // The line is dropped once the column runs too far. A remote screen with fullness and a
        // role reaches y 113 + 11 + 11 + 13 + 11 = 159, past 148. Without the role it sits at 148
        // and is still drawn.
        if (menu.truncated() && y <= 148) line(graphics, tr("truncated"), INFO_X, y, WIDTH - 7 - INFO_X, BAD);
        graphics.drawString(font, playerInventoryTitle, 8, inventoryLabelY, TEXT, false);
        // The first case that applies wins: no inventories at all, then no rows while a search is
        // typed, then no rows. With rows to show there is no message.
        Component message = menu.inventories() == 0
            ? tr("empty_unwired")
            : menu.rows() == 0 && !pendingSearch.isBlank()
                ? tr("empty_search")
                : menu.rows() == 0 ? tr("empty_network") : null;
        if (message != null)
            drawCentredLines(graphics, message, WELL_X + WELL_W / 2, WELL_Y + 16, WELL_W - 16, WELL_TEXT);
    }

    /** What this is, when that is worth saying rather than showing. */
    private @Nullable Component terminalRole() {
        // Only the extension and the two disconnected roles get a line. Any other role returns
        // null, which also turns off the role tooltip in render.
        return switch (menu.role()) {
            case NetworkInfoPayload.ROLE_EXTENSION -> tr("short_extension");
            case NetworkInfoPayload.ROLE_DISCONNECTED, NetworkInfoPayload.ROLE_MAIN_MISSING ->
                tr("short_disconnected");
            default -> null;
        };
    }

    // - Network ------------------------------------------------------------------------------- //

    private void renderNetwork(GuiGraphics graphics) {
        // Nothing past the heading is drawn until info arrives. Meanwhile renderMembers shows the
        // loading text.
        heading(graphics, "network");
        if (!infoReceived) return;

        String number = " #" + info.main();
        Component state = tr(info.secured() ? "state_secured" : "state_open");
        // The right edge belongs to the state: a long name is cut to make room.
        int stateX = WIDTH - 6 - font.width(state);
        // The name keeps stateX minus 12, minus the number's width, minus 8 more. The number is
        // then drawn right after however much of the name fits.
        String name = font.plainSubstrByWidth(
            info.name(),
            stateX - 12 - font.width(number) - 8
        );
        graphics.drawString(font, name, 8, 20 + 12, TEXT, false);
        graphics.drawString(font, number, 8 + font.width(name), 20 + 12, MUTED, false);
        graphics.drawString(font, state, stateX, 20 + 12, MUTED, false);

        // Disconnected and main-missing are drawn in red, and every other role in green.
        boolean broken = info.role() == NetworkInfoPayload.ROLE_DISCONNECTED
            || info.role() == NetworkInfoPayload.ROLE_MAIN_MISSING;
        line(graphics, roleText(), 8, 20 + 24, CONTENT, broken ? BAD : GOOD);

        // The router count is the member list's size, followed by the network's inventory count.
        line(
            graphics,
            count("routers", info.members().size()).append(" · ")
                .append(count("inventories", info.inventories())),
            8,
            20 + 35,
            CONTENT,
            MUTED
        );

        line(graphics, coverage(), 8, 20 + 46, CONTENT, MUTED);

        line(graphics, tr("members_label"), 8, 20 + 61, CONTENT, TEXT);
        // A remote screen keeps room for its switch button below.
        lines(
            graphics,
            networkHint(),
            8,
            196,
            CONTENT,
            MUTED,
            menu.remote ? 2 : 3
        );
    }

    /**
     * A main shows members.size() - 1, the list less one entry. Main-missing names the main's
     * address. Roles outside the four named fall to role_alone.
     */
    private Component roleText() {
        return switch (info.role()) {
            case NetworkInfoPayload.ROLE_MAIN -> tr("role_main", info.members().size() - 1);
            case NetworkInfoPayload.ROLE_EXTENSION -> tr("role_extension");
            case NetworkInfoPayload.ROLE_DISCONNECTED -> tr("role_disconnected");
            case NetworkInfoPayload.ROLE_MAIN_MISSING -> tr("role_main_missing", info.main());
            default -> tr("role_alone");
        };
    }

    /**
     * Wi-Fi range always comes first. A best tier that maps to SATELLITE adds the satellite text,
     * any other tier above 0 adds the antenna's label and range, and tier 0 or below adds nothing.
     */
    private Component coverage() {
        MutableComponent line = tr("coverage_wifi", info.wifiRange());
        Signal best = Signal.from(info.bestTier());
        if (best == Signal.SATELLITE) line.append(tr("coverage_satellite"));
        else if (info.bestTier() > 0)
            line.append(tr("coverage_antenna", best.label, info.bestRange()));
        return line;
    }

    /**
     * Same role grouping as terminalRole. Roles not listed get hint_alone.
     */
    private Component networkHint() {
        return switch (info.role()) {
            case NetworkInfoPayload.ROLE_MAIN -> tr("hint_main");
            case NetworkInfoPayload.ROLE_EXTENSION -> tr("hint_extension");
            case NetworkInfoPayload.ROLE_DISCONNECTED, NetworkInfoPayload.ROLE_MAIN_MISSING ->
                tr("hint_disconnected");
            default -> tr("hint_alone");
        };
    }

    /**
     * Rounds the horizontal distance from dx and dz, and under 2 reads as nearby. Otherwise the
     * angle picks one of eight points. dx 3, dz 4 gives distance 5 and about 53°, and 53 / 45
     * rounds to 1, giving "se". dx 0, dz -5 gives -90°, which is -2, wrapped by floorMod to 6,
     * giving "n".
     */
    private Component place(NetworkInfoPayload.Member member) {
        if (member.otherDimension()) return tr("other_dimension");
        int distance = (int) Math.round(
            Math.sqrt((double) member.dx() * member.dx() + (double) member.dz() * member.dz())
        );
        if (distance < 2) return tr("nearby");
        String[] points = {"e", "se", "s", "sw", "w", "nw", "n", "ne"};
        double angle = Math.toDegrees(Math.atan2(member.dz(), member.dx()));
        int step = Math.floorMod(Math.round(angle / 45), 8);
        return tr("distance", distance, tr("dir_" + points[step]));
    }

    /**
     * Dot colour by status. Any status not named here is drawn in the idle colour.
     */
    private int statusColor(NetworkInfoPayload.Member member) {
        return switch (member.status()) {
            case NetworkInfoPayload.STATUS_HERE -> SCREEN_HERE;
            case NetworkInfoPayload.STATUS_CONNECTED -> SCREEN_GOOD;
            case NetworkInfoPayload.STATUS_NO_ROUTE -> SCREEN_BAD;
            default -> SCREEN_IDLE;
        };
    }

    /**
     * Armed only for the address clicked last and only until confirmUntil, so the prompt lapses by
     * itself three seconds after the first click.
     */
    private boolean confirming(NetworkInfoPayload.Member member) {
        return confirmRemove == member.address() && Util.getMillis() < confirmUntil;
    }

    /**
     * Draws in screen coordinates from renderBg. Each visible row from listOffset gets a hover
     * wash, a 4-pixel status dot, and content laid out leftward from the right edge. right moves
     * left as each part is placed.
     */
    private void renderMembers(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos + MEMBER_LIST[0];
        int y = topPos + MEMBER_LIST[1];
        int w = MEMBER_LIST[2];
        if (!infoReceived) {
            drawCentredLines(graphics, tr("loading"), x + w / 2, y + 50, w - 12, SCREEN_MUTED);
            return;
        }

        List<NetworkInfoPayload.Member> members = info.members();
        int hovered = rowAt(MEMBER_LIST, members.size(), mouseX, mouseY);
        for (int row = 0; row < MEMBER_LIST[3]; row++) {
            int index = listOffset + row;
            if (index >= members.size()) break;
            NetworkInfoPayload.Member member = members.get(index);
            int top = y + 1 + row * ROW;
            if (index == hovered) graphics.fill(x + 1, top, x + w - 1, top + ROW, HOVER);
            graphics.fill(x + 5, top + 5, x + 9, top + 9, statusColor(member));

            int right = x + w - 4;
            // A removable row reserves 16 pixels at the right for the cross. While removal is
            // armed, the whole row turns red with the confirm text and the rest of the row is
            // skipped.
            if (member.removable()) {
                if (confirming(member)) {
                    Component sure = tr("confirm_remove");
                    graphics.fill(x + 1, top, x + w - 1, top + ROW, 0x60B3261E);
                    line(graphics, sure, x + 13, top + 3, w - 17, 0xFFFFFFFF, true);
                    continue;
                }
                IconButton.drawIcon(graphics, IconButton.CROSS, right - 12, top + 1);
                right -= 16;
            }

            // Distance and direction, or why there is none.
            Component where = member.status() == NetworkInfoPayload.STATUS_HERE
                ? null
                : member.status() == NetworkInfoPayload.STATUS_UNLOADED
                    ? tr("unloaded")
                    : place(member);
            // The current router shows no place. An unloaded one says so instead of showing a
            // distance.
            if (where != null) {
                graphics.drawString(font, where, right - font.width(where), top + 3, SCREEN_MUTED, true);
                right -= font.width(where) + 6;
            }

            String label = "#" + member.address();
            graphics.drawString(font, label, x + 13, top + 3, SCREEN_TEXT, true);
            Component tag = member.status() == NetworkInfoPayload.STATUS_HERE
                ? tr(member.main() ? "tag_main_here" : "tag_here")
                : tr(member.main() ? "tag_main" : "tag_extension");
            // The tag starts 4 pixels after the address and is clipped to whatever is left before
            // right.
            int tagX = x + 13 + font.width(label) + 4;
            line(graphics, tag, tagX, top + 3, right - tagX, SCREEN_MUTED, true);
        }
        // The scroll marker appears only when members outnumber the seven rows.
        drawListMarker(graphics, MEMBER_LIST, members.size());
    }

    /**
     * render calls this only after info has arrived. The inventory count is added for statuses
     * whose value is at most STATUS_NO_ROUTE, and the remove hint only for removable routers.
     */
    private @Nullable List<Component> memberTooltip(int mouseX, int mouseY) {
        int index = rowAt(MEMBER_LIST, info.members().size(), mouseX, mouseY);
        if (index < 0) return null;
        NetworkInfoPayload.Member member = info.members().get(index);
        List<Component> lines = new ArrayList<>();
        lines.add(
            tr(member.main() ? "router_main" : "router_extension", member.address())
        );
        String status = switch (member.status()) {
            case NetworkInfoPayload.STATUS_HERE -> "status_here";
            case NetworkInfoPayload.STATUS_CONNECTED -> "status_connected";
            case NetworkInfoPayload.STATUS_NO_ROUTE -> "status_no_route";
            default -> "status_unloaded";
        };
        lines.add(tr(status).withStyle(ChatFormatting.GRAY));
        if (member.status() <= NetworkInfoPayload.STATUS_NO_ROUTE)
            lines.add(
                count("inventories", member.inventories())
                    .withStyle(ChatFormatting.GRAY)
            );
        if (member.removable())
            lines.add(tr("remove_hint").withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    // - Wi-Fi --------------------------------------------------------------------------------- //

    private void initWifi() {
        // The form stacks the name at y 50, security at 80, password at 112 and Save at 134. Leave
        // sits at 120 for extensions, which hide the rest.
        ssid = field("ssid", WELL_X, WELL_Y + 30, CONTENT, 32);
        // Starts from the network name, or from the title until info arrives.
        ssid.setValue(networkName());
        ssid.setResponder(value -> updateWifi());
        // The button starts without text, which updateWifi fills in. Toggling only flips open and
        // refreshes the form; nothing is sent until Save.
        security = button(Component.empty(), WELL_X, WELL_Y + 60, CONTENT, () -> {
            open = !open;
            updateWifi();
        });
        password = secret(field("password", WELL_X, WELL_Y + 92, CONTENT, 64));
        password.setResponder(value -> updateWifi());
        // Save sends action 1 with the name, the password (or an empty string when open), and a
        // value of 1 for an open network or 0 otherwise.
        save = button(
            tr("save"),
            WELL_X,
            134,
            CONTENT,
            () -> send(
                1,
                ssid.getValue(),
                open ? "" : password.getValue(),
                open ? 1 : 0
            )
        );
        leave = button(
            tr("leave"),
            WELL_X,
            120,
            CONTENT,
            () -> send(8, "", "", 0)
        );
        leave.setTooltip(Tooltip.create(tr("leave_tip")));
        updateWifi();
    }

    /**
     * Returns until initWifi has built the widgets. It runs on every field change and every Wi-Fi
     * tick, so visibility, hints and Save's state follow both the player's edits and the router's
     * role.
     */
    private void updateWifi() {
        if (ssid == null) return;
        // An extension's Wi-Fi is owned by its main, so the whole panel folds
        // away and only Leave remains.
        boolean managed = extension();
        ssid.visible = !managed;
        security.visible = !managed;
        password.visible = !managed;
        save.visible = !managed;
        leave.visible = managed;

        security.setMessage(tr(open ? "security_open" : "security_password"));
        security.setTooltip(Tooltip.create(tr(open ? "security_open_tip" : "security_password_tip")));

        // An open network takes no password.
        password.setEditable(!open);
        // Switching to open also empties any typed password.
        if (open && !password.getValue().isEmpty()) password.setValue("");
        password.setHint(
            tr(open ? "open_network" : menu.secured() ? "password_keep" : "password_new")
                .withStyle(ChatFormatting.DARK_GRAY)
        );

        // Saving needs a name, and a password unless the network is open or
        // already has one.
        boolean named = !ssid.getValue().isBlank();
        // A network without a password needs one typed before Save is allowed. Once the router
        // reports a password, Save is allowed with the field left empty.
        boolean protectable = open || menu.secured() || !password.getValue().isEmpty();
        save.active = named && protectable;
        save.setTooltip(
            Tooltip.create(
                !named ? tr("need_name") : !protectable ? tr("need_password") : tr("save_tip")
            )
        );
    }

    /**
     * An extension sees who manages it and an explanation of leaving. Otherwise labels sit 10
     * pixels above their widgets, with the router's password state right-aligned on the password
     * label's line.
     */
    private void renderWifiLabels(GuiGraphics graphics) {
        heading(graphics, "wifi");
        if (extension()) {
            drawCentredLines(
                graphics,
                tr("managed_by_main", networkName(), menu.mainAddress()),
                WIDTH / 2,
                WELL_Y + 30,
                WIDTH - 20,
                TEXT
            );
            drawCentredLines(
                graphics,
                tr("leave_explain"),
                WIDTH / 2,
                142,
                WIDTH - 20,
                MUTED
            );
            return;
        }
        line(graphics, tr("ssid_label"), 8, WELL_Y + 20, CONTENT, TEXT);
        line(graphics, tr("security_label"), 8, WELL_Y + 50, CONTENT, TEXT);
        line(graphics, tr("password_label"), 8, WELL_Y + 82, 100, open ? MUTED : TEXT);

        Component state = tr(menu.secured() ? "password_set" : "password_none");
        graphics.drawString(font, state, WIDTH - 6 - font.width(state), WELL_Y + 82, MUTED, false);

        // The hint starts at y 158 and is capped at seven lines.
        lines(graphics, tr("wifi_hint"), 8, 158, CONTENT, MUTED, 7);
    }

    // - Links --------------------------------------------------------------------------------- //

    private void initLinks() {
        // The list ends at 50 + 5 * 14 + 4 = 124, so the password field goes at y 138, below its
        // label at 128.
        int listBottom = JOIN_LIST[1] + JOIN_LIST[3] * ROW + 4;
        int y = Math.max(124, listBottom + 14);
        password = secret(field("password", WELL_X, y, CONTENT, 64));
        password.setResponder(value -> updateLinks());
        // Only one of Join and Leave is visible at a time, chosen by role in updateLinks.
        join = button(tr("join"), WELL_X, 158, CONTENT, this::joinSelected);
        leave = button(
            tr("leave"),
            WELL_X,
            120,
            CONTENT,
            () -> send(8, "", "", 0)
        );
        leave.setTooltip(Tooltip.create(tr("leave_tip")));
        updateLinks();
    }

    /**
     * Looks the selection up by address in the current joinable list, so a network that drops out
     * of the list stops being selected.
     */
    private @Nullable NetworkInfoPayload.Nearby selectedJoin() {
        for (NetworkInfoPayload.Nearby net : info.joinable())
            if (net.address() == selected) return net;
        return null;
    }

    /**
     * Returns until initLinks has built join. With nothing selected, the field stays editable and
     * the hint asks the player to pick first. An open network empties and locks the field. Join
     * needs a selection, plus a password for a secured network.
     */
    private void updateLinks() {
        if (join == null) return;
        // An extension can only leave.
        boolean managed = extension();
        join.visible = !managed;
        password.visible = !managed;
        leave.visible = managed;

        NetworkInfoPayload.Nearby net = selectedJoin();
        boolean needsPassword = net == null || net.secured();
        password.setEditable(needsPassword);
        if (!needsPassword && !password.getValue().isEmpty()) password.setValue("");
        password.setHint(
            tr(net == null ? "password_pick_first" : net.secured() ? "password_other" : "open_network")
                .withStyle(ChatFormatting.DARK_GRAY)
        );
        join.active = net != null && (!net.secured() || !password.getValue().isEmpty());
        // An armed confirmation is kept only while the same network stays selected.
        if (net == null || confirmJoin != net.address()) confirmJoin = -1;
        // The label names the network. While armed, it asks for confirmation with members.size() -
        // 1, the count of other routers.
        join.setMessage(
            net == null
                ? tr("join")
                : confirmJoin >= 0
                    ? tr("join_confirm", info.members().size() - 1)
                    : tr("join_named", net.name())
        );
    }

    /** A main router asks twice before joining another network; an extension
     *  joins at once.
     */
    private int confirmJoin = -1;

    /**
     * Ignores presses with nothing selected or with Join inactive. A main's first press only arms
     * confirmJoin and relabels the button. The next press on the same network sends action 7 with
     * its address and the password.
     */
    private void joinSelected() {
        NetworkInfoPayload.Nearby net = selectedJoin();
        if (net == null || !join.active) return;
        if (menu.role() == NetworkInfoPayload.ROLE_MAIN && confirmJoin != net.address()) {
            confirmJoin = net.address();
            updateLinks();
            return;
        }
        confirmJoin = -1;
        send(7, Integer.toString(net.address()), password.getValue(), 0);
    }

    private void renderLinksLabels(GuiGraphics graphics) {
        heading(graphics, "links");
        if (extension()) {
            // An extension reports its membership instead of a list.
            drawCentredLines(
                graphics,
                tr("member_of", networkName(), menu.mainAddress()),
                WIDTH / 2,
                48,
                WIDTH - 20,
                TEXT
            );
            // Only ROLE_EXTENSION reads as linked. Any other role that passes extension() shows
            // the lost text in red.
            boolean up = menu.role() == NetworkInfoPayload.ROLE_EXTENSION;
            drawCentredLines(
                graphics,
                tr(up ? "link_ok_short" : "link_lost_short"),
                WIDTH / 2,
                82,
                WIDTH - 20,
                up ? GOOD : BAD
            );
            drawCentredLines(
                graphics,
                tr("leave_explain"),
                WIDTH / 2,
                142,
                WIDTH - 20,
                MUTED
            );
            return;
        }
        line(
            graphics,
            tr("joinable_label"),
            8,
            JOIN_LIST[1] - 10,
            CONTENT,
            TEXT
        );
        line(
            graphics,
            tr("password_label"),
            8,
            128,
            CONTENT,
            TEXT
        );
        // A main gets its own explanation, starting at y 180 and capped at five lines.
        lines(
            graphics,
            tr(menu.role() == NetworkInfoPayload.ROLE_MAIN ? "join_explain_main" : "join_explain"),
            8,
            180,
            CONTENT,
            MUTED,
            5
        );
    }

    /**
     * Same row layout as the member list, in screen coordinates. The loading and empty messages
     * replace the list.
     */
    private void renderJoinable(GuiGraphics graphics, int mouseX, int mouseY) {
        if (extension()) return;
        int x = leftPos + JOIN_LIST[0];
        int y = topPos + JOIN_LIST[1];
        int w = JOIN_LIST[2];
        List<NetworkInfoPayload.Nearby> networks = info.joinable();
        if (!infoReceived) {
            drawCentredLines(graphics, tr("loading"), x + w / 2, y + 30, w - 12, SCREEN_MUTED);
            return;
        }
        if (networks.isEmpty()) {
            drawCentredLines(graphics, tr("no_joinable"), x + w / 2, y + 8, w - 12, SCREEN_MUTED);
            return;
        }

        int hovered = rowAt(JOIN_LIST, networks.size(), mouseX, mouseY);
        for (int row = 0; row < JOIN_LIST[3]; row++) {
            int index = listOffset + row;
            if (index >= networks.size()) break;
            NetworkInfoPayload.Nearby net = networks.get(index);
            int top = y + 1 + row * ROW;
            // A selected row keeps its fill even while hovered.
            if (net.address() == selected) graphics.fill(x + 1, top, x + w - 1, top + ROW, SELECTED);
            else if (index == hovered) graphics.fill(x + 1, top, x + w - 1, top + ROW, HOVER);

            // A negative distance marks a network in another dimension.
            Component detail = net.distance() < 0
                ? tr("other_dimension")
                : tr("join_detail", net.distance());
            // The detail is right-aligned 18 pixels in from the edge to leave room for the lock
            // icon. The name is clipped to end 5 pixels before the detail.
            int detailX = x + w - 18 - font.width(detail);
            line(
                graphics,
                Component.literal(net.name()),
                x + 5,
                top + 3,
                detailX - x - 10,
                SCREEN_TEXT,
                true
            );
            graphics.drawString(font, detail, detailX, top + 3, SCREEN_MUTED, true);
            IconButton.drawIcon(graphics, net.secured() ? IconButton.LOCK : IconButton.UNLOCK, x + w - 16, top + 1);
        }
        drawListMarker(graphics, JOIN_LIST, networks.size());
    }

    /**
     * Four lines: name with address, router count, security state and the click hint. Nothing is
     * shown for extensions, whose list is hidden.
     */
    private @Nullable List<Component> joinTooltip(int mouseX, int mouseY) {
        if (extension()) return null;
        int index = rowAt(JOIN_LIST, info.joinable().size(), mouseX, mouseY);
        if (index < 0) return null;
        NetworkInfoPayload.Nearby net = info.joinable().get(index);
        return List.of(
            Component.literal(net.name() + "  #" + net.address()),
            count("routers", net.routers()).withStyle(ChatFormatting.GRAY),
            tr(net.secured() ? "state_secured" : "state_open")
                .withStyle(ChatFormatting.GRAY),
            tr("join_click").withStyle(ChatFormatting.DARK_GRAY)
        );
    }

    // - Help ---------------------------------------------------------------------------------- //

    /** The help entries, each shown with an item icon. */
    private static final String[] HELP = {"store", "use", "phone", "antenna", "mesh"};

    /**
     * Icons follow HELP's order. Index 4, the mesh entry, and any index past it get the router.
     */
    private ItemStack helpIcon(int index) {
        return new ItemStack(switch (index) {
            case 0 -> ModItems.NETWORK_CABLE.get();
            case 1 -> Items.CHEST;
            case 2 -> ModItems.PHONE.get();
            case 3 -> ModItems.ANTENNA_4G.get();
            default -> ModItems.ROUTER.get();
        });
    }

    /**
     * Entries stack from y 19. Each has its icon and title on one line, its text in up to two
     * wrapped lines starting 10 pixels below, then 6 pixels of space before the next entry.
     */
    private void renderHelp(GuiGraphics graphics) {
        line(graphics, tr("tab_help"), 8, 6, CONTENT, TEXT);
        int y = 19;
        for (int i = 0; i < HELP.length; i++) {
            graphics.renderItem(helpIcon(i), 8, y);
            line(graphics, tr("help_" + HELP[i]), 28, y, 160, TEXT);
            y = lines(
                graphics,
                tr("help_" + HELP[i] + "_text"),
                28,
                y + ROW - 4,
                160,
                MUTED,
                2
            ) + 6;
        }
    }

    // - Pairing ------------------------------------------------------------------------------- //

    /** The pairing page: pick a nearby network and connect to it. */
    private void initPair() {
        // The pairing window is shorter, so the widgets go just below the well: the password at y
        // 103, Connect and Refresh at y 121.
        password = secret(field("password", WELL_X, WELL_Y + WELL_H + 11, WELL_W, 64));
        password.setResponder(value -> updatePair());

        connect = button(tr("pair"), WELL_X, WELL_Y + WELL_H + 29, 110, this::connectSelected);

        // Asks the server for the list again.
        button(tr("refresh"), 119, WELL_Y + WELL_H + 29, 50, () -> {
            rememberMouse();
            send(5, Integer.toString(RouterMenu.TAB_PAIR), "", 0);
        }).setTooltip(Tooltip.create(tr("refresh_tip")));

        // A single network in reach is chosen already.
        if (menu.nearby.size() == 1) selected = 0;
        // On this page selected is an index into menu.nearby, not an address.
        updatePair();
    }

    /**
     * Bounds-checked, so an index left over from a longer list gives null.
     */
    private @Nullable RouterMenu.Nearby selectedNetwork() {
        return selected >= 0 && selected < menu.nearby.size() ? menu.nearby.get(selected) : null;
    }

    /**
     * Mirrors updateLinks. With no selection or a secured network the field stays editable, an
     * open network empties and locks it, and Connect needs a selection plus a password when
     * secured.
     */
    private void updatePair() {
        RouterMenu.Nearby network = selectedNetwork();
        boolean needsPassword = network == null || network.secured();
        password.setEditable(needsPassword);
        if (!needsPassword && !password.getValue().isEmpty()) password.setValue("");
        password.setHint(
            tr(network != null && !network.secured() ? "open_network" : "password")
                .withStyle(ChatFormatting.DARK_GRAY)
        );
        connect.active = network != null && (!network.secured() || !password.getValue().isEmpty());
    }

    /**
     * Sends action 6 with the network's address and the password, remembering the cursor first so
     * a reopened screen puts it back.
     */
    private void connectSelected() {
        RouterMenu.Nearby network = selectedNetwork();
        if (network == null || !connect.active) return;
        rememberMouse();
        send(
            6,
            Integer.toString(network.address()),
            password.getValue(),
            0
        );
    }

    /**
     * Rows show signal bars, the name clipped before a right-aligned address, and a lock icon. The
     * address stops 20 pixels from the edge to clear the icon.
     */
    private void renderPairList(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos + PAIR_LIST[0];
        int y = topPos + PAIR_LIST[1];
        int w = PAIR_LIST[2];
        if (menu.nearby.isEmpty()) {
            drawCentredLines(graphics, tr("no_networks"), x + w / 2, y + 14, w - 12, SCREEN_MUTED);
            return;
        }
        int hovered = rowAt(PAIR_LIST, menu.nearby.size(), mouseX, mouseY);
        for (int row = 0; row < PAIR_LIST[3]; row++) {
            int index = listOffset + row;
            if (index >= menu.nearby.size()) break;
            RouterMenu.Nearby net = menu.nearby.get(index);
            int top = y + 1 + row * ROW;
            if (index == selected) graphics.fill(x + 1, top, x + w - 1, top + ROW, SELECTED);
            else if (index == hovered) graphics.fill(x + 1, top, x + w - 1, top + ROW, HOVER);

            SignalBars.draw(graphics, x + 5, top + 2, net.signal(), true);
            String number = "#" + net.address();
            int numberX = x + w - 20 - font.width(number);
            graphics.drawString(font, number, numberX, top + 3, SCREEN_MUTED, true);
            line(
                graphics,
                Component.literal(net.name()),
                x + 20,
                top + 3,
                numberX - (x + 20) - 4,
                SCREEN_TEXT,
                true
            );
            IconButton.drawIcon(graphics, net.secured() ? IconButton.LOCK : IconButton.UNLOCK, x + w - 16, top + 1);
        }
        drawListMarker(graphics, PAIR_LIST, menu.nearby.size());
    }

    // - Lists --------------------------------------------------------------------------------- //

    private int rowAt(int[] list, int size, double mouseX, double mouseY) {
        // Maps the cursor to a list entry, or -1. Rows count from one pixel below the list top: on
        // the member list with topPos 40, mouseY 160 gives floor((160 - 133) / 14), row 1, which
        // is entry listOffset + 1 if the list is that long. The row's one-pixel side margins are
        // excluded.
        int x = leftPos + list[0];
        int y = topPos + list[1] + 1;
        if (mouseX < x + 1 || mouseX >= x + list[2] - 1) return -1;
        int row = (int) Math.floor((mouseY - y) / ROW);
        if (row < 0 || row >= list[3]) return -1;
        int index = listOffset + row;
        return index < size ? index : -1;
    }

    /**
     * A one-pixel marker inside the list's right edge, sized and placed by how much of the list is
     * visible. For 10 members in 7 rows, span is 98 and height is 98 * 7 / 10 = 68. At listOffset
     * 3 the offset is (98 - 68) * 3 / 3 = 30, reaching the bottom. Height never drops below 6.
     */
    private void drawListMarker(GuiGraphics graphics, int[] list, int size) {
        if (size <= list[3]) return;
        int x = leftPos + list[0] + list[2];
        int y = topPos + list[1] + 1;
        int span = list[3] * ROW;
        int height = Math.max(6, span * list[3] / size);
        int offset = (span - height) * listOffset / (size - list[3]);
        graphics.fill(x - 3, y + offset, x - 2, y + offset + height, 0x80FFFFFF);
    }

    /**
     * The entry count of the page's scrolling list. Links counts none for an extension, so its
     * hidden list never scrolls.
     */
    private int listSize() {
        return switch (menu.tab()) {
            case RouterMenu.TAB_NETWORK -> info.members().size();
            case RouterMenu.TAB_LINKS -> extension() ? 0 : info.joinable().size();
            case RouterMenu.TAB_PAIR -> menu.nearby.size();
            default -> 0;
        };
    }

    /**
     * The layout of the page's scrolling list, or null on pages without one. This includes the
     * terminal, whose item grid scrolls by server rows instead.
     */
    private int @Nullable [] list() {
        return switch (menu.tab()) {
            case RouterMenu.TAB_NETWORK -> MEMBER_LIST;
            case RouterMenu.TAB_LINKS -> JOIN_LIST;
            case RouterMenu.TAB_PAIR -> PAIR_LIST;
            default -> null;
        };
    }

    /**
     * Called when info arrives and after each page switch.
     */
    private void onInfo() {
        if (menu.tab() == RouterMenu.TAB_LINKS) {
            // Keep the choice while it is still listed; a lone network is
            // chosen for the player.
            if (selectedJoin() == null)
                selected = info.joinable().size() == 1 ? info.joinable().getFirst().address() : -1;
            updateLinks();
        }
        int[] list = list();
        // Clamps so the last screen of rows stays full. 10 members in 7 rows allow offsets 0 to 3,
        // and a list no longer than its rows forces 0.
        if (list != null) listOffset = Math.clamp(listOffset, 0, Math.max(0, listSize() - list[3]));
    }

    // - Frame --------------------------------------------------------------------------------- //

    @Override
    protected void containerTick() {
        // Work that has to follow the server or the clock runs here once per tick.
        super.containerTick();
        switch (menu.tab()) {
            case RouterMenu.TAB_TERMINAL -> {
                // Fires once, on the tick the countdown reaches zero.
                if (searchDelay > 0 && --searchDelay == 0) sendSearch(pendingSearch);
                if (targetRow >= 0) {
                    // The target is dropped when the server reports the same row or after 20
                    // ticks. After that the scroller shows the menu's row again.
                    if (targetRow == menu.row() || ++targetAge > 20) targetRow = -1;
                }
                // Refreshed every tick so the bench buttons follow items entering and leaving the
                // slots.
                updateSortButtons();
            }
            case RouterMenu.TAB_WIFI -> {
                // Once the router is known, start from its current security.
                if (!securityKnown && menu.address() != 0) {
                    securityKnown = true;
                    open = !menu.secured();
                }
                updateWifi();
            }
            case RouterMenu.TAB_LINKS -> updateLinks();
            default -> {
            }
        }
    }

    /**
     * Enter submits the pairing or join form when its button is usable. A focused field takes
     * every other key except Escape, and returning canConsumeInput keeps keys such as the
     * inventory key from closing the screen while typing.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isConfirmation()) {
            if (menu.tab() == RouterMenu.TAB_PAIR && connect.active) {
                connectSelected();
                return true;
            }
            if (menu.tab() == RouterMenu.TAB_LINKS && join.visible && join.active) {
                joinSelected();
                return true;
            }
        }
        // A focused field keeps every key but Escape, so typing never closes
        // the screen.
        if (!event.isEscape() && getFocused() instanceof EditBox box && box.isFocused())
            return box.keyPressed(event) || box.canConsumeInput();
        return super.keyPressed(event);
    }

    /** Middle click, or Alt with the left button, toggles a network item as a
     *  favourite.
     */
    private boolean toggleFavourite(MouseButtonEvent event) {
        // Only network slots count, from NETWORK_START up to PLAYER_START, and only while they
        // hold an item. The item goes as its registry key string under action 12, with a click
        // sound.
        boolean alt = (event.modifiers() & GLFW.GLFW_MOD_ALT) != 0;
        boolean pick = event.button() == GLFW.GLFW_MOUSE_BUTTON_MIDDLE
            || event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && alt;
        if (menu.tab() != RouterMenu.TAB_TERMINAL || !pick) return false;
        if (hoveredSlot == null) return false;
        if (hoveredSlot.index < RouterMenu.NETWORK_START
            || hoveredSlot.index >= RouterMenu.PLAYER_START) return false;
        if (!hoveredSlot.hasItem()) return false;
        send(
            12,
            BuiltInRegistries.ITEM
                .getKey(hoveredSlot.getItem().getItem()).toString(),
            "",
            0
        );
        playClick();
        return true;
    }

    /**
     * Clicks are tried in a fixed order: favourite, sidebar, help, sub-bar, sort, page content.
     * Earlier areas win over later ones, and anything unclaimed goes to the inherited slot
     * handling.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Checked first, so a favourite click never reaches the slot.
        if (toggleFavourite(event)) return true;

        double mouseX = event.x();
        double mouseY = event.y();
        int tab = tabAt(mouseX, mouseY);
        // Only the left button switches tabs.
        if (tab >= 0 && event.button() == 0) {
            playClick();
            switchSideTab(tabs().get(tab).id);
            return true;
        }
        if (event.button() == 0 && overHelp(mouseX, mouseY)) {
            playClick();
            // The help button toggles: from help it returns to the terminal, and from any other
            // page it opens help.
            switchTab(menu.tab() == RouterMenu.TAB_HELP ? RouterMenu.TAB_TERMINAL : RouterMenu.TAB_HELP);
            return true;
        }
        int sub = subAt(mouseX, mouseY);
        if (sub >= 0 && event.button() == 0) {
            playClick();
            switchTab(SUB_PAGES[sub]);
            return true;
        }
        if (menu.tab() == RouterMenu.TAB_TERMINAL
            && event.button() == 1
            && sortType.isMouseOver(mouseX, mouseY)) {
            // Right-click flips the direction.
            playClick();
            sendSort(menu.sort(), !menu.descending());
            return true;
        }
        switch (menu.tab()) {
            case RouterMenu.TAB_TERMINAL -> {
                // Right-click clears the search.
                if (event.button() == 1 && search.isMouseOver(mouseX, mouseY)) {
                    search.setValue("");
                    setFocused(search);
                    search.setFocused(true);
                    return true;
                }
                // A left click on the track starts dragging only when there are rows to scroll,
                // and moves the scroller to the cursor at once.
                if (event.button() == 0
                    && over(mouseX, mouseY, TRACK_X, TRACK_Y, SCROLLER_W + 2, TRACK_H)
                    && menu.maxRow() > 0) {
                    dragging = true;
                    dragScroller(mouseY);
                    return true;
                }
            }
            case RouterMenu.TAB_NETWORK -> {
                // A click on the cross, the rightmost 16 pixels, arms removal for three seconds.
                // While removal is armed, a click anywhere on that row sends action 9 with the
                // address and disarms. Other row clicks fall through.
                int index = rowAt(MEMBER_LIST, info.members().size(), mouseX, mouseY);
                if (index >= 0) {
                    NetworkInfoPayload.Member member = info.members().get(index);
                    int crossX = leftPos + MEMBER_LIST[0] + MEMBER_LIST[2] - 16;
                    if (member.removable() && (mouseX >= crossX || confirming(member))) {
                        if (confirming(member)) {
                            send(9, Integer.toString(member.address()), "", 0);
                            confirmRemove = -1;
                        }
                        else {
                            confirmRemove = member.address();
                            confirmUntil = Util.getMillis() + 3_000L;
                        }
                        return true;
                    }
                }
            }
            case RouterMenu.TAB_LINKS -> {
                // Selection is stored by address, and a secured network moves focus to the
                // password. A second click on the same row, or a double click, goes on to join
                // when Join is active.
                int index = extension() ? -1 : rowAt(JOIN_LIST, info.joinable().size(), mouseX, mouseY);
                if (index >= 0) {
                    NetworkInfoPayload.Nearby net = info.joinable().get(index);
                    boolean again = net.address() == selected;
                    selected = net.address();
                    updateLinks();
                    if (net.secured()) {
                        setFocused(password);
                        password.setFocused(true);
                    }
                    if ((doubleClick || again) && join.active) joinSelected();
                    return true;
                }
            }
            case RouterMenu.TAB_PAIR -> {
                // Same as Links, except that selected holds the row index.
                int index = rowAt(PAIR_LIST, menu.nearby.size(), mouseX, mouseY);
                if (index >= 0) {
                    boolean again = index == selected;
                    selected = index;
                    updatePair();
                    if (menu.nearby.get(index).secured()) {
                        setFocused(password);
                        password.setFocused(true);
                    }
                    if ((doubleClick || again) && connect.active) connectSelected();
                    return true;
                }
            }
            default -> {
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * While a drag that started on the track is active, every move maps the cursor to a row.
     * mouseReleased ends the drag wherever the button is let go.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging) {
            dragScroller(event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return super.mouseReleased(event);
    }

    /**
     * Scrolls that are horizontal only pass through. On the terminal, over the well or track, each
     * notch moves one row, up for positive amounts. On list pages the offset moves one entry per
     * notch, only when the list is longer than its rows.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        if (amountY == 0) return super.mouseScrolled(mouseX, mouseY, amountX, amountY);
        if (menu.tab() == RouterMenu.TAB_TERMINAL) {
            if (over(mouseX, mouseY, WELL_X, WELL_Y, WELL_W, WELL_H)
                || over(mouseX, mouseY, TRACK_X, TRACK_Y, SCROLLER_W + 2, TRACK_H)) {
                scrollTo(currentRow() - (int) Math.signum(amountY));
                return true;
            }
        }
        int[] list = list();
        if (list != null && listSize() > list[3]) {
            // Example: with 10 members at offset 0, scrolling down (a negative amount) gives 0 -
            // (-1) = 1, within the 0..3 range.
            listOffset = Math.clamp(listOffset - (int) Math.signum(amountY), 0, listSize() - list[3]);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, amountX, amountY);
    }

    // - Drawing ------------------------------------------------------------------------------- //

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Extensions on Links get the plain texture because their list is not drawn. Wi-Fi and
        // help use it as well.
        Identifier texture = switch (menu.tab()) {
            case RouterMenu.TAB_TERMINAL -> TERMINAL;
            case RouterMenu.TAB_NETWORK -> NETWORK;
            case RouterMenu.TAB_LINKS -> extension() ? PLAIN : LINKS;
            case RouterMenu.TAB_PAIR -> PAIRING;
            default -> PLAIN;
        };
        // The texture is a 256 by 256 sheet, of which the window-sized top-left region is drawn.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);

        // Drawn after the background so the tabs, ghosts, help button and sub-bar appear over it,
        // all in screen coordinates.
        renderTabs(graphics);
        renderGhosts(graphics);
        renderHelpButton(graphics, mouseX, mouseY);
        renderSubBar(graphics, mouseX, mouseY);

        switch (menu.tab()) {
            case RouterMenu.TAB_TERMINAL -> {
                int max = menu.maxRow();
                int travel = TRACK_H - 2 - SCROLLER_H;
                // Mirrors dragScroller. Row 5 of 10 sits round(55 * 0.5) = 28 pixels down the
                // travel. With max 0, the disabled sprite sits at the top.
                int offset = max == 0 ? 0 : Math.round(travel * ((float) currentRow() / max));
                graphics.blitSprite(
                    RenderPipelines.GUI_TEXTURED,
                    max > 0 ? SCROLLER : SCROLLER_DISABLED,
                    leftPos + TRACK_X + 1,
                    topPos + TRACK_Y + 1 + offset,
                    SCROLLER_W,
                    SCROLLER_H
                );
            }
            case RouterMenu.TAB_NETWORK -> renderMembers(graphics, mouseX, mouseY);
            case RouterMenu.TAB_LINKS -> renderJoinable(graphics, mouseX, mouseY);
            case RouterMenu.TAB_PAIR -> renderPairList(graphics, mouseX, mouseY);
            default -> {
            }
        }
    }

    /**
     * Labels are drawn relative to the window. The default case covers pages without their own
     * labels, such as pairing, and draws the title and a password label at y 93.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        switch (menu.tab()) {
            case RouterMenu.TAB_TERMINAL -> renderTerminalLabels(graphics);
            case RouterMenu.TAB_NETWORK -> renderNetwork(graphics);
            case RouterMenu.TAB_WIFI -> renderWifiLabels(graphics);
            case RouterMenu.TAB_LINKS -> renderLinksLabels(graphics);
            case RouterMenu.TAB_HELP -> renderHelp(graphics);
            default -> {
                line(graphics, title, 8, 5, imageWidth - 16, TEXT);
                graphics.drawString(font, tr("password_label"), titleLabelX, 93, TEXT, false);
            }
        }
    }

    /** The stock count over the network's own slots, and only there: everything
     *  else, the bench included, uses the usual count.
     */
    @Override
    protected void renderSlotContents(
        GuiGraphics graphics,
        ItemStack stack,
        Slot slot,
        @Nullable String countString
    ) {
        // Network slots draw their count from the menu's stock. The empty count string keeps
        // renderItemDecorations from drawing the stack size while it still draws the other
        // decorations.
        if (slot.index >= RouterMenu.NETWORK_START
            && slot.index < RouterMenu.PLAYER_START) {
            // The last argument is a seed taken from the slot's position, x + y * imageWidth.
            graphics.renderItem(stack, slot.x, slot.y, slot.x + slot.y * imageWidth);
            graphics.renderItemDecorations(font, stack, slot.x, slot.y, "");
            if (menu.favourite(slot.index - RouterMenu.NETWORK_START))
                drawStar(graphics, slot.x - 1, slot.y - 1);

            long total = menu.count(slot.index - RouterMenu.NETWORK_START);
            // Counts of 0 and 1 show no number.
            if (total <= 1) return;

            String text = compact(total);
            // Longer labels are drawn smaller to stay inside the slot.
            float scale = text.length() > 2 ? 0.75F : 1.0F;
            graphics.pose().pushMatrix();
            // Translates to the slot's bottom-right corner, scales there, and right-aligns the
            // text 8 pixels above it. A two-character label such as 64 is drawn at full size, and
            // 1.2k at three quarters.
            graphics.pose().translate(slot.x + 17, slot.y + 17);
            graphics.pose().scale(scale, scale);
            graphics.drawString(font, text, -font.width(text), -8, 0xFFFFFFFF, true);
            graphics.pose().popMatrix();
            return;
        }

        super.renderSlotContents(graphics, stack, slot, countString);
    }

    /** A five-point star, drawn pixel by pixel. */
    private static void drawStar(GuiGraphics graphics, int x, int y) {
        // Each # is one pixel of a 5 by 5 grid starting one pixel above and left of the slot,
        // followed by one dark pixel under the middle column.
        String[] star = {"..#..", ".###.", "#####", ".###.", "#.#.#"};
        for (int r = 0; r < star.length; r++)
            for (int c = 0; c < star[r].length(); c++)
                if (star[r].charAt(c) == '#')
                    graphics.fill(x + c, y + r, x + c + 1, y + r + 1, 0xFFFFD84A);
        graphics.fill(x + 2, y + 5, x + 3, y + 6, 0xFF7A5A00);
    }

    /** A short label for a count: from a thousand on it takes a unit suffix.
     *  Printed exactly under a thousand, so a modest stock reads as itself.
     */
    static String compact(long count) {
        // Divides by 1000 until the value is below 1000 or the last unit is reached. 1,234 gives
        // 1.2k, 2,500 gives 2.5k, 15,600 gives 15k and 999,999 gives 999k. Past T nothing more is
        // divided, so five quadrillion reads 5000T.
        if (count < 1000) return Long.toString(count);
        String[] units = {"k", "M", "B", "T"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Below ten, one decimal place is kept, rounded down.
        if (value < 10) {
            // Rounding down to tenths never overstates. 1,050,000 is 1.05 M, flooring gives 1.0,
            // and a whole number prints without the decimal, as 1M.
            double tenths = Math.floor(value * 10) / 10;
            String shown = tenths == Math.floor(tenths)
                ? Long.toString((long) tenths)
                : String.format(Locale.ROOT, "%.1f", tenths);
            return shown + units[unit];
        }
        // From ten on, the whole part is printed and the fraction is dropped.
        return (long) value + units[unit];
    }

    /**
     * Network slots get the exact total, grouped in the default locale's format, a favourite line
     * when marked, and the two action hints. Other slots keep the usual tooltip.
     */
    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> lines = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        if (hoveredSlot != null
            && hoveredSlot.index >= RouterMenu.NETWORK_START
            && hoveredSlot.index < RouterMenu.PLAYER_START) {
            // The exact number behind the slot's short one.
            long total = menu.count(hoveredSlot.index - RouterMenu.NETWORK_START);
            lines.add(tr("total", NumberFormat.getIntegerInstance().format(total)).withStyle(
                ChatFormatting.GRAY
            ));
            if (menu.favourite(hoveredSlot.index - RouterMenu.NETWORK_START))
                lines.add(tr("favourite").withStyle(ChatFormatting.GOLD));

            lines.add(tr("take_hint").withStyle(ChatFormatting.DARK_GRAY));
            lines.add(tr("favourite_hint").withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /**
     * Restores the cursor, draws, then picks one tooltip by priority: ghost, help button, sub-bar,
     * sidebar, member or join rows, then the terminal's role and truncation lines. Those last two
     * areas are 10 pixels tall from roleY - 1, the truncation one 11 lower when a role line is
     * shown, matching renderTerminalLabels. The role tooltip key ends in the role number.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The remembered cursor is restored once, and only while still fresh.
        if (savedMouseUntil != 0) {
            if (Util.getMillis() < savedMouseUntil)
                GLFW.glfwSetCursorPos(minecraft.getWindow().handle(), savedMouseX, savedMouseY);
            // Cleared even when expired, so a saved position is applied at most once.
            savedMouseUntil = 0;
        }
        super.render(graphics, mouseX, mouseY, partialTick);

        int hoveredTab = tabAt(mouseX, mouseY);
        List<Component> tip = null;
        int hoveredSub = subAt(mouseX, mouseY);
        Component ghost = ghostTooltip(mouseX, mouseY);
        if (ghost != null) tip = List.of(ghost);
        else if (overHelp(mouseX, mouseY))
            tip = List.of(tr("tab_help"), tr("tab_help_about").withStyle(ChatFormatting.GRAY));
        else if (hoveredSub >= 0) tip = List.of(
            tr(SUB_KEYS[hoveredSub]),
            tr("tab_" + new String[] {"network", "wifi", "links"}[hoveredSub] + "_about")
                .withStyle(ChatFormatting.GRAY)
        );
        else if (hoveredTab >= 0) {
            // Sidebar tooltips use the same key pattern as heading: tab_ plus the key, and the
            // same with _about.
            String key = tabs().get(hoveredTab).key;
            tip = List.of(
                tr("tab_" + key),
                tr("tab_" + key + "_about").withStyle(ChatFormatting.GRAY)
            );
        }
        else if (menu.tab() == RouterMenu.TAB_NETWORK && infoReceived)
            tip = memberTooltip(mouseX, mouseY);
        else if (menu.tab() == RouterMenu.TAB_LINKS && infoReceived)
            tip = joinTooltip(mouseX, mouseY);
        else if (menu.tab() == RouterMenu.TAB_TERMINAL
            && terminalRole() != null
            && over(mouseX, mouseY, INFO_X, roleY - 1, imageWidth - 7 - INFO_X, 10)) tip = List.of(
                tr("role_tip_" + menu.role(), networkName(), menu.mainAddress())
            );
        else if (menu.tab() == RouterMenu.TAB_TERMINAL
            && menu.truncated()
            && over(mouseX, mouseY, INFO_X, roleY + (terminalRole() != null ? 11 : 0) - 1, imageWidth - 7 - INFO_X, 10)) tip = List.of(
                tr("truncated_tip")
            );
        if (tip != null) {
            // Tooltip lines are wrapped at 170 pixels.
            List<FormattedCharSequence> wrapped = new ArrayList<>();
            // Each part is wrapped on its own, so long lines become several while the parts stay
            // in order.
            for (Component part : tip) wrapped.addAll(font.split(part, 170));
            graphics.setTooltipForNextFrame(wrapped, mouseX, mouseY);
        }
        // Draws the hovered slot's item tooltip, which is separate from the one set above.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
