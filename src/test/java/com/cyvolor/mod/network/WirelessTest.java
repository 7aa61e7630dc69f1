/*
 * End-to-end tests for wireless router networks: a world host places routers, antennas, cables,
 * chests and a server block, then ticks the world to let scans, links and timers run. Commands go
 * through send with a command number and two strings, and tests tick between sends because
 * commands are rate-limited. Outcomes are read back from the player's last chat message, sent
 * packets, played sounds, forced chunks and the network queries on RouterNetwork. The load helper
 * saves a router, edits keys in that save and loads it back, which builds broken states such as
 * cycles or stale uplinks that normal play cannot reach.
 */
package com.cyvolor.mod.network;

import static com.cyvolor.mod.TestWorld.*;
import static com.cyvolor.mod.item.ModItems.*;
import static com.cyvolor.mod.menu.RouterMenu.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyvolor.mod.TestWorld;
import com.cyvolor.mod.block.AntennaMastBlock;
import com.cyvolor.mod.blockentity.*;
import com.cyvolor.mod.client.SignalBars;
import com.cyvolor.mod.item.PhoneItem;
import com.cyvolor.mod.menu.RouterMenu;
import com.cyvolor.mod.transfer.ValueInput;

import java.util.*;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The routers' network, the server block, antennas, phones, sounds and the server config (J16-J22, J26). */
class WirelessTest {
    /**
     * Chat text expected when an antenna refuses a module because it already holds as many of that
     * kind as it takes.
     */
    private static final String FULL = "No room for another module of this kind";
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * JUnit 5 makes a new test instance per method by default, so each test starts with its own
     * host; serverConfig replaces it with one built from config text.
     */
    private StandInHost h = StandInHost.start();

    /**
     * Every block sits at height 64, the same height the tests give the player, so distances come
     * only from x and z.
     */
    private static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    /**
     * Each click hits the upper face, so which side is clicked never changes the outcome.
     */
    private void click(BlockPos pos) {
        TestWorld.click(h, pos, Direction.UP);
    }

    /**
     * The zero asks for no cable line beside the router, so each router here stands alone unless a
     * test adds cables or antennas.
     */
    private RouterBlockEntity router(int x, int z) {
        return TestWorld.router(h, at(x, z), 0);
    }

    private ItemStack hand() {
        return h.player.getMainHandItem();
    }

    private void use() {
        h.player.useItem(InteractionHand.MAIN_HAND);
    }

    /**
     * Fails if the open menu is not a router menu, because the cast is unchecked.
     */
    private int tab() {
        return ((RouterMenu) h.player.containerMenu).tab();
    }

    private boolean air(BlockPos pos) {
        return h.level.getBlockState(pos).isAir();
    }

    /**
     * Only the newest message is compared, so a test checks each reply right after the action that
     * caused it.
     */
    private void said(String expected) {
        assertEquals(expected, h.player.messages().getLast().text().getString());
    }

    /**
     * Every packet on the connection is cast to a sound packet, so this only works while sounds
     * are the only packets sent; it returns their pitches in send order.
     */
    private List<Float> beeps(ServerPlayer player) {
        return player.connection.sent().stream().map(p -> ((ClientboundSoundPacket) p).pitch()).toList();
    }

    /**
     * Keeps only the network-info payloads, in send order, so a test can count them or read the
     * newest.
     */
    private List<NetworkInfoPayload> infos() {
        return PacketDistributor.sentTo(h.player).stream()
                .filter(p -> p instanceof NetworkInfoPayload).map(p -> (NetworkInfoPayload) p).toList();
    }

