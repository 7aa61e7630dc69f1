/*
 * Registers the mod's blocks on the shared CyvoLorMod.BLOCKS register. Each entry pairs a
 * constructor with a supplier of block properties. The cable blocks share metal map colour,
 * strength 1 and no occlusion. The antennas and the mast use strength 3. Two helpers build the
 * import/export cable entries and one entry per antenna tier. bootstrap has an empty body: calling
 * it loads the class, which runs these static initialisers and so performs the registrations.
 */
package com.cyvolor.mod.block;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.network.Signal;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;

public class ModBlocks {
    public static final DeferredBlock<NetworkCableBlock> NETWORK_CABLE =
        CyvoLorMod.BLOCKS.registerBlock("network_cable", NetworkCableBlock::new,
            () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(1.0f)
                .noOcclusion());

    /**
     * The filter cable — registered with the same properties as the network cable.
     */
    public static final DeferredBlock<FilterCableBlock> FILTER_CABLE =
        CyvoLorMod.BLOCKS.registerBlock("filter_cable", FilterCableBlock::new,
            () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(1.0f)
                .noOcclusion());

    /**
     * Both come from one helper and differ only in registry name and export flag.
     */
    public static final DeferredBlock<IoCableBlock> IMPORT_CABLE = ioCable("import_cable", false);
    public static final DeferredBlock<IoCableBlock> EXPORT_CABLE = ioCable("export_cable", true);

    /**
     * Each call creates its own properties supplier and captures the flag in the constructor
     * lambda.
     */
    private static DeferredBlock<IoCableBlock> ioCable(String name, boolean export) {
        return CyvoLorMod.BLOCKS.registerBlock(name, p -> new IoCableBlock(p, export),
            () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(1.0f)
                .noOcclusion());
    }

    /**
     * The server sets no noOcclusion, so it occludes like a full block. It is also the only entry
     * here with metal sound.
     */
    public static final DeferredBlock<ServerBlock> SERVER =
        CyvoLorMod.BLOCKS.registerBlock("server", ServerBlock::new,
            () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLACK)
                .strength(3.0f)
                .sound(SoundType.METAL));

    public static final DeferredBlock<RouterBlock> ROUTER =
        CyvoLorMod.BLOCKS.registerBlock("router", RouterBlock::new,
            () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_RED)
                .strength(2.0f)
                .noOcclusion());

    /**
     * Each tier is a separate block whose AntennaBlock gets its Signal through the constructor.
     */
    public static final DeferredBlock<AntennaBlock> ANTENNA_2G =
        antenna("antenna_2g", Signal.TWO_G);
    public static final DeferredBlock<AntennaBlock> ANTENNA_4G =
        antenna("antenna_4g", Signal.FOUR_G);
    public static final DeferredBlock<AntennaBlock> ANTENNA_5G =
        antenna("antenna_5g", Signal.FIVE_G);
    public static final DeferredBlock<AntennaBlock> ANTENNA_SATELLITE =
        antenna("antenna_satellite", Signal.SATELLITE);

    /**
     * The mast section standing on an {@link AntennaBlock} (see
     * {@link AntennaMastBlock}).
     */
    public static final DeferredBlock<AntennaMastBlock> ANTENNA_MAST =
        CyvoLorMod.BLOCKS.registerBlock("antenna_mast", AntennaMastBlock::new,
            () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(3.0f)
                .noOcclusion());

    /**
     * The name and tier are supplied by the four antenna fields above.
     */
    private static DeferredBlock<AntennaBlock> antenna(String name, Signal tier) {
        return CyvoLorMod.BLOCKS.registerBlock(name, p -> new AntennaBlock(p, tier),
            () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(3.0f)
                .noOcclusion());
    }

    /**
     * Calling this from mod setup forces class initialisation before the register is used.
     */
    public static void bootstrap() {
    }
}
