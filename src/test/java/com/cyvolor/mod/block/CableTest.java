package com.cyvolor.mod.block;

import static com.cyvolor.mod.block.CableConnection.CABLE;
import static com.cyvolor.mod.block.CableConnection.FLOOR;
import static com.cyvolor.mod.block.CableConnection.NONE;
import static com.cyvolor.mod.block.CableConnection.PLUG;
import static com.cyvolor.mod.block.CableConnection.PLUG_LOW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.cyvolor.mod.TestWorld;
import com.cyvolor.mod.item.ModItems;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

class CableTest {
    private static final Direction S = Direction.SOUTH, E = Direction.EAST, W = Direction.WEST,
            U = Direction.UP, D = Direction.DOWN;

    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    private static BlockState state(StandInHost h, BlockPos pos) {
        return h.level.getBlockState(pos);
    }

    private static CableConnection side(StandInHost h, BlockPos pos, Direction d) {
        return state(h, pos).getValue(NetworkCableBlock.CONNECTIONS.get(d));
    }

    private static long sounds(Level level, SoundEvent sound) {
        return level.sounds().stream().filter(s -> s.sound() == sound).count();
    }

    private static void cable(StandInHost h, BlockPos pos) {
        TestWorld.place(h, ModItems.NETWORK_CABLE.get(), pos);
    }

    /** Right-clicks the top of {@code pos} with {@code item}, the hit leaning (dx, dz) from the centre. */
    private static InteractionResult use(StandInHost h, ItemStack item, BlockPos pos, double dx, double dz) {
        TestWorld.hold(h, item);
        return h.player.useItemOnBlock(InteractionHand.MAIN_HAND, TestWorld.hit(pos, U, dx, 0.5, dz));
    }

    private static InteractionResult pliers(StandInHost h, BlockPos pos, double dx, double dz) {
        return use(h, new ItemStack(ModItems.PLIERS.get()), pos, dx, dz);
    }

    private static InteractionResult dye(StandInHost h, BlockPos pos, Item dye) {
        return use(h, new ItemStack(dye), pos, 0, 0);
    }

    private static Player.Message lastMessage(StandInHost h) {
        return h.player.messages().getLast();
    }

    private static int colour(StandInHost h, BlockPos pos) {
        return NetworkCableBlock.colour(h.level, pos);
    }

    /** The shape's boxes in sixteenths: minX, minY, minZ, maxX, maxY, maxZ each. */
    private static List<List<Double>> boxes(StandInHost h, BlockPos pos) {
        return state(h, pos).getShape(h.level, pos).toAabbs().stream()
                .map((AABB b) -> List.of(b.minX * 16, b.minY * 16, b.minZ * 16, b.maxX * 16, b.maxY * 16, b.maxZ * 16))
                .toList();
    }

    // ---- J3 placing ------------------------------------------------------------