    @Test
    void wifiTab() {
        RouterBlockEntity a = router(0, 0), b = router(20, 0);
        hold(h, new ItemStack(PHONE.get()));
        click(a.getBlockPos());
        ItemStack phone = hand();
        assertTrue(PhoneItem.paired(phone, a));
        open(h, a.getBlockPos());

        // A name made only of spaces is rejected, which shows the name is trimmed before its
        // length is checked.
        send(h, 1, " ", "");
        said("The name must be 1 to 32 characters");
        tick(h, 2);
        send(h, 1, "x".repeat(33), "");
        said("The name must be 1 to 32 characters");
        tick(h, 2);
        // A valid name with no password and no trailing open flag is refused, so a network is
        // never left neither secured nor deliberately open.
        send(h, 1, "Home", "");
        said("Set a password or open the network");
        tick(h, 2);
        // Setting a password issues a new token, which is why a phone paired before this no longer
        // matches.
        send(h, 1, "Home", "secret");
        said("Saved; paired phones must pair again");
        assertTrue(a.secured());
        assertFalse(PhoneItem.paired(phone, a), "a new token locks the earlier phone out");
        tick(h, 1);
        send(h, 1, "Lost", ""); // within the 2-tick cooldown
        assertEquals("Home", a.getNetworkName());
        tick(h, 1);
        String token = a.token();
        // The padded name is stored trimmed; an empty password here keeps the token, so paired
        // phones stay valid and the reply has no re-pair warning.
        send(h, 1, " Home 2 ", "");
        said("Saved");
        assertEquals("Home 2", a.getNetworkName());
        assertEquals(token, a.token());
        tick(h, 2);
        // A duplicate name is allowed, but the reply names the other network's address.
        send(h, 1, b.getNetworkName(), "");
        said("Saved; " + b.getNetworkName() + " is also the name of network #" + b.address());
        tick(h, 2);
        // The trailing 1 opens the network; dropping the password also changes pairing, hence the
        // re-pair warning.
        send(h, 1, "Home", "", 1);
        said("Saved; paired phones must pair again");
        assertFalse(a.secured());
        tick(h, 2);
        send(h, 7, "nope", ""); // a password command: 20 ticks before the next one
        // Nineteen ticks leave the 20-tick password cooldown one tick short, so the rename at 125
        // is ignored and only the one after the next tick lands.
        tick(h, 19);
        send(h, 1, "Late", "", 1);
        assertEquals("Home", a.getNetworkName());
        tick(h, 1);
        send(h, 1, "Late", "", 1);
        assertEquals("Late", a.getNetworkName());

        // c joins the open network a with an empty password and becomes its extension; a rename
        // from an extension is refused and its name follows the main router.
        var c = router(0, 5);
        c.join(a, "");
        open(h, c.getBlockPos());
        send(h, 1, "Mine", "", 1);
        said("Managed by the main router of Late");
        assertEquals("Late", c.networkName());
    }

