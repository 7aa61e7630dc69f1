package com.cyvolor.mod;

import com.cyvolor.mod.block.AntennaBlock;
import com.cyvolor.mod.block.ModBlocks;
import com.cyvolor.mod.block.NetworkCableBlock;
import com.cyvolor.mod.client.FilterCableScreen;
import com.cyvolor.mod.client.RouterScreen;
import com.cyvolor.mod.client.SignalBars;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.item.PhoneItem;
import com.cyvolor.mod.menu.ModMenus;
import com.cyvolor.mod.network.Signal;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Client-side setup: config screen, signal HUD, cable colours, screens and tooltips. */
@Mod(value = CyvoLorMod.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = CyvoLorMod.MODID, value = Dist.CLIENT)
public class CyvoLorModClient {

    /**
     * This class is only loaded on the client. The screen edits the config specs this container
     * has registered.
     */
    public CyvoLorModClient(ModContainer container) {
        container.registerExtensionPoint(
                IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /** The signal indicator, drawn over everything. */
    @SubscribeEvent
    static void registerHud(RegisterGuiLayersEvent event) {
        // Registered above all other layers, so the indicator draws over the vanilla hud.
        event.registerAboveAll(
                Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "signal"),
                (graphics, delta) -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Hidden the same way the rest of the hud hides: F1 and the debug screen.
                    if (mc.player == null || mc.options.hideGui
                            || mc.gui.getDebugOverlay().showDebugScreen()) {
                        return;
                    }
                    ItemStack phone = PhoneItem.held(mc.player);
                    if (phone.isEmpty()) {
                        return;  // only shown while a phone is held
                    }
                    CompoundTag data = PhoneItem.data(phone);
                    // A phone counts as paired only when it stores a non-empty networkId. An
                    // unpaired phone always shows no signal, whatever value it holds; a missing
                    // signal reads as 0.
                    boolean paired = !data.getStringOr("networkId", "").isEmpty();
                    Signal signal = paired ? Signal.from(data.getIntOr("signal", 0)) : Signal.NONE;
                    SignalBars.draw(graphics, 8, 7, signal, true);

                    // Two lines: the signal, then the ssid (or a pairing hint).
                    Component status = paired
                            ? SignalBars.label(signal)
                            : Component.translatable("gui.cyvolor.not_paired");
                    Component detail = paired
                            ? Component.literal(data.getStringOr("ssid", "CyvoLor"))
                            : Component.translatable("gui.cyvolor.hud_pair_hint");
                    // Text starts to the right of the bars drawn at x 8: status on y 6, detail on
                    // y 16.
                    int x = 23;
                    graphics.drawString(mc.font, status, x, 6,
                            SignalBars.colour(signal), true);
                    // The detail is cut to 200 pixels wide, so a long ssid stops there instead of
                    // running across the screen.
                    graphics.drawString(mc.font, mc.font.substrByWidth(detail, 200).getString(),
                            x, 16, 0xFFD8E4E8, true);
                });
    }

    /**
     * Tints the cables' base and stripe from their colour. Cables with no dye to show fall back
     * to the default blue.
     */
    @SubscribeEvent
    static void blockColours(RegisterColorHandlersEvent.Block event) {
        // Returning -1 leaves the texture untinted.
        event.register((state, level, pos, tintIndex) -> {
            // 0 is the base, 1 the stripe. Any other tint index passes through.
            if (tintIndex != 0 && tintIndex != 1) {
                return -1;
            }
            // Without a level or position there is no colour to look up.
            int colour = level == null || pos == null ? -1 : NetworkCableBlock.colour(level, pos);
            int dye = tintIndex == 0 ? NetworkCableBlock.baseDye(colour)
                    : NetworkCableBlock.stripeDye(colour);
            // No dye, or blue from a colour of 16 or more, gives the default blue; any other dye
            // gets its own colour with alpha forced opaque.
            return dye == -1 || (dye == DyeColor.BLUE.getId() && colour >= 16)
                    ? 0xFF4283DE : 0xFF000000 | DyeColor.byId(dye).getTextureDiffuseColor();
        }, ModBlocks.NETWORK_CABLE.get(), ModBlocks.FILTER_CABLE.get(),
                ModBlocks.IMPORT_CABLE.get(), ModBlocks.EXPORT_CABLE.get());
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.ROUTER_MENU.get(),
                (menu, inventory, title) -> new RouterScreen(menu, inventory, title));
        event.register(ModMenus.FILTER_CABLE_MENU.get(),
                (menu, inventory, title) -> new FilterCableScreen(menu, inventory, title));
    }

    /**
     * Adds a description line and a usage line to the mod's items.
     */
    @SubscribeEvent
    static void tooltips(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        String key = null;
        // Empty unless a key takes a value, so most lines translate with no arguments.
        Object[] args = new Object[0];
        if (stack.is(ModItems.ROUTER.get())) {
            key = "router";
        } else if (stack.is(ModItems.NETWORK_CABLE.get())) {
            key = "network_cable";
        } else if (stack.is(ModItems.FILTER_CABLE.get())) {
            key = "filter_cable";
        } else if (stack.is(ModItems.PLIERS.get())) {
            key = "pliers";
        } else if (stack.is(ModItems.IMPORT_CABLE.get())) {
            key = "import_cable";
        } else if (stack.is(ModItems.EXPORT_CABLE.get())) {
            key = "export_cable";
        } else if (stack.is(ModItems.RANGE_UPGRADE.get())) {
            key = "range_upgrade";
        } else if (stack.is(ModItems.STABILITY_UPGRADE.get())) {
            key = "stability_upgrade";
        } else if (stack.getItem() instanceof BlockItem block
                && block.getBlock() instanceof AntennaBlock antenna) {
            if (antenna.tier == Signal.SATELLITE) {
                key = "antenna_satellite";
            } else {
                key = "antenna";
                // The range is read from the config.
                args = new Object[] {baseRange(antenna.tier)};
            }
        }
        // Not one of this mod's items, so the tooltip is left unchanged.
        if (key == null) {
            return;
        }
        List<Component> lines = event.getToolTip();
        // Each key needs both a "tooltip.cyvolor.<key>" and a ".use" entry in the language
        // file, or the raw key is shown.
        lines.add(Component.translatable("tooltip.cyvolor." + key, args).withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("tooltip.cyvolor." + key + ".use").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Shows a placeholder while the server config is not loaded. */
    private static Object baseRange(Signal tier) {
        // Reading a value before the config loads throws, so tooltips seen before joining a world
        // show "?" instead.
        if (!Config.SPEC.isLoaded()) {
            return "?";
        }
        return switch (tier) {
            case TWO_G -> Config.TWO_G.get();
            case FOUR_G -> Config.FOUR_G.get();
            // Every tier other than TWO_G and FOUR_G gets the 5G range.
            default -> Config.FIVE_G.get();
        };
    }
}