    @Test
    void placingDerivesEachSideFromItsNeighbours() {
        StandInHost h = StandInHost.start();
        ServerLevel level = h.level;
        for (int x = 0; x < 5; x++) {
            level.setBlock(at(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        TestWorld.place(h, ModItems.ROUTER.get(), at(0, 1, 0));
        TestWorld.place(h, Items.CHEST, at(1, 1, 1));
        // A: a low router to the west, a chest to the south; one click for the two plugs.
        BlockPos a = at(1, 1, 0);
        cable(h, a);
        assertEquals(PLUG_LOW, side(h, a, W));
        assertEquals(PLUG, side(h, a, S));
        assertEquals(NONE, side(h, a, E));
        assertEquals(1, sounds(level, SoundEvents.TRIPWIRE_CLICK_ON));
        assertFalse(state(h, a).getValue(NetworkCableBlock.HUB));
        // B beside A, both on the stone floor: a floor seam on both ends; A now has three sides.
        BlockPos b = at(2, 1, 0);
        cable(h, b);
        assertEquals(FLOOR, side(h, b, W));
        assertEquals(FLOOR, side(h, a, E));
        assertTrue(state(h, a).getValue(NetworkCableBlock.HUB));
        assertEquals(1, sounds(level, SoundEvents.TRIPWIRE_CLICK_ON));
        // A single floor link runs as one flat tape across the block.
        assertEquals(List.of(List.of(0.0, 0.0, 6.0, 16.0, 3.0, 10.0)), boxes(h, b));
        // Stone next to B stays NONE; a server placed later plugs B's east side.
        level.setBlock(at(2, 1, 1), Blocks.STONE.defaultBlockState(), 3);
        TestWorld.place(h, ModItems.SERVER.get(), at(3, 1, 0));
        assertEquals(NONE, side(h, b, S));
        assertEquals(PLUG, side(h, b, E));
        // Above the router: a full plug downwards; above A a vertical link is CABLE, never FLOOR.
        BlockPos c = at(0, 2, 0);
        BlockPos d = at(1, 2, 0);
        cable(h, c);
        cable(h, d);
        assertEquals(PLUG, side(h, c, D));
        assertEquals(CABLE, side(h, c, E));
        assertEquals(CABLE, side(h, d, D));
        assertEquals(CABLE, side(h, a, U));
        assertEquals(10.0, state(h, c).getShape(level, c).max(Direction.Axis.Y) * 16);
        // An antenna on top of D plugs it.
        TestWorld.place(h, ModItems.ANTENNA_2G.get(), at(1, 3, 0));
        assertEquals(PLUG, side(h, d, U));
        // Removing the chest and B re-derives A: the hub goes with its third side.
        h.player.destroyBlock(at(1, 1, 1));
        assertEquals(NONE, side(h, a, S));
        assertTrue(state(h, a).getValue(NetworkCableBlock.HUB));
        h.player.destroyBlock(b);
        assertEquals(NONE, side(h, a, E));
        assertFalse(state(h, a).getValue(NetworkCableBlock.HUB));
        // Placed into water the cable is waterlogged and holds the water; a lone cable lies flat north-south.
        BlockPos wet = at(8, 5, 8);
        level.setBlock(wet, Blocks.WATER.defaultBlockState(), 3);
        cable(h, wet);
        assertTrue(state(h, wet).getValue(NetworkCableBlock.WATERLOGGED));
        assertEquals(Fluids.WATER, level.getFluidState(wet).getType());
        assertFalse(state(h, c).getValue(NetworkCableBlock.WATERLOGGED));
        assertEquals(List.of(List.of(6.0, 0.0, 0.0, 10.0, 3.0, 16.0)), boxes(h, wet));
        // A cable whose only link is the one above stands as a centred column.
        BlockPos column = at(8, 7, 8);
        cable(h, column);
        cable(h, column.above());
        assertTrue(boxes(h, column).stream().allMatch(box -> box.get(0) >= 6 && box.get(2) >= 6 && box.get(3) <= 10 && box.get(5) <= 10),
                boxes(h, column).toString());
    }

    // ---- J4 pliers -------------------------------------------------------------

    @Test
    void pliersCutAndRejoinTheAimedSide() {
        StandInHost h = StandInHost.start();
        BlockPos a = at(0, 5, 0);
        BlockPos b = at(1, 5, 0);
        cable(h, a);
        cable(h, b);
        // The top face is clicked near its east edge: the east side is aimed at, not the top.
        assertEquals(InteractionResult.SUCCESS, pliers(h, a, 0.3, 0));
        assertEquals(NONE, side(h, a, E));
        assertEquals(NONE, side(h, b, W));
        assertTrue(NetworkCableBlock.isCut(h.level, a, E) && NetworkCableBlock.isCut(h.level, b, W));
        assertEquals(new Player.Message(Component.translatable("message.cyvolor.cut"), true), lastMessage(h));
        assertEquals(1, sounds(h.level, SoundEvents.SHEEP_SHEAR));
        // The cut side is rejoined, on both ends.
        assertEquals(InteractionResult.SUCCESS, pliers(h, a, 0.3, 0));
        assertEquals(CABLE, side(h, a, E));
        assertEquals(CABLE, side(h, b, W));
        assertFalse(NetworkCableBlock.isCut(h.level, b, W));
        assertEquals(Component.translatable("message.cyvolor.joined_cable"), lastMessage(h).text());
        assertEquals(1, sounds(h.level, SoundEvents.TRIPWIRE_CLICK_ON));
        // Cut again, then B goes: the cut is cleared, but there is nothing to join; no sound.
        pliers(h, a, 0.3, 0);
        h.player.destroyBlock(b);
        assertEquals(InteractionResult.SUCCESS, pliers(h, a, 0.3, 0));
        assertFalse(NetworkCableBlock.isCut(h.level, a, E));
        assertEquals(Component.translatable("message.cyvolor.nothing_to_join"), lastMessage(h).text());
        // Nothing connected nor cut on that side: nothing to cut.
        assertEquals(InteractionResult.SUCCESS, pliers(h, a, 0.3, 0));
        assertEquals(Component.translatable("message.cyvolor.nothing_to_cut"), lastMessage(h).text());
        assertEquals(2, sounds(h.level, SoundEvents.SHEEP_SHEAR));
        assertEquals(1, sounds(h.level, SoundEvents.TRIPWIRE_CLICK_ON));
        assertEquals(5, h.player.messages().size());

        // On the client the click is cancelled with SUCCESS too, but the cable stays joined and nothing is said.
        Level client = h.clientLevel;
        client.setBlock(a, ModBlocks.NETWORK_CABLE.get().defaultBlockState(), 3);
        client.setBlock(b, ModBlocks.NETWORK_CABLE.get().defaultBlockState(), 3);
        Player local = h.client.player;
        local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PLIERS.get()));
        var event = new PlayerInteractEvent.RightClickBlock(local, InteractionHand.MAIN_HAND, a, TestWorld.hit(a, U, 0.3, 0.5, 0));
        NeoForge.EVENT_BUS.post(event);
        assertTrue(event.isCanceled());
        assertEquals(InteractionResult.SUCCESS, event.getCancellationResult());
        assertEquals(CABLE, client.getBlockState(a).getValue(NetworkCableBlock.CONNECTIONS.get(E)));
        assertTrue(local.messages().isEmpty() && client.sounds().isEmpty());
    }

    // ---- J5 dyeing ---------------------------------------------------------------

    @Test
    void dyeColoursStripesAndPaintsTheRun() {
        StandInHost h = StandInHost.start();
        BlockPos a = at(0, 5, 0), b = at(1, 5, 0), c = at(2, 5, 0), d = at(3, 5, 0);
        for (BlockPos pos : List.of(a, b, c, d)) {
            cable(h, pos);
        }
        // Two dyes of one colour colour it plainly.
        h.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        assertEquals(InteractionResult.SUCCESS, dye(h, b, Items.RED_DYE));
        assertEquals(DyeColor.RED.getId(), colour(h, b));
        assertEquals(-1, colour(h, a));
        h.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // Blue is the natural colour.
        dye(h, b, Items.BLUE_DYE);
        assertEquals(-1, colour(h, b));
        assertEquals(2, sounds(h.level, SoundEvents.DYE_USE));
        // A dye in each hand, in either order, gives the same striped cable.
        h.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.GREEN_DYE));
        dye(h, c, Items.RED_DYE);
        h.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        dye(h, d, Items.GREEN_DYE);
        h.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        assertEquals(NetworkCableBlock.striped(DyeColor.RED, DyeColor.GREEN), colour(h, c));
        assertEquals(colour(h, c), colour(h, d));
        assertTrue(colour(h, c) >= 16);
        assertTrue(h.player.messages().isEmpty());
        // Sneaking paints the joined run of the start's colour: a and b, not the striped c.
        h.player.setShiftKeyDown(true);
        dye(h, a, Items.YELLOW_DYE);
        assertEquals(DyeColor.YELLOW.getId(), colour(h, b));
        assertEquals(colour(h, d), colour(h, c));
        assertEquals(new Player.Message(Component.translatable("message.cyvolor.dyed_run", 2), true), lastMessage(h));
        assertEquals(5, sounds(h.level, SoundEvents.DYE_USE));
        // The same again changes nothing: no sound, no message.
        assertEquals(InteractionResult.SUCCESS, dye(h, a, Items.YELLOW_DYE));
        assertEquals(5, sounds(h.level, SoundEvents.DYE_USE));
        assertEquals(1, h.player.messages().size());