    @Test
    void links() {
        // Two 5G stations 1000 blocks apart; station puts the antenna two blocks east of the
        // router, which is why b's antenna is later broken at x 1002.
        var a = station(h, at(0, 0), ANTENNA_5G.get());
        var b = station(h, at(1000, 0), ANTENNA_5G.get());
        // A chest on b's side of the network, so its coal later shows up in a's terminal after b
        // joins.
        chest(h, at(1001, 1)).setItem(0, new ItemStack(Items.COAL, 5));
        // A router with no antenna 500 blocks away, used below to show a join that succeeds with
        // no route.
        var c = router(0, -500);
        a.configure("Base", "pw");
        tick(h, 20);

        var menu = open(h, b.getBlockPos());
        // The count taken right after opening is the baseline; 40 ticks at one update per second
        // add exactly two payloads.
        int sent = infos().size();
        tick(h, 40);
        assertEquals(sent + 2, infos().size(), "once a second");
        assertEquals(menu.containerId, infos().getLast().container());
        NetworkInfoPayload.Info info = infos().getLast().info();
        assertEquals(NetworkInfoPayload.ROLE_ALONE, info.role());
        // While b is still alone, a appears in its joinable list as secured and 1000 blocks away.
        assertEquals(List.of(new NetworkInfoPayload.Nearby("Base", a.address(), true, 1, 1000)), info.joinable());

        // Command 7 joins a network by address and password; a wrong password gives a single low
        // beep at pitch 0.6.
        send(h, 7, a.address(), "bad");
        said("Wrong password for Base");
        assertEquals(List.of(0.6f), beeps(h.player));
        tick(h, 20);
        send(h, 7, a.address(), "pw");
        said("Joined Base");
        // A successful join adds two rising beeps after the earlier failure beep.
        assertEquals(List.of(0.6f, 1.4f, 1.9f), beeps(h.player));
        tick(h, 20);
        send(h, 7, a.address(), "pw");
        said("Already part of Base");
        tick(h, 20);
        // 999 has three digits, so no router can hold it as an address.
        send(h, 7, 999, "pw");
        said("No network #999 found");
        // Members lists the main router first, then its extensions.
        assertEquals(List.of(a, b), RouterNetwork.members(b));
        tick(h, 20);
        info = infos().getLast().info();
        assertEquals(NetworkInfoPayload.ROLE_EXTENSION, info.role());
        // Seen from b, the first member is a at x offset -1000 and reported as connected.
        assertEquals(new NetworkInfoPayload.Member(a.address(), -1000, 0, 0, false, NetworkInfoPayload.STATUS_CONNECTED,
                true, 0, false), info.members().getFirst());

        open(h, c.getBlockPos());
        send(h, 7, a.address(), "pw");
        // c is recorded as joined, but with no antenna and 500 blocks of distance nothing links it
        // to a.
        said("Joined Base, but there is no route to its main router");
        RouterMenu atA = open(h, a.getBlockPos());
        // Storage from across the link sits from NETWORK_START on in the main router's terminal.
        assertEquals(Items.COAL, atA.getSlot(NETWORK_START).getItem().getItem());
        assertEquals(5, atA.count(0), "b's chest in a's terminal");
        // Command 9, sent from the main router, drops an extension by its address.
        send(h, 9, c.address(), "");
        said("Removed router #" + c.address());
        assertFalse(c.isExtension());

        // This is b's antenna, two blocks east of b.
        h.player.destroyBlock(at(1002, 0));
        tick(h, 20);
        assertFalse(RouterNetwork.connected(b), "the link is lost with the antenna");
        // Losing the link shrinks what b sees to itself, while a still counts b as part of its
        // network until b leaves.
        assertEquals(List.of(b), RouterNetwork.members(b));
        assertEquals(List.of(a, b), RouterNetwork.network(a));
        open(h, b.getBlockPos());
        // Command 8 leaves the current network and clears the entry on both sides.
        send(h, 8, "", "");
        said("Left Base");
        assertTrue(!b.isExtension() && a.extensions().isEmpty());

        // Past 256 members the rest are read through, so the joinable list after them stays whole.
        var buf = new RegistryFriendlyByteBuf();
        // One joinable entry placed after the members, so decoding must skip the surplus members
        // to reach it.
        var joinable = List.of(new NetworkInfoPayload.Nearby("Base", a.address(), true, 1, 1000));
        NetworkInfoPayload.CODEC.encode(buf, new NetworkInfoPayload(1, new NetworkInfoPayload.Info("Base", a.address(),
                a.address(), NetworkInfoPayload.ROLE_MAIN, false, 0, 0, 0, 0, 0,
                Collections.nCopies(300, info.members().getFirst()), joinable)));
        NetworkInfoPayload.Info read = NetworkInfoPayload.CODEC.decode(buf).info();
        // 300 members were encoded but only 256 are read back.
        assertEquals(256, read.members().size());
        // The joinable list after the skipped members still decodes intact.
        assertEquals(joinable, read.joinable());
    }

