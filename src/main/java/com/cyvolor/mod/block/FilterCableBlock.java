/*
 * Gives each placed cable block a FilterCableBlockEntity and reuses the plain network cable for
 * everything else. An empty-handed right-click on the server opens that entity's filter menu and
 * writes the three settings the client screen reads when it is built. On the client the click only
 * reports success.
 */
package com.cyvolor.mod.block;

import com.mojang.serialization.MapCodec;
import com.cyvolor.mod.blockentity.FilterCableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A network cable with a rule ({@link FilterCableBlockEntity}); right-clicking
 * opens its filter menu.
 */
public class FilterCableBlock extends NetworkCableBlock {
    public static final MapCodec<FilterCableBlock> CODEC = simpleCodec(FilterCableBlock::new);

    public FilterCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FilterCableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        // The menu opens only where the player is a ServerPlayer, so only on the server, and only
        // if a FilterCableBlockEntity is at the position; otherwise nothing opens, yet SUCCESS is
        // still returned.
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof FilterCableBlockEntity cable) {
            // Priority, allow and kind, in the order FilterCableMenu's client constructor reads them.
            server.openMenu(cable, buf -> {
                // Indices 0, 1 and 2 of the cable's data go out as three ints; a change to this
                // count or order must also change the reading side.
                for (int i = 0; i < 3; i++) buf.writeInt(cable.data().get(i));
            });
        }
        return InteractionResult.SUCCESS;
    }
}
