// Stand-in for the host (Minecraft): the vanilla blocks the stand-in has (air, stone, water, chest).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Loading this class registers the blocks (in this order, before any mod's)
 * and the chest's item-handler capability.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable()) {
        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }
    });

    public static final Block STONE = register("stone", new Block(Properties.of()));

    /** A still water source: no shape, its fluid is water. */
    public static final Block WATER = register("water", new Block(Properties.of().replaceable()) {
        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.getSource(false);
        }
    });

    public static final Block CHEST = register("chest", new ChestBlock(Properties.of()));

    static {
        Capabilities.ItemHandler.BLOCK.registerBlock(ChestBlock::itemHandler, CHEST);
    }

    private Blocks() {
    }

    /** Makes sure the vanilla blocks and block entity types are registered (the stand-in's bootstrap calls it). */
    public static void bootstrap() {
        BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(BlockEntityType.CHEST);
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