    @Test
    void serverBlock() {
        // A server block with cable to a storage chest and an import cable pulling from a coal
        // chest, all before any router is present.
        ServerBlockEntity server = place(h, SERVER.get(), at(0, 0));
        place(h, NETWORK_CABLE.get(), at(0, 1));
        ChestBlockEntity store = chest(h, at(0, 2));
        place(h, IMPORT_CABLE.get(), at(1, 0));
        chest(h, at(2, 0)).setItem(0, new ItemStack(Items.COAL, 20));
        tick(h, 40);
        assertNull(server.linkedRouter());
        // Sixteen moved means two runs of eight items each.
        assertEquals(16, store.getItem(0).getCount(), "its import cable ran twice while unlinked");

        router(-1, 0);
        // The server touches both the west and the north router; the north one is the one it links
        // to.
        var first = router(0, -1); // north comes before west in the walk
        router(0, -2);
        // A cable and a chest behind the third router, whose sticks the server can only reach
        // through the chain of routers.
        place(h, NETWORK_CABLE.get(), at(-1, -2));
        chest(h, at(-1, -3)).setItem(0, new ItemStack(Items.STICK, 7));
        // The server takes its network name from the linked router, so renaming that router
        // renames the server.
        first.configure("Wired", "");
        tick(h, 20);
        assertSame(first, server.linkedRouter());
        assertEquals("Wired", server.getNetworkName());

        // open returns the client copy of the menu; the server copy is the player's open menu, and
        // both must report wired.
        RouterMenu client = open(h, server.getBlockPos()), menu = (RouterMenu) h.player.containerMenu;
        assertTrue(menu.wired() && client.wired());
        assertEquals("Wired", h.client.screen.getTitle().getString());
        // A tab button is TAB_BUTTON minus the tab's index; asking for Wi-Fi on a server block
        // lands on the terminal instead.
        button(h, TAB_BUTTON - TAB_WIFI);
        assertEquals(TAB_TERMINAL, menu.tab());
        button(h, TAB_BUTTON - TAB_HELP);
        assertEquals(TAB_HELP, menu.tab());
        button(h, TAB_BUTTON);
        assertEquals(Items.STICK, menu.getSlot(NETWORK_START + 1).getItem().getItem(), "through routers");

        hold(h, new ItemStack(PHONE.get()));
        // Clicking a server with a phone refuses to pair and leaves the phone's data empty.
        click(server.getBlockPos());
        said("A server has no Wi-Fi; pair with a router");
        assertTrue(PhoneItem.data(hand()).isEmpty());
    }

    @Test
    void antennas() {
        var router = router(0, 0);
        List<ItemLike> tiers = List.of(ANTENNA_2G.get(), ANTENNA_4G.get(), ANTENNA_5G.get(),
                ANTENNA_SATELLITE.get());
        // Cables run east from the router, and each tier's antenna sits one block south of its own
        // cable.
        for (int i = 1; i <= 4; i++) {
            place(h, NETWORK_CABLE.get(), at(i, 0));
            place(h, tiers.get(i - 1), at(i, 1));
        }
        tick(h, 20);
        // The scan lists antennas in the order it meets them along the cable line, one per tier.
        assertEquals(List.of(Signal.TWO_G, Signal.FOUR_G, Signal.FIVE_G, Signal.SATELLITE),
                router.antennas().stream().map(AntennaBlockEntity::tier).toList());
        BlockPos five = at(3, 1);
        BlockState top = h.level.getBlockState(five.above(2));
        // A 5G antenna grows a mast two blocks high, and only the upper block carries TOP and the
        // tier.
        assertTrue(top.getValue(AntennaMastBlock.TOP) && top.getValue(AntennaMastBlock.TIER) == Signal.FIVE_G
                && !h.level.getBlockState(five.above()).getValue(AntennaMastBlock.TOP));

        hold(h, new ItemStack(RANGE_UPGRADE.get(), 5));
        // Five clicks with five range modules: four are accepted, the fifth is refused, and one
        // stays in the hand.
        for (int i = 0; i < 5; i++) click(five);
        said(FULL);
        assertEquals(1, hand().getCount());
        hold(h, new ItemStack(STABILITY_UPGRADE.get(), 2));
        // Clicking the mast top installs into the antenna below; the second stability module is
        // refused because one is the limit.
        click(five.above(2)); // through the mast
        click(five.above());
        said(FULL);
        hold(h, new ItemStack(Items.COAL));
        int before = h.player.messages().size();
        click(five);
        assertEquals(before, h.player.messages().size(), "only an empty hand describes");
        hold(h, ItemStack.EMPTY);
        click(five);
        // Describing needs an empty hand and lists range, modules, stabilization and the wired
        // router's network name.
        assertEquals(List.of("5G antenna · Range 2048 blocks", "Range modules: 4, stability modules: 1",
                "Stabilized: reachable from other dimensions", "Wired to " + router.getNetworkName()),
                h.player.messages().subList(before, before + 4).stream().map(m -> m.text().getString()).toList());

        h.player.setShiftKeyDown(true);
        // Shift-clicking the mast takes every module out: four range modules back into the held
        // slot and the stability module into slot 1.
        click(five.above());
        said("Modules removed");
        assertEquals(4, h.player.getInventory().getItem(0).getCount());
        assertTrue(h.player.getInventory().getItem(1).is(STABILITY_UPGRADE.get()));
        hold(h, ItemStack.EMPTY); // the modules went to the hand
        click(five);
        said("No modules installed");
        h.player.setShiftKeyDown(false);

        BlockPos two = at(1, 1);
        hold(h, new ItemStack(RANGE_UPGRADE.get(), 2));
        // Two range modules on the 2G antenna, which should drop as one stack of two when it
        // breaks.
        click(two);
        click(two);
        h.player.destroyBlock(two);
        assertTrue(air(two.above()) && air(two.above(2)), "masts fall without support");
        assertTrue(h.level.drops().stream().anyMatch(d -> d.getItem().is(RANGE_UPGRADE.get())
                && d.getItem().getCount() == 2), "modules dropped");
        h.player.destroyBlock(five.above(2));
        // Breaking the top of the mast also removes the antenna base three blocks below it.
        assertTrue(air(five), "breaking a mast breaks the antenna");
    }

