package com.cyvolor.mod.item;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.Sounds;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.blockentity.ServerBlockEntity;
import com.cyvolor.mod.menu.RouterMenu;
import com.cyvolor.mod.network.Signal;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The phone: right-clicking a Router pairs the phone with that Router's network; any ordinary
 * right-click after that opens the Router menu for that network. The phone only remembers which
 * network it belongs to.
 */
@EventBusSubscriber(modid = CyvoLorMod.MODID)
public class PhoneItem extends Item {

    public PhoneItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Returns a copy, or an empty tag when the stack has no custom data. Changes to the result
     * never reach the stack, so writes go through CustomData.update.
     */
    public static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Binds a phone to the main Router of {@code touched}'s network.
     */
    public static void pair(ItemStack stack, RouterBlockEntity touched) {
        // Always binds to main(), so touching any Router of a network gives the same pairing.
        RouterBlockEntity router = touched.main();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // paired() checks networkId and accessToken. dimension and routerPos only tell
            // resolve() where to look. ssid is for display only.
            tag.putString("networkId", router.identity());
            tag.putString("accessToken", router.token());
            tag.putString("dimension", router.getLevel().dimension().identifier().toString());
            tag.putLong("routerPos", router.getBlockPos().asLong());
            tag.putString("ssid", router.getNetworkName());
        });
    }

    /** Is {@code stack} paired to {@code router}'s network? */
    public static boolean paired(ItemStack stack, RouterBlockEntity router) {
        if (!stack.is(ModItems.PHONE.get())) {
            return false;
        }
        CompoundTag tag = data(stack);
        // Both values must match, so a Router whose token has changed no longer accepts phones
        // paired earlier.
        return tag.getStringOr("networkId", "").equals(router.identity())
                && tag.getStringOr("accessToken", "").equals(router.token());
    }

    /**
     * The Router {@code stack}'s phone is paired to, if that Router is currently loaded and the pairing
     * still matches both its network id and its access token; otherwise {@code null}.
     */
    public static RouterBlockEntity resolve(ServerPlayer player, ItemStack stack) {
        CompoundTag tag = data(stack);
        // A missing or malformed dimension parses to null, so an unpaired phone resolves to null
        // here.
        Identifier id = Identifier.tryParse(tag.getStringOr("dimension", ""));
        if (id == null) {
            return null;
        }
        ServerLevel level = player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // A missing position falls back to 0L. The block entity type check and paired() below
        // still guard that spot.
        BlockPos pos = BlockPos.of(tag.getLongOr("routerPos", 0L));
        // isLoaded comes first so that resolving never forces a chunk to load.
        if (level != null && level.isLoaded(pos)
                && level.getBlockEntity(pos) instanceof RouterBlockEntity router && paired(stack, router)) {
            return router;
        }
        return null;
    }

    /** The phone {@code player} is holding, whether in the main or off hand. */
    public static ItemStack held(Player player) {
        // When both hands hold a phone, the main hand wins.
        if (player.getMainHandItem().is(ModItems.PHONE.get())) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().is(ModItems.PHONE.get())) {
            return player.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    /** Opens the Router menu for {@code player} on {@code router} (possibly {@code null}). */
    public static void open(ServerPlayer player, RouterBlockEntity router) {
        // A null Router opens the pairing page, which use() also uses as its fallback.
        RouterMenu.open(player, router, true, router == null ? RouterMenu.TAB_PAIR : RouterMenu.TAB_TERMINAL);
    }

    /** Right-clicking a Router with the phone pairs it. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // A server has no wireless access of its own.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ServerBlockEntity) {
            // The message is sent only on the server, and only when a player caused the click.
            if (!context.getLevel().isClientSide() && context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(
                        Component.translatable("message.cyvolor.server_no_wifi"), true);
            }
            // SUCCESS consumes the click, so use() does not also run on a Server.
            return InteractionResult.SUCCESS;
        }
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof RouterBlockEntity router) {
            if (!context.getLevel().isClientSide()) {
                // The pairing is written only on the server.
                pair(context.getItemInHand(), router);
                if (context.getPlayer() != null) {
                    context.getPlayer().displayClientMessage(
                            Component.translatable("message.cyvolor.paired", router.networkName()), true);
                }
                Sounds.pairedAt(context.getLevel(), context.getClickedPos());
            }
            return InteractionResult.SUCCESS;
        }
        // PASS on any other block lets the click fall through to use(), which opens the menu.
        return InteractionResult.PASS;
    }

    /**
     * Right-clicking the air opens the paired Router's menu when the Router is found and in signal range,
     * otherwise the fallback page. Sneaking opens the information page instead.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Menus open only on the server. The client still returns SUCCESS below.
        if (player instanceof ServerPlayer server) {
            RouterBlockEntity router = resolve(server, player.getItemInHand(hand));
            if (router == null) {
                open(server, null);
            } else {
                router.rescanNetwork(); // refresh the network before checking the signal
                if (router.signal(player) == Signal.NONE) {
                    player.displayClientMessage(Component.translatable("message.cyvolor.no_signal"), true);
                    open(server, null);
                } else {
                    // Sneaking opens the network page, otherwise the terminal.
                    RouterMenu.open(server, router, true, player.isShiftKeyDown() ? RouterMenu.TAB_NETWORK : RouterMenu.TAB_TERMINAL);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Every ten ticks, stores the held phone's signal strength and network name on the stack. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Runs on the server only, every 10 ticks of each player's own tickCount, which is twice a
        // second at 20 ticks per second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 10 != 0) {
            return;
        }
        ItemStack phone = held(player);
        if (phone.isEmpty()) {
            return;
        }
        RouterBlockEntity router = resolve(player, phone);

        // Only write the stack data when something changed.
        int signal = router == null ? 0 : router.signal(player).ordinal();
        CompoundTag tag = data(phone);
        // With no Router, the stored ssid is reused, so only a change in signal triggers a write.
        String ssid = router == null ? tag.getStringOr("ssid", "") : router.getNetworkName();
        // The default of -1 never equals an ordinal, so the first tick with a phone always writes.
        if (tag.getIntOr("signal", -1) != signal || !tag.getStringOr("ssid", "").equals(ssid)) {
            CustomData.update(DataComponents.CUSTOM_DATA, phone, t -> {
                t.putInt("signal", signal);
                if (!ssid.isEmpty()) {
                    t.putString("ssid", ssid); // keep the last name if no Router is found
                }
            });
        }
    }

    /**
     * Only replay the equip animation when the slot or the item changes, not when the phone's status
     * data is updated.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The status update every ten ticks changes the stack data, which would otherwise replay
        // the animation each time.
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        CompoundTag tag = data(stack);
        // A phone counts as paired once it has a networkId. A missing ssid shows as "?".
        if (tag.getStringOr("networkId", "").isEmpty()) {
            lines.accept(Component.translatable("tooltip.cyvolor.phone.unpaired").withStyle(ChatFormatting.GRAY));
        } else {
            lines.accept(Component.translatable("tooltip.cyvolor.phone.paired",
                    tag.getStringOr("ssid", "?")).withStyle(ChatFormatting.GRAY));
        }
        lines.accept(Component.translatable("tooltip.cyvolor.phone.use").withStyle(ChatFormatting.DARK_GRAY));
        lines.accept(Component.translatable("tooltip.cyvolor.phone.sneak").withStyle(ChatFormatting.DARK_GRAY));
    }
}
