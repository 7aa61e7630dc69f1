package com.cyvolor.mod;

import static com.cyvolor.mod.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyvolor.mod.blockentity.AntennaBlockEntity;
import com.cyvolor.mod.blockentity.CableBlockEntity;
import com.cyvolor.mod.blockentity.FilterCableBlockEntity;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.network.AddressBook;
import com.cyvolor.mod.network.RouterNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;

/** The world saved, then loaded by a fresh server (J25). */
class SaveTest {
    private static final BlockPos MAIN = new BlockPos(0, 0, 0);
    private static final BlockPos ANTENNA = new BlockPos(2, 0, 0);
    private static final BlockPos EXTENSION = new BlockPos(0, 0, 4);
    private static final BlockPos CABLE = new BlockPos(0, 0, 8);
    private static final BlockPos FILTER = new BlockPos(0, 0, -2);

    private final StandInHost host = StandInHost.start();
    private StandInHost fresh;

    /** A secured main with an extension and an antenna with two range and a stability module. */
    private RouterBlockEntity build() {
        // Puts a router at MAIN with a 4G antenna at ANTENNA; the three upgrades placed at ANTENNA
        // are clicked onto that antenna.
        RouterBlockEntity main = station(host, MAIN, ModItems.ANTENNA_4G.get());
        place(host, ModItems.RANGE_UPGRADE.get(), ANTENNA);
        place(host, ModItems.RANGE_UPGRADE.get(), ANTENNA);
        place(host, ModItems.STABILITY_UPGRADE.get(), ANTENNA);
        main.configure("Home", "pw");
        // The extension joins the main with the password the main was just configured with.
        router(host, EXTENSION, 0).join(main, "pw");
        // A red cable cut from its neighbour, and a deny filter with a priority, listing stone.
        place(host, ModItems.NETWORK_CABLE.get(), CABLE);
        place(host, ModItems.NETWORK_CABLE.get(), CABLE.offset(1, 0, 0));
        // Placing red dye on the cable dyes it, which the first test checks by its colour not
        // being -1.
        place(host, Items.RED_DYE, CABLE);
        hold(host, new ItemStack(ModItems.PLIERS.get()));
        // Pliers on the east face cut the link to the eastern neighbour; after load, that
        // neighbour must also read cut on its west side.
        click(host, CABLE, Direction.EAST);
        FilterCableBlockEntity filter = place(host, ModItems.FILTER_CABLE.get(), FILTER);
        filter.setPriority(7);
        filter.setAllow(false);
        // Stone goes into slot 3 of the filter's inventory.
        filter.filter().setItem(3, new ItemStack(Items.STONE));
        tick(host, 20);
        return main;
    }

    private static CompoundTag data(CompoundTag save, BlockPos pos) {
        // Matches each entry's packed position against pos.asLong(); when none matches, an
        // AssertionError naming the position fails the test.
        for (Tag entry : save.getCompoundOrEmpty("minecraft:overworld").getListOrEmpty("block_entities")) {
            if (((CompoundTag) entry).getLong("pos") == pos.asLong()) return ((CompoundTag) entry).getCompoundOrEmpty("data");
        }
        throw new AssertionError(pos);
    }

    @SuppressWarnings("unchecked")
    private static <T> T at(StandInHost world, BlockPos pos) {
        return (T) world.level.getBlockEntity(pos);
    }

    private void load(CompoundTag save) {
        fresh = StandInHost.start();
        fresh.server.load(save);
        // Twenty ticks after loading let the loaded entities run once more before any check.
        tick(fresh, 20);
    }