    @Test
    void coverageAndSignal() {
        var home = station(h, at(0, 0), ANTENNA_2G.get());
        // A cable at x -1 lies in chunk -1, since that chunk holds blocks -16 to -1, so the
        // network spans chunks 0 and -1.
        place(h, NETWORK_CABLE.get(), at(-1, 0));
        var far = station(h, at(200, 0), ANTENNA_2G.get());
        var sat = station(h, at(90_000, 0), ANTENNA_SATELLITE.get());
        tick(h, 20);
        h.player.setPos(0.5, 64.5, 60.5);
        // Sixty blocks away is still Wi-Fi; at seventy the router's 2G antenna takes over.
        assertEquals(Signal.WIFI, home.signal(h.player));
        h.player.setPos(0.5, 64.5, 70.5);
        assertEquals(Signal.TWO_G, home.signal(h.player));
        h.player.setPos(2.5, 64.5, 250.5);
        // At about 250 blocks the player is past the 2G antenna's base range of 128.
        assertEquals(Signal.NONE, home.signal(h.player));
        assertFalse(RouterNetwork.reachable(home, far, List.of()));
        hold(h, new ItemStack(RANGE_UPGRADE.get(), 4));
        for (int i = 0; i < 4; i++) click(at(2, 0));
        // Four range modules double the 2G range to 256, so the player at about 250 blocks is
        // covered again.
        assertEquals(Signal.TWO_G, home.signal(h.player), "128 * 2 = 256");
        assertTrue(RouterNetwork.reachable(home, far, List.of()), "antennas link routers 200 apart");

        assertEquals(Signal.SATELLITE, sat.signal(h.player), "no distance for a satellite");
        // A block at height 80 above the player's column takes away open sky, which a satellite
        // signal needs.
        h.level.setBlock(new BlockPos(2, 80, 250), STONE, Block.UPDATE_ALL);
        assertEquals(Signal.NONE, sat.signal(h.player), "no open sky above the player");

        h.player.teleportTo(h.nether, 0.5, 64, 0.5);
        assertEquals(Signal.NONE, home.signal(h.player));
        h.player.teleportTo(h.level, 0.5, 64, 0.5);
        hold(h, new ItemStack(STABILITY_UPGRADE.get()));
        click(at(2, 0));
        h.player.teleportTo(h.nether, 0.5, 64, 0.5);
        // With a stability module the router reaches a player in another dimension, reported as
        // its own signal kind.
        assertEquals(Signal.DIMENSION, home.signal(h.player));
        // Chunks are forced only at the next scan, so the list stays empty until 20 ticks pass.
        assertTrue(h.level.getForcedChunks().isEmpty());
        tick(h, 20);
        assertEquals(Set.of(ChunkPos.asLong(0, 0), ChunkPos.asLong(-1, 0)), h.level.getForcedChunks());
        h.player.teleportTo(h.level, 0.5, 64, 0.5);
        h.player.setShiftKeyDown(true);
        click(at(2, 0));
        tick(h, 20);
        // Once the modules are removed the next scan releases both chunks.
        assertTrue(h.level.getForcedChunks().isEmpty(), "released when no longer wanted");
    }