        // The client tints base and stripe: the lower dye id is the base.
        assertEquals(0xFF000000 | DyeColor.GREEN.getTextureDiffuseColor(), BlockColors.getColor(state(h, c), h.level, c, 0));
        assertEquals(0xFF000000 | DyeColor.RED.getTextureDiffuseColor(), BlockColors.getColor(state(h, c), h.level, c, 1));
        assertEquals(0xFF000000 | DyeColor.YELLOW.getTextureDiffuseColor(), BlockColors.getColor(state(h, a), h.level, a, 1));
    }

    @Test
    void dyedItemPlacesItsColourAndTheCableGivesItBack() {
        StandInHost h = StandInHost.start();
        ItemStack red = new ItemStack(ModItems.NETWORK_CABLE.get());
        red.set(DataComponents.DYED_COLOR, new DyedItemColor(DyeColor.RED.getTextureDiffuseColor() & 0xFFFFFF));
        BlockPos pos = at(0, 5, 0);
        TestWorld.hold(h, red);
        TestWorld.click(h, pos, U);
        assertEquals(DyeColor.RED.getId(), colour(h, pos));
        h.player.destroyBlock(pos);
        ItemStack drop = h.level.drops().getLast().getItem();
        assertTrue(drop.is(ModItems.NETWORK_CABLE.get()));
        assertEquals(new DyedItemColor(DyeColor.RED.getTextureDiffuseColor() & 0xFFFFFF), drop.get(DataComponents.DYED_COLOR));
        // A blue-dyed item places a natural cable, and a natural cable drops an undyed item.
        ItemStack blue = new ItemStack(ModItems.NETWORK_CABLE.get());
        blue.set(DataComponents.DYED_COLOR, new DyedItemColor(DyeColor.BLUE.getTextureDiffuseColor() & 0xFFFFFF));
        TestWorld.hold(h, blue);
        TestWorld.click(h, pos, U);
        assertEquals(-1, colour(h, pos));
        h.player.destroyBlock(pos);
        assertFalse(h.level.drops().getLast().getItem().has(DataComponents.DYED_COLOR));
    }

    // ---- The rules -----------------------------------------------------------------

    @Test
    void aCutStoredOnEitherEndSeversTheEdge() {
        StandInHost h = StandInHost.start();
        BlockPos a = at(0, 5, 0), b = at(1, 5, 0);
        cable(h, a);
        TestWorld.place(h, Items.CHEST, b);
        assertEquals(PLUG, side(h, a, E));
        // Cut towards the chest: the flag lives on the cable's end only.
        pliers(h, a, 0.3, 0);
        assertEquals(NONE, side(h, a, E));
        // The chest becomes a cable: the old flag on a's end still severs the edge, seen from both ends.
        h.player.destroyBlock(b);
        cable(h, b);
        assertEquals(NONE, side(h, b, W));
        assertEquals(NONE, side(h, a, E));
        assertFalse(NetworkCableBlock.isCut(h.level, b, W));
        // The pliers on b's end find the cut on a's end and rejoin both.
        pliers(h, b, -0.3, 0);
        assertEquals(Component.translatable("message.cyvolor.joined_cable"), lastMessage(h).text());
        assertEquals(CABLE, side(h, a, E));
        assertFalse(NetworkCableBlock.isCut(h.level, a, E));
        // A hit near the centre aims at no side: the clicked face (the top, unconnected) gets NOTHING.
        pliers(h, b, 0.02, 0);
        assertEquals(Component.translatable("message.cyvolor.nothing_to_cut"), lastMessage(h).text());
        assertEquals(CABLE, side(h, b, W));
    }

    @Test
    void stripedColoursEncodeAnUnorderedPairAndDecodeToBaseAndStripe() {
        Set<Integer> seen = new HashSet<>();
        for (DyeColor x : DyeColor.values()) {
            assertEquals(x.getId(), NetworkCableBlock.baseDye(x.getId()));
            assertEquals(x.getId(), NetworkCableBlock.stripeDye(x.getId()));
            for (DyeColor y : DyeColor.values()) {
                int value = NetworkCableBlock.striped(x, y);
                assertEquals(value, NetworkCableBlock.striped(y, x));
                assertTrue(value >= 16 && value <= NetworkCableBlock.MAX_COLOUR);
                assertEquals(Math.min(x.getId(), y.getId()), NetworkCableBlock.baseDye(value));
                assertEquals(Math.max(x.getId(), y.getId()), NetworkCableBlock.stripeDye(value));
                if (x.getId() <= y.getId()) {
                    assertTrue(seen.add(value));
                }
            }
        }
        assertEquals(-1, NetworkCableBlock.baseDye(-1));
    }

    @Test
    void sneakingFloodMatchesTheStartColourAndStopsAt512() {
        StandInHost h = StandInHost.start();
        int length = 515;
        for (int x = 0; x < length; x++) {
            h.level.setBlock(at(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
            h.level.setBlock(at(x, 1, 0), ModBlocks.NETWORK_CABLE.get().defaultBlockState(), 3);
        }
        assertEquals(FLOOR, side(h, at(1, 1, 0), W));
        // A red cable joined to the start is not of its colour and keeps its own.
        BlockPos red = at(0, 2, 0);
        cable(h, red);
        dye(h, red, Items.RED_DYE);
        assertEquals(CABLE, side(h, red, D));
        h.player.setShiftKeyDown(true);
        dye(h, at(0, 1, 0), Items.ORANGE_DYE);
        assertEquals(new Player.Message(Component.translatable("message.cyvolor.dyed_run", 512), true), lastMessage(h));
        assertEquals(DyeColor.ORANGE.getId(), colour(h, at(511, 1, 0)));
        assertEquals(-1, colour(h, at(512, 1, 0)));
        assertEquals(DyeColor.RED.getId(), colour(h, red));
    }
}
