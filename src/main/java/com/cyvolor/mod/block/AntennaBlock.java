package com.cyvolor.mod.block;

import com.mojang.serialization.MapCodec;
import com.cyvolor.mod.blockentity.AntennaBlockEntity;
import com.cyvolor.mod.network.Signal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * An antenna of one {@link Signal} tier, with a two-section mast
 * ({@link AntennaMastBlock}) raised above it. Right-clicking with an upgrade
 * installs it; an empty hand describes the antenna, sneaking ejects its modules.
 */
public class AntennaBlock extends BaseEntityBlock {
    public final Signal tier;

    /** One codec per block, so decoding keeps the tier. */
    private final MapCodec<AntennaBlock> codec;

    public AntennaBlock(BlockBehaviour.Properties properties, Signal tier) {
        super(properties);
        this.tier = tier;
        this.codec = simpleCodec(p -> new AntennaBlock(p, tier));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return codec;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AntennaBlockEntity(pos, state);
    }

    /** Raises the mast into the two cells above, only where they hold air; the upper one is the top. */
    public void buildTower(Level level, BlockPos pos) {
        for (int i = 1; i <= 2; i++) {
            BlockPos at = pos.above(i);
            BlockState there = level.getBlockState(at);
            if (there.isAir()) {
                level.setBlock(at, ModBlocks.ANTENNA_MAST.get().defaultBlockState()
                    .setValue(AntennaMastBlock.TOP, i == 2).setValue(AntennaMastBlock.TIER, tier), Block.UPDATE_ALL);
            } else if (!(there.getBlock() instanceof AntennaMastBlock)) {
                return; // blocked: nothing could stand above this
            }
        }
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
        InteractionHand hand, BlockHitResult hit
    ) {
        if (!(level.getBlockEntity(pos) instanceof AntennaBlockEntity antenna) || !antenna.isUpgrade(stack)) {
            // Only an empty hand goes on to useWithoutItem (describe or eject); other items keep their own use.
            return stack.isEmpty() ? super.useItemOn(stack, state, level, pos, player, hand, hit)
                : InteractionResult.PASS;
        }
        if (!level.isClientSide()) antenna.install(player, stack);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        if (!(level.getBlockEntity(pos) instanceof AntennaBlockEntity antenna)) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            if (player.isShiftKeyDown()) antenna.eject(player);
            else antenna.describe(player);
        }
        return InteractionResult.SUCCESS;
    }
}
