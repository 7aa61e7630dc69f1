package com.cyvolor.mod;

import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.network.FillGridPayload;
import com.cyvolor.mod.network.TerminalPayload;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The steps every test takes as a player would: build, right-click, click in a menu and let the world tick. */
public final class TestWorld {
    private TestWorld() {}

    /** A world whose server config file holds {@code config}. */
    public static StandInHost start(String config) {
        try {
            Path world = Files.createTempDirectory("cyvolor-world");
            Files.createDirectories(world.resolve("serverconfig"));
            Files.writeString(world.resolve("serverconfig/cyvolor-server.toml"), config);
            return StandInHost.start(world);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void hold(StandInHost host, ItemStack stack) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** Places {@code item} at {@code pos} with the player's main hand, as a click into that spot; the block entity. */
    @SuppressWarnings("unchecked")
    public static <T> T place(StandInHost host, ItemLike item, BlockPos pos) {
        hold(host, new ItemStack(item));
        click(host, pos, Direction.UP);
        return (T) host.player.level().getBlockEntity(pos);
    }

    /** A router at {@code pos} with {@code cables} network cables in a row east of it. */
    public static RouterBlockEntity router(StandInHost host, BlockPos pos, int cables) {
        RouterBlockEntity router = place(host, ModItems.ROUTER.get(), pos);
        for (int i = 1; i <= cables; i++) place(host, ModItems.NETWORK_CABLE.get(), pos.offset(i, 0, 0));
        return router;
    }

    /** A router with a cable east to an antenna two blocks away. */
    public static RouterBlockEntity station(StandInHost host, BlockPos pos, ItemLike antenna) {
        RouterBlockEntity router = router(host, pos, 1);
        place(host, antenna, pos.offset(2, 0, 0));
        return router;
    }

    /** A chest placed at {@code pos}, holding one of each item from its first slot. */
    public static ChestBlockEntity chest(StandInHost host, BlockPos pos, ItemLike... items) {
        ChestBlockEntity chest = place(host, Items.CHEST, pos);
        for (int i = 0; i < items.length; i++) chest.setItem(i, new ItemStack(items[i]));
        return chest;
    }

    public static int count(ChestBlockEntity chest, Item item) {
        return IntStream.range(0, 27).mapToObj(chest::getItem).filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** Right-clicks the {@code face} of the block at {@code pos}, hitting the middle of that face. */
    public static InteractionResult click(StandInHost host, BlockPos pos, Direction face) {
        return host.player.useItemOnBlock(InteractionHand.MAIN_HAND,
                hit(pos, face, face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5));
    }

    /** A hit on {@code face} of the block at {@code pos}, at (dx, dy, dz) from its centre. */
    public static BlockHitResult hit(BlockPos pos, Direction face, double dx, double dy, double dz) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5 + dx, pos.getY() + 0.5 + dy, pos.getZ() + 0.5 + dz),
                face, pos, false);
    }

    /** Right-clicks the block with an empty hand, standing beside it; the client's menu after a tick. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> T open(StandInHost host, BlockPos pos) {
        hold(host, ItemStack.EMPTY);
        host.player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 0.5);
        click(host, pos, Direction.UP);
        tick(host, 1);
        return (T) host.client.player.containerMenu;
    }

    /** A click in the client's open menu, sent through the game mode. */
    public static void click(StandInHost host, int slot, int button, ClickType type) {
        host.client.gameMode.handleInventoryMouseClick(host.client.player.containerMenu.containerId, slot, button,
                type, host.client.player);
    }

    public static void button(StandInHost host, int... ids) {
        for (int id : ids) host.client.gameMode.handleInventoryButtonClick(host.client.player.containerMenu.containerId, id);
    }

    /** A command typed in the open router screen, sent from the client. */
    public static void send(StandInHost host, int action, Object first, String second, int... flags) {
        ClientPacketDistributor.sendToServer(new TerminalPayload(host.client.player.containerMenu.containerId, action,
                String.valueOf(first), second, flags.length > 0 ? flags[0] : 0));
    }

    /** Asks the server to fill the open crafting grid with one of these choices per slot. */
    public static void fill(StandInHost host, List<List<Item>> grid) {
        ClientPacketDistributor.sendToServer(new FillGridPayload(host.client.player.containerMenu.containerId,
                grid.stream().map(choices -> choices.stream().map(BuiltInRegistries.ITEM::getId).toList()).toList(),
                false));
    }

    /** The mod's HUD layer drawn by the client, its player holding what the server player holds. */
    public static GuiGraphics hud(StandInHost host) {
        host.client.player.setItemInHand(InteractionHand.MAIN_HAND, host.player.getMainHandItem().copy());
        GuiGraphics graphics = new GuiGraphics();
        Gui.layer(Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "signal")).render(graphics, 0);
        return graphics;
    }

    /** Runs {@code ticks} server ticks, the client following each one. */
    public static void tick(StandInHost host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tick();
            host.client.tick();
        }
    }
}