    @Test
    void phone() {
        // Far stands 100 blocks out with a 2G antenna, so from the origin it is reached over 2G
        // while Home is reached over Wi-Fi.
        RouterBlockEntity home = router(0, 0), far = station(h, at(100, 0), ANTENNA_2G.get());
        home.configure("Home", "pw");
        far.configure("Far", "");
        tick(h, 20);
        h.player.setPos(0.5, 64, 0.5);
        hold(h, new ItemStack(PHONE.get()));
        // Using an unpaired phone opens the pairing tab, listing every network in reach with its
        // secured flag and signal kind.
        use();
        var page = (RouterMenu) h.client.player.containerMenu;
        assertEquals(TAB_PAIR, page.tab());
        assertEquals(List.of(new RouterMenu.Nearby("Home", home.address(), true, Signal.WIFI, 1),
                new RouterMenu.Nearby("Far", far.address(), false, Signal.TWO_G, 1)), page.nearby);
        // Command 6 pairs with a network in reach by address and password.
        send(h, 6, 999, "pw");
        said("No network in reach with that number");
        tick(h, 20);
        send(h, 6, home.address(), "no");
        said("Wrong password");
        tick(h, 20);
        send(h, 6, home.address(), "pw");
        said("Paired with Home");
        var remote = (RouterMenu) h.player.containerMenu;
        // A successful pairing at once opens a remote router menu that is marked connected.
        assertTrue(remote.remote && remote.connected && PhoneItem.paired(hand(), home));

        tick(h, 10);
        // Within 10 ticks the phone stores its signal as the enum ordinal and the network name as
        // ssid.
        assertEquals(Signal.WIFI.ordinal(), PhoneItem.data(hand()).getIntOr("signal", -1));
        assertEquals("Home", PhoneItem.data(hand()).getStringOr("ssid", ""));
        var tip = hand().getTooltipLines(Item.TooltipContext.EMPTY, h.player, TooltipFlag.NORMAL);
        assertEquals(4, tip.size());
        assertEquals("Paired with Home", tip.get(1).getString());

        // About 300 blocks from Home, which has no antenna, the paired network is out of reach, so
        // the next tick closes the remote menu.
        h.player.setPos(0.5, 64, 300.5);
        tick(h, 1);
        assertNull(h.player.containerMenu, "closed when the signal is lost");
        // With no signal, using the phone reports it and falls back to the pairing tab.
        use();
        said("No signal");
        assertEquals(TAB_PAIR, tab());
        h.player.setPos(0.5, 64, 0.5);
        h.player.setShiftKeyDown(true);
        // Shift-use opens the network tab; plain use with a signal opens the terminal.
        use();
        assertEquals(TAB_NETWORK, tab());
        h.player.setShiftKeyDown(false);
        use();
        assertEquals(TAB_TERMINAL, tab());
        // Switching the selected slot away from the phone closes its menu on the next tick.
        h.player.getInventory().setSelectedSlot(1);
        tick(h, 1);
        assertNull(h.player.containerMenu, "closed when the phone is let go");

        h.player.getInventory().setSelectedSlot(0);
        // Clicking another router's block re-pairs the held phone with that router.
        click(far.getBlockPos());
        said("Paired with Far");
        assertTrue(PhoneItem.paired(hand(), far));
        tick(h, 10);
        GuiGraphics hud = hud(h);
        assertEquals(List.of("2G", "Far"), hud.texts());
        // Over 2G the signal meter lights just one bar, drawn in the 2G colour.
        assertEquals(1, hud.drawn().stream().filter(d -> d.kind() == GuiGraphics.Kind.FILL
                && d.colour() == SignalBars.colour(Signal.TWO_G)).count(), "one bar lit");
    }

