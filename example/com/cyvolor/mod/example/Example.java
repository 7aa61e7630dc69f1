package com.cyvolor.mod.example;

import com.cyvolor.mod.item.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;

/**
 * Loads the mod on the host stand-in, builds a router, a cable and a chest with a few items, opens
 * the router's terminal as the player and prints the text its screen draws.
 */
public final class Example {
    private Example() {}

    public static void main(String[] args) {
        StandInHost host = StandInHost.start();
        BlockPos router = new BlockPos(0, 64, 0);
        BlockPos chest = router.offset(2, 0, 0);
        host.player.setPos(0.5, 64, 2.5); // standing beside the router, in reach of it

        // Placed as a player places them: the item in hand, a right-click into the spot.
        place(host, ModItems.ROUTER.get(), router);
        place(host, ModItems.NETWORK_CABLE.get(), router.offset(1, 0, 0));
        place(host, Items.CHEST, chest);
        ChestBlockEntity contents = (ChestBlockEntity) host.level.getBlockEntity(chest);
        contents.setItem(0, new ItemStack(Items.COBBLESTONE, 48));
        contents.setItem(1, new ItemStack(Items.IRON_INGOT, 12));
        contents.setItem(2, new ItemStack(Items.COBBLESTONE, 64));
        contents.setItem(3, new ItemStack(Items.BOOK, 3));

        // A second of game time: the router rescans its cables every 20 ticks.
        for (int i = 0; i < 20; i++) {
            host.server.tick();
            host.client.tick();
        }

        // Right-click the router with an empty hand: the terminal opens on the client.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        click(host, router);
        host.server.tick();
        host.client.tick();

        GuiGraphics graphics = new GuiGraphics();
        host.client.screen.render(graphics, 0, 0, 0);
        System.out.println("The terminal (" + host.client.screen.getTitle().getString() + ") draws:");
        // The text lines, and each item icon by its name (its count is the text drawn after it).
        for (GuiGraphics.Drawn drawn : graphics.drawn()) {
            if (drawn.kind() == GuiGraphics.Kind.TEXT || drawn.kind() == GuiGraphics.Kind.ITEM) {
                System.out.println(drawn.kind() == GuiGraphics.Kind.ITEM ? "  [" + drawn.text() + "]" : "  " + drawn.text());
            }
        }
        host.stop();
    }

    private static void place(StandInHost host, ItemLike item, BlockPos pos) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        click(host, pos);
    }

    private static void click(StandInHost host, BlockPos pos) {
        Vec3 top = new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        host.player.useItemOnBlock(InteractionHand.MAIN_HAND, new BlockHitResult(top, Direction.UP, pos, false));
    }
}
