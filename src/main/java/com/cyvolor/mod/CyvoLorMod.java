/*
 * Common entry point that the loader constructs with the mod event bus and the mod container. The
 * constructor first loads the static holders in ModBlocks, ModItems and ModBlockEntities. It then
 * attaches every deferred register to the mod bus. Next it adds listeners for common setup, chunk
 * ticket controllers and network payloads, and finally registers the server config. The creative
 * tab is declared as a deferred entry whose contents are read from ModItems holders when the tab
 * is built.
 */
package com.cyvolor.mod;

import com.mojang.logging.LogUtils;
import com.cyvolor.mod.block.ModBlocks;
import com.cyvolor.mod.blockentity.ModBlockEntities;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.item.ModItems;
import com.cyvolor.mod.menu.ModMenus;
import com.cyvolor.mod.network.TerminalPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * CyvoLor common entry point.
 *
 * <p>Registration, creative tab, config and network setup.
 */
@Mod(CyvoLorMod.MODID)
public class CyvoLorMod {

    /**
     * Each DeferredRegister below is created with this id, so every block, item and tab it
     * registers lives under this namespace.
     */
    public static final String MODID = "cyvolor";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Both the icon and the displayItems callbacks are lambdas. They call get() on item holders
     * only when the tab is built or shown, after item registration has finished, not while this
     * class loads. withTabsBefore places the tab after the vanilla combat tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CYVOLOR_TAB =
            CREATIVE_MODE_TABS.register("cyvolor_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.cyvolor"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModItems.ROUTER.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Cables
                        output.accept(ModItems.NETWORK_CABLE.get());
                        output.accept(ModItems.FILTER_CABLE.get());
                        output.accept(ModItems.IMPORT_CABLE.get());
                        output.accept(ModItems.EXPORT_CABLE.get());
                        output.accept(ModItems.PLIERS.get());
                        // Core
                        output.accept(ModItems.ROUTER.get());
                        output.accept(ModItems.SERVER.get());
                        output.accept(ModItems.PHONE.get());
                        // Antennas, weak to strong
                        output.accept(ModItems.ANTENNA_2G.get());
                        output.accept(ModItems.ANTENNA_4G.get());
                        output.accept(ModItems.ANTENNA_5G.get());
                        output.accept(ModItems.ANTENNA_SATELLITE.get());
                        // Upgrades
                        output.accept(ModItems.RANGE_UPGRADE.get());
                        output.accept(ModItems.STABILITY_UPGRADE.get());
                    }).build());

    /**
     * The order matters. The bootstrap calls come first so their static holders are added to the
     * registers. Attaching to the bus comes next, before the loader fires its registry events. The
     * listeners and config are added last.
     */
    public CyvoLorMod(IEventBus modEventBus, ModContainer modContainer) {
        // Bootstrap the static registries before the registers attach to the bus.
        ModBlocks.bootstrap();
        ModItems.bootstrap();
        ModBlockEntities.bootstrap();

        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModMenus.MENU_TYPES.register(modEventBus);

        modEventBus.addListener(this::commonSetup);
        // Registers the chunk ticket controller held by RouterBlockEntity. NeoForge only lets a
        // controller force chunks if it was registered through this event.
        modEventBus.addListener((RegisterTicketControllersEvent event) -> {
            event.register(RouterBlockEntity.CHUNKS);
        });
        // The listener's event type is inferred from the parameter of TerminalPayload.register.
        modEventBus.addListener(TerminalPayload::register);

        // A SERVER config is loaded per world, so its values are available only once a world is
        // loaded, not at startup.
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
    }

    /**
     * Only logs a line. No setup work depends on this event.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("CyvoLor loaded");
    }
}
