// Stand-in for the host (Minecraft): the server's player: connection, menus, ticking and interactions.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    /** Null for a player without a client (nothing can be sent to it). */
    @Nullable
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.connection = new ServerGamePacketListenerImpl();
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Moves the player to {@code level} at (x, y, z). */
    public void teleportTo(ServerLevel level, double x, double y, double z) {
        setLevel(level);
        setPos(x, y, z);
    }

    /** The client playing as this player, if one was started for it. */
    @Nullable
    private Minecraft client() {
        Minecraft mc = Minecraft.getInstance();
        return mc.serverPlayer() == this && mc.player != null ? mc : null;
    }

    // ---- Menus -------------------------------------------------------------

    /**
     * Opens the provider's menu: the server menu is built and becomes {@link #containerMenu}, the extra data is
     * written, and the client builds its menu and screen from the same bytes; the two menus are paired so
     * broadcastChanges reaches the client.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
        extraData.accept(data);
        containerMenu = menu;
        Minecraft mc = client();
        if (mc != null) {
            menu.setClientTwin(mc.openServerMenu(menu.getType(), menu.containerId, provider.getDisplayName(), data));
            menu.broadcastChanges();
        }
        return OptionalInt.of(menu.containerId);
    }

    /** Closes the open menu here (removed runs) and on the client. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu == null) {
            return;
        }
        containerMenu = null;
        menu.removed(this);
        Minecraft mc = client();
        if (mc != null) {
            mc.player.clientSideCloseContainer();
        }
    }

    /** One tick: tickCount rises, PlayerTickEvent.Post fires, the open menu syncs and closes once invalid. */
    public void tick() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
        if (containerMenu != null) {
            containerMenu.broadcastChanges();
            if (!containerMenu.stillValid(this)) {
                closeContainer();
            }
        }
    }

    // ---- Interaction -------------------------------------------------------

    /**
     * A right-click on a block with {@code hand}: PlayerInteractEvent.RightClickBlock first (cancelling it ends the
     * click with its result), then the block's useItemOn (skipped when sneaking with something in hand), its
     * useWithoutItem on TRY_WITH_EMPTY_HAND, then the item's useOn; when all pass, the item's use, as the client
     * follows a passed block click with a use in the air.
     */
    public InteractionResult useItemOnBlock(InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        ServerLevel level = level();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        ItemStack stack = getItemInHand(hand);
        boolean skipBlock = isShiftKeyDown() && (!getMainHandItem().isEmpty() || !getOffhandItem().isEmpty());
        if (!skipBlock) {
            BlockState state = level.getBlockState(pos);
            InteractionResult result = state.useItemOn(stack, level, this, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, this, hit);
                if (result.consumesAction()) {
                    return result;
                }
            }
        }
        if (!stack.isEmpty()) {
            InteractionResult result = stack.getItem().useOn(new UseOnContext(this, hand, hit));
            if (result.consumesAction()) {
                return result;
            }
        }
        return useItem(hand);
    }

    /** A right-click in the air: the held item's use. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(level(), this, hand);
    }

    /**
     * Breaks the block at {@code pos} as this player: the block's playerWillDestroy, then the block is removed
     * (its fluid stays) and, unless creative, its drops come out. Returns whether the block was removed.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity entity = level.getBlockEntity(pos);
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, this);
        boolean removed = level.removeBlock(pos, false);
        if (removed && !isCreative()) {
            Block.dropResources(broken, level, pos, entity);
        }
        return removed;
    }
}