    @Test
    void sounds() {
        // A second player shows that the failure beeps reach only the player who acted.
        ServerPlayer other = h.server.addPlayer(new ServerPlayer(h.level, "Other"));
        var r = router(0, 0);
        hold(h, new ItemStack(PHONE.get()));
        click(r.getBlockPos());
        // Pairing plays the sound in the world at the router with no excluded player, so anyone
        // nearby hears it.
        assertEquals(new Level.PlayedSound(null, r.getBlockPos(), SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.BLOCKS,
                0.6f, 1.9f), h.level.sounds().getLast());
        open(h, r.getBlockPos());
        // Joining the router's own address fails with the single low beep.
        send(h, 7, r.address(), "");
        assertEquals(List.of(0.6f), beeps(h.player));
        assertTrue(other.connection.sent().isEmpty());
    }

    @Test
    void serverConfig() {
        // Config text shrinks Wi-Fi to 8 blocks, raises 5G range, caps the cable walk at 16 blocks
        // and allows one forced chunk.
        h = start("wifiRange = 8\nfiveGRange = 999999\nmaxCableBlocks = 16\nmaxForcedChunks = 1\n");
        var r = station(h, at(0, 0), ANTENNA_5G.get());
        // Nineteen cables westward exceed the 16-block budget, so the scan stops early and sets
        // truncated.
        for (int x = -1; x > -20; x--) place(h, NETWORK_CABLE.get(), at(x, 0));
        hold(h, new ItemStack(STABILITY_UPGRADE.get()));
        click(at(2, 0));
        tick(h, 20);
        // The configured 999999 is read back as 100,000, so the range is held to that ceiling.
        assertEquals(100_000, r.antennas().getFirst().range());
        assertTrue(r.truncated, "more than 16 blocks");
        // Cables reach into chunk -1 and beyond, but the limit of one forced chunk keeps only
        // chunk 0.
        assertEquals(Set.of(ChunkPos.asLong(0, 0)), h.level.getForcedChunks());
        h.player.setPos(0.5, 64, 9.5);
        // With Wi-Fi cut to 8 blocks, a player 9 blocks away is reached over 5G instead.
        assertEquals(Signal.FIVE_G, r.signal(h.player), "beyond the Wi-Fi range of 8");
        h.player.setPos(0.5, 64, 7.5);
        assertEquals(Signal.WIFI, r.signal(h.player));
    }

    /** Loads the router back from its own save with some keys changed. */
    private void load(RouterBlockEntity router, Object... changes) {
        // Starts from the router's own save, so any key not named in changes keeps its current
        // value.
        CompoundTag tag = router.saveCustomOnly(h.level.registryAccess());
        for (int i = 0; i < changes.length; i += 2) {
            // Changes come in key and value pairs; an Integer value is written as an int and any
            // other value is cast to String.
            if (changes[i + 1] instanceof Integer n) tag.putInt((String) changes[i], n);
            else tag.putString((String) changes[i], (String) changes[i + 1]);
        }
        router.loadWithComponents(new ValueInput(tag, h.level.registryAccess()));
    }

