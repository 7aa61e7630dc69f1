package com.cyvolor.mod;

import static com.cyvolor.mod.TestWorld.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvolor.mod.block.ModBlocks;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.client.FilterCableScreen;
import com.cyvolor.mod.client.RouterScreen;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.network.FillGridPayload;
import com.cyvolor.mod.network.GhostPayload;
import com.cyvolor.mod.network.NetworkInfoPayload;
import com.cyvolor.mod.network.NoticePayload;
import com.cyvolor.mod.network.SearchPayload;
import com.cyvolor.mod.network.StockPayload;
import com.cyvolor.mod.network.TerminalPayload;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** J1 (mod loading) and J2 (client setup), through the host stand-in's loader. */
class LoadingTest {
    /**
     * The router's position; j2 places the filter cable one block along z from it.
     */
    private static final BlockPos ROUTER = new BlockPos(0, 64, 0);

    @Test
    void j1LoadingRegistersEverything() {
        StandInHost host = StandInHost.start();
        // These totals count only entries in the mod's namespace, so vanilla entries never shift
        // them.
        assertEquals(11, ours(BuiltInRegistries.BLOCK));
        assertEquals(14, ours(BuiltInRegistries.ITEM));
        assertEquals(6, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(2, ours(BuiltInRegistries.MENU));
        assertSame(ModBlocks.ROUTER.get(), BuiltInRegistries.BLOCK.getValue(
                Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "router")));
        // Compared as an ordered list of registry paths, so adding, removing or reordering a tab
        // entry fails this check; its 14 entries match the item count above.
        assertEquals(List.of("network_cable", "filter_cable", "import_cable", "export_cable", "pliers", "router",
                "server", "phone", "antenna_2g", "antenna_4g", "antenna_5g", "antenna_satellite", "range_upgrade",
                "stability_upgrade"), CyvoLorMod.CYVOLOR_TAB.get().getDisplayItems().stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());

        // A fresh world writes the config with its defaults.
        assertEquals(List.of(64, 128, 512, 1024, 4096, 64), Stream.of(Config.WIFI, Config.TWO_G, Config.FOUR_G,
                Config.FIVE_G, Config.MAX_CABLES, Config.MAX_FORCED_CHUNKS).map(v -> v.get()).toList());
        // The file sits under the world directory, which shows the config is written per world as
        // a server config.
        assertTrue(Files.exists(host.worldDir.resolve("serverconfig/cyvolor-server.toml")));

        // Each listed payload type must be registered with version "7"; a new payload type is
        // checked only once it is added to this list.
        Stream.of(TerminalPayload.TYPE, FillGridPayload.TYPE, SearchPayload.TYPE, GhostPayload.TYPE,
                StockPayload.TYPE, NoticePayload.TYPE, NetworkInfoPayload.TYPE)
                .forEach(type -> assertEquals("7", PayloadRegistrar.registration(type).version()));
        // RouterBlockEntity.CHUNKS must be among the host's registered chunk ticket controllers.
        assertTrue(StandInHost.ticketControllers().contains(RouterBlockEntity.CHUNKS));

        // The mod's common setup, run again as the loader runs it, logs its line.
        PrintStream err = System.err;
        // System.err points at the buffer only while the event is posted, and the finally block
        // restores it, so a throwing post cannot leave stderr redirected for later tests.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            StandInHost.mod(CyvoLorMod.MODID).getEventBus().post(new FMLCommonSetupEvent());
        } finally {
            System.setErr(err);
        }
        // The supplier prints the captured log only when the assertion fails.
        assertTrue(log.toString().contains("CyvoLor loaded"), log::toString);
    }

    @Test
    void j2ClientSetup() {
        StandInHost host = StandInHost.start();
        ModContainer mod = StandInHost.mod(CyvoLorMod.MODID);
        // The factory is asked for a screen with a null parent.
        assertInstanceOf(ConfigurationScreen.class,
                mod.getExtensionPoint(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));

        // The two menus open their screens.
        place(host, ModItems.ROUTER.get(), ROUTER);
        open(host, ROUTER);
        assertInstanceOf(RouterScreen.class, host.client.screen);
        // Closing the container first leaves host.client.screen free, so the next check sees the
        // filter cable's screen.
        host.client.player.closeContainer();
        place(host, ModItems.FILTER_CABLE.get(), ROUTER.offset(0, 0, 1));
        open(host, ROUTER.offset(0, 0, 1));
        assertInstanceOf(FilterCableScreen.class, host.client.screen);
        host.client.player.closeContainer();

        // Tint: the four cables, an undyed one the default blue.
        for (var cable : List.of(ModBlocks.NETWORK_CABLE, ModBlocks.FILTER_CABLE, ModBlocks.IMPORT_CABLE,
                ModBlocks.EXPORT_CABLE)) {
            // Each of the four cable blocks must share the very handler registered for the plain
            // cable.
            assertSame(BlockColors.get(ModBlocks.NETWORK_CABLE.get()), BlockColors.get(cable.get()));
        }
        BlockPos cable = ROUTER.offset(0, 0, 1);
        // Tint index 0 of an undyed cable is the default blue 0xFF4283DE.
        assertEquals(0xFF4283DE, BlockColors.getColor(host.level.getBlockState(cable), host.level, cable, 0));

        // HUD: an unpaired phone, then one paired to the router, held on the client.
        hold(host, new ItemStack(ModItems.PHONE.get()));
        assertEquals(List.of("Not paired", "Right-click a router to pair"), hud(host).texts());
        // Clicking the router's top with the phone held pairs it, since the router block passes
        // phone clicks on; the HUD is read again after ten ticks.
        click(host, ROUTER, Direction.UP);
        tick(host, 10);
        GuiGraphics paired = hud(host);
        String ssid = ((RouterBlockEntity) host.level.getBlockEntity(ROUTER)).getNetworkName();
        assertEquals(List.of("Wi-Fi", ssid), paired.texts());
        // Four bars, each with its shadow, all lit green for Wi-Fi.
        assertEquals(List.of(0x66000000, 0xFF4FD8B4), paired.drawn().stream()
                .filter(d -> d.kind() == GuiGraphics.Kind.FILL).map(d -> d.colour()).distinct().toList());
        // Eight fills made of only two colours give four bars, each drawn once with its shadow.
        assertEquals(8, paired.drawn().stream().filter(d -> d.kind() == GuiGraphics.Kind.FILL).count());

        // Tooltips: name, description (the antenna's range from the config) and use line.
        assertEquals(List.of("2G Antenna", "Carries the network up to 128 blocks.",
                "Wire it to a router; right-click with upgrades to install them."), tooltip(host, ModItems.ANTENNA_2G.get()));
        assertEquals(3, tooltip(host, ModItems.ROUTER.get()).size());
        // A vanilla stick shows one line, its name, so the extra lines are not added to it.
        assertEquals(1, tooltip(host, Items.STICK).size());
    }

    @Test
    void configComesFromTheWorldClampedAndTooltipsWaitForIt() {
        // Sets wifiRange above its range, fourGRange inside it, fiveGRange below it and
        // maxCableBlocks to a string. The expected list shows 99999 clamped to 4096, 300 kept, 0
        // raised to 1 and the string replaced by the default 4096, while keys not set keep their
        // defaults.
        StandInHost host = start("wifiRange = 99999\nfourGRange = 300\nfiveGRange = 0\nmaxCableBlocks = \"many\"\n");
        assertEquals(List.of(4096, 128, 300, 1, 4096, 64), Stream.of(Config.WIFI, Config.TWO_G, Config.FOUR_G,
                Config.FIVE_G, Config.MAX_CABLES, Config.MAX_FORCED_CHUNKS).map(v -> v.get()).toList());
        assertEquals("Carries the network up to 300 blocks.", tooltip(host, ModItems.ANTENNA_4G.get()).get(1));
        assertEquals("Carries the network up to 1 blocks.", tooltip(host, ModItems.ANTENNA_5G.get()).get(1));
        // The satellite's description names no range.
        assertEquals("Reaches anywhere under open sky.", tooltip(host, ModItems.ANTENNA_SATELLITE.get()).get(1));

        // Out of a world the server config is not loaded: the range reads "?".
        host.stop();
        // After the host stops, the range is printed as "?" in place of a number.
        assertEquals("Carries the network up to ? blocks.", tooltip(host, ModItems.ANTENNA_2G.get()).get(1));
    }

    @Test
    void cableTintFollowsItsDyes() {
        StandInHost host = StandInHost.start();
        place(host, ModItems.NETWORK_CABLE.get(), ROUTER);
        hold(host, new ItemStack(Items.RED_DYE));
        host.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BLUE_DYE));
        // Red is in the main hand and blue in the off hand, and one click on the cable's top
        // applies both. Index 1 gets red as an opaque ARGB value and index 2 gets -1.
        click(host, ROUTER, Direction.UP);
        // Blue (the lower dye id) is the base: as a stripe's base it stays the default blue; no third tint.
        assertEquals(List.of(0xFF4283DE, 0xFF000000 | DyeColor.RED.getTextureDiffuseColor(), -1), tints(host, ROUTER));
    }

    /**
     * Counts entries whose registry key has the mod id as its namespace.
     */
    private static <T> long ours(Registry<T> registry) {
        return StreamSupport.stream(registry.spliterator(), false)
                .filter(v -> registry.getKey(v).getNamespace().equals(CyvoLorMod.MODID)).count();
    }

    /**
     * Reads the tooltip as plain strings, built with an empty context, the client player and the
     * normal flag.
     */
    private static List<String> tooltip(StandInHost host, ItemLike item) {
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, host.client.player, TooltipFlag.NORMAL)
                .stream().map(c -> c.getString()).toList();
    }

    private static List<Integer> tints(StandInHost host, BlockPos pos) {
        // Tint indices 0, 1 and 2 of the block at pos, in that order.
        return Stream.of(0, 1, 2)
                .map(i -> BlockColors.getColor(host.level.getBlockState(pos), host.level, pos, i)).toList();
    }
}
