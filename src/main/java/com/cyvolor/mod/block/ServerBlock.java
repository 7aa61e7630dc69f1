package com.cyvolor.mod.block;

import com.mojang.serialization.MapCodec;
import com.cyvolor.mod.blockentity.ModBlockEntities;
import com.cyvolor.mod.blockentity.ServerBlockEntity;
import com.cyvolor.mod.item.PhoneItem;
import com.cyvolor.mod.menu.RouterMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The server block, a full cube. Right-clicking opens the wired terminal of the
 * network it reaches; a phone in hand gets to say the server has no Wi-Fi.
 */
public class ServerBlock extends BaseEntityBlock {
    public static final MapCodec<ServerBlock> CODEC = simpleCodec(ServerBlock::new);

    public ServerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ServerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null
            : createTickerHelper(type, ModBlockEntities.SERVER_BE.get(), ServerBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
        InteractionHand hand, BlockHitResult hit
    ) {
        // PASS lets the phone's own useOn answer.
        if (stack.getItem() instanceof PhoneItem) return InteractionResult.PASS;
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        // The menu is wired because the block entity is a server (see RouterMenu#open).
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ServerBlockEntity server) {
            RouterMenu.open(serverPlayer, server, false, 0);
        }
        return InteractionResult.SUCCESS;
    }
}