    @Test
    void rootsAndReachability() {
        List<RouterBlockEntity> r = new ArrayList<>();
        // Routers 0 to 21 stand one block apart; each of 1 to 17 takes the one before as an
        // extension, chaining 0 up to 17.
        for (int i = 0; i < 22; i++) {
            r.add(router(i, 0));
            if (i > 0 && i < 18) r.get(i - 1).join(r.get(i), ""); // a chain 0 -> 17
        }
        // The root walk gives up after 16 steps, so from 0 it stops at 16 and from 1 at 17.
        assertSame(r.get(16), RouterNetwork.root(r.get(0)), "a chain stops 16 steps up");
        assertSame(r.get(17), RouterNetwork.root(r.get(1)));

        // 1's uplink points back at 0 and 0 lists 1 as its extension, in the form
        // identity=address;, forming a two-router cycle.
        load(r.get(1), "uplink", r.get(0).address(), "uplinkIdentity", r.get(0).identity());
        load(r.get(0), "extensions", r.get(1).identity() + "=" + r.get(1).address() + ";");
        tick(h, 1);
        assertSame(r.get(0), RouterNetwork.root(r.get(0)), "a cycle: each is its own main");
        assertSame(r.get(1), RouterNetwork.root(r.get(1)));

        r.get(18).join(r.get(19), "");
        r.get(20).join(r.get(21), "");
        // 18 joins 19, then 19's saved extension list is emptied, so 19 no longer vouches for 18.
        load(r.get(19), "extensions", "");
        // 21 is marked removed, so 20's main router is no longer loaded.
        r.get(21).setRemoved(); // unloaded
        tick(h, 1);
        assertSame(r.get(18), RouterNetwork.root(r.get(18)), "the main no longer lists it");
        assertSame(r.get(20), RouterNetwork.root(r.get(20)), "the main is gone");
        // 20 becomes its own root but keeps its extension flag.
        assertTrue(r.get(20).isExtension());

        // Routers 60 blocks apart: x and z are 120 apart, beyond Wi-Fi, while y is within Wi-Fi of
        // both.
        RouterBlockEntity x = router(0, 100), y = router(60, 100), z = router(120, 100);
        assertFalse(RouterNetwork.reachable(x, z, List.of()));
        assertTrue(RouterNetwork.reachable(x, z, List.of(y)), "over Wi-Fi through y");
    }

    @Test
    void legacyUplinkToken() {
        RouterBlockEntity main = router(0, 0), late = router(4, 0);
        String token = main.token();
        main.configure("Main", "pw");
        // late is loaded with an uplink that carries main's old token, which setting a password
        // has already replaced.
        load(late, "uplink", main.address(), "uplinkToken", token);
        tick(h, 1);
        assertSame(late, RouterNetwork.root(late), "a revoked token does not migrate");
    }

    @Test
    void satelliteSky() {
        station(h, at(0, 0), ANTENNA_SATELLITE.get());
        station(h, at(5000, 0), ANTENNA_SATELLITE.get());
        // Satellite stations 5000 blocks apart and a 2G station 5000 blocks the other way.
        station(h, at(-5000, 0), ANTENNA_2G.get());
        h.player.teleportTo(h.nether, 0, 64, 0);
        // This satellite antenna is placed after the player moved to the nether, under that
        // dimension's ceiling.
        AntennaBlockEntity n = place(h, ANTENNA_SATELLITE.get(), at(0, 0));
        tick(h, 20);
        var a = (AntennaBlockEntity) h.level.getBlockEntity(at(2, 0));
        var b = (AntennaBlockEntity) h.level.getBlockEntity(at(5002, 0));
        var g = (AntennaBlockEntity) h.level.getBlockEntity(at(-4998, 0));
        // Sky is read from the mast's top, and a satellite with sky links at any distance, even
        // with a 2G antenna, in both directions.
        assertTrue(a.sky() && a.reaches(b) && a.reaches(g) && g.reaches(a), "read from the mast's top, any distance");
        assertFalse(n.sky() || a.reaches(n) || n.reaches(a) || n.covers(h.player), "a ceiling has no sky");
        // Stone six blocks above a's base lies above its mast, so a loses sky and every link it
        // had.
        h.level.setBlock(new BlockPos(2, 70, 0), STONE, Block.UPDATE_ALL);
        assertFalse(a.sky() || a.reaches(b) || b.reaches(a) || a.reaches(g));
    }

    @Test
    void passwordsAndRevocation() {
        String hash = Passwords.hash("id", "pw");
        // Two hashes of the same identity and password differ, so each carries its own salt.
        assertNotEquals(hash, Passwords.hash("id", "pw"), "salted");
        assertTrue(Passwords.matches(hash, "id", "pw"));
        // A hash is bound to its identity, and malformed stored values never match.
        assertFalse(Passwords.matches(hash, "other", "pw") || Passwords.matches("no colon", "id", "pw")
                || Passwords.matches("!!:??", "id", "pw"));
        var r = router(0, 0);
        String token = r.token();
        // Configuring an open router with no password returns false and leaves its token as it
        // was.
        assertFalse(r.configure("A", ""));
        // An open router accepts only the empty password.
        assertTrue(r.accepts("") && !r.accepts("x") && token.equals(r.token()));
    }
}