    @Test
    void theWorldComesBackAsItWasSaved() {
        RouterBlockEntity main = build();
        CableBlockEntity cable = at(host, CABLE);
        // Address 4242 is claimed before saving, so the last check can show it is still taken
        // after loading.
        AddressBook.get(host.server).claim(4242, "a router far away", host.level.getRandom());
        assertNotEquals(-1, cable.colour());

        load(host.server.save());
        RouterBlockEntity main2 = at(fresh, MAIN);
        RouterBlockEntity extension2 = at(fresh, EXTENSION);
        assertEquals(List.of("Home", main.identity(), main.token(), main.address()),
                List.of(main2.getNetworkName(), main2.identity(), main2.token(), main2.address()));
        // The loaded main still checks the password: "pw" passes and the empty string fails.
        assertTrue(main2.accepts("pw") && !main2.accepts(""));
        assertEquals(1, main2.extensions().size());
        assertEquals(main.extensions(), main2.extensions());
        assertEquals(main.address(), extension2.uplink());
        assertTrue(RouterNetwork.connected(extension2));
        assertTrue(main2.bridging());
        AntennaBlockEntity antenna = at(fresh, ANTENNA);
        // The loaded range must equal the range the original antenna reports.
        assertEquals(((AntennaBlockEntity) at(host, ANTENNA)).range(), antenna.range());
        assertTrue(antenna.stabilized());
        CableBlockEntity cable2 = at(fresh, CABLE);
        assertEquals(cable.colour(), cable2.colour());
        assertTrue(cable2.isCut(Direction.EAST) && ((CableBlockEntity) at(fresh, CABLE.offset(1, 0, 0))).isCut(Direction.WEST));
        FilterCableBlockEntity filter = at(fresh, FILTER);
        assertEquals(List.of(7, false, Items.STONE), List.of(filter.priority(), filter.allow(), filter.filter().getItem(3).getItem()));
        // The address book came back through its codec: a number held elsewhere stays taken.
        assertNotEquals(4242, AddressBook.get(fresh.server).claim(4242, "a newcomer", fresh.level.getRandom()));
    }

    @Test
    void oldAndEditedSavesAreMigratedAndClamped() {
        RouterBlockEntity main = build();
        String extensionId = ((RouterBlockEntity) at(host, EXTENSION)).identity();
        // Read before the edits. The final assertion divides out the built factor of two range
        // modules, 1 + 2 * 0.25 = 1.5.
        double range = ((AntennaBlockEntity) at(host, ANTENNA)).range();
        CompoundTag save = host.server.save();
        // An older save: the extension knows its main by its token only, the main lists nobody.
        data(save, EXTENSION).putString("uplinkIdentity", "");
        data(save, EXTENSION).putString("uplinkToken", main.token());
        // An empty extensions string leaves the main listing no extensions.
        data(save, MAIN).putString("extensions", "");
        // Hand-edited values out of range.
        data(save, CABLE).putInt("colour", 999);
        // 0x7FFF sets more bits than there are sides; after load, each of the six sides reads cut.
        data(save, CABLE).putInt("cuts", 0x7FFF);
        data(save, FILTER).putInt("priority", 500);
        data(save, ANTENNA).putInt("module0", 99);
        data(save, ANTENNA).putInt("module1", -3);
        // An uplink number with no identity or token on the main.
        data(save, MAIN).putInt("uplink", 123_456);

        load(save);
        RouterBlockEntity main2 = at(fresh, MAIN);
        assertTrue(RouterNetwork.connected(at(fresh, EXTENSION))); // asking linkedTo migrates the link
        assertTrue(main2.extensions().containsKey(extensionId));
        CompoundTag again = data(fresh.server.save(), EXTENSION);
        // After another save, the extension stores the main's identity, and the token is stored as
        // empty.
        assertEquals(List.of(main2.identity(), ""), List.of(again.getString("uplinkIdentity"), again.getStringOr("uplinkToken", "")));
        assertFalse(main2.isExtension()); // an uplink without identity or token is dropped

        CableBlockEntity cable = at(fresh, CABLE);
        assertEquals(271, cable.colour());
        for (Direction side : Direction.values()) assertTrue(cable.isCut(side));
        // The edited priority of 500 comes back as 99.
        assertEquals(99, ((FilterCableBlockEntity) at(fresh, FILTER)).priority());
        AntennaBlockEntity antenna = at(fresh, ANTENNA);
        assertFalse(antenna.stabilized());
        assertTrue(fresh.level.getForcedChunks().isEmpty()); // known from the save, so released
        assertEquals(range / 1.5 * 2, antenna.range(), 1e-9); // four range modules: 1 + 4 * 0.25
    }
}
