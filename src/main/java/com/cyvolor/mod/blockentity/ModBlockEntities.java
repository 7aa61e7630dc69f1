/*
 * Registers the mod's block entity types with one NeoForge deferred register, so each type is
 * built only when registration runs. Each holder pairs a block entity constructor with the blocks
 * allowed to host it, and its supplier reads ModBlocks holders, which resolve only after the
 * blocks themselves are registered.
 */
package com.cyvolor.mod.blockentity;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    /**
     * All types are registered under the cyvolor namespace.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, CyvoLorMod.MODID);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RouterBlockEntity>> ROUTER_BE =
            BLOCK_ENTITY_TYPES.register("router",
                    () -> new BlockEntityType<>(RouterBlockEntity::new, ModBlocks.ROUTER.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ServerBlockEntity>> SERVER_BE =
            BLOCK_ENTITY_TYPES.register("server",
                    () -> new BlockEntityType<>(ServerBlockEntity::new, ModBlocks.SERVER.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CableBlockEntity>> CABLE_BE =
            BLOCK_ENTITY_TYPES.register("cable",
                    () -> new BlockEntityType<>(CableBlockEntity::new, ModBlocks.NETWORK_CABLE.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FilterCableBlockEntity>> FILTER_CABLE_BE =
            BLOCK_ENTITY_TYPES.register("filter_cable",
                    () -> new BlockEntityType<>(FilterCableBlockEntity::new, ModBlocks.FILTER_CABLE.get()));

    /**
     * Import and export cables share this one type, and the entity tells them apart by its block's
     * export flag.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IoCableBlockEntity>> IO_CABLE_BE =
            BLOCK_ENTITY_TYPES.register("io_cable",
                    () -> new BlockEntityType<>(IoCableBlockEntity::new, ModBlocks.IMPORT_CABLE.get(), ModBlocks.EXPORT_CABLE.get()));

    /**
     * All four antenna blocks share one type, because the antenna's tier comes from its block, not
     * from a separate type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AntennaBlockEntity>> ANTENNA_BE =
            BLOCK_ENTITY_TYPES.register("antenna",
                    () -> new BlockEntityType<>(AntennaBlockEntity::new,
                            ModBlocks.ANTENNA_2G.get(), ModBlocks.ANTENNA_4G.get(),
                            ModBlocks.ANTENNA_5G.get(), ModBlocks.ANTENNA_SATELLITE.get()));

    /**
     * The body is empty: calling it only forces this class to load, which creates the static
     * fields and adds their entries to the register.
     */
    public static void bootstrap() {}

}
