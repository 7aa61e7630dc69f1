/*
 * Defines the low router block. Its block entity is a RouterBlockEntity, and on the server it
 * ticks through RouterBlockEntity.serverTick. A click with a phone is passed on to the phone,
 * while other clicks can end in useWithoutItem, which opens the router menu on its terminal tab.
 * The codec and the box shape are statics shared by every instance.
 */
package com.cyvolor.mod.block;

import com.mojang.serialization.MapCodec;
import com.cyvolor.mod.blockentity.ModBlockEntities;
import com.cyvolor.mod.blockentity.RouterBlockEntity;
import com.cyvolor.mod.item.PhoneItem;
import com.cyvolor.mod.menu.RouterMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The router block. Right-clicking opens its terminal; a phone in hand pairs
 * instead (see {@link PhoneItem#useOn}).
 */
public class RouterBlock extends BaseEntityBlock {
    /**
     * The codec builds a plain RouterBlock from properties alone, since this block has no other
     * constructor state.
     */
    public static final MapCodec<RouterBlock> CODEC = simpleCodec(RouterBlock::new);

    /** A low box: cables plug low into devices under 0.62 high (see {@link NetworkCableBlock}). */
    private static final VoxelShape SHAPE = box(1, 0, 1, 15, 6, 15);

    public RouterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RouterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A client level gets no ticker, so all router ticking runs on the server.
        // createTickerHelper also returns null when the type asked about is not ROUTER_BE.
        return level.isClientSide() ? null
            : createTickerHelper(type, ModBlockEntities.ROUTER_BE.get(), RouterBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
        InteractionHand hand, BlockHitResult hit
    ) {
        // PASS skips useWithoutItem and lets the phone's own useOn pair it.
        if (stack.getItem() instanceof PhoneItem) return InteractionResult.PASS;
        // Every other stack, empty or not, takes the inherited handling.
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        // Opens only on the server side and only when a RouterBlockEntity sits at the position.
        // The false flag and TAB_TERMINAL are passed straight to RouterMenu.open.
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof RouterBlockEntity router) {
            RouterMenu.open(server, router, false, RouterMenu.TAB_TERMINAL);
        }
        // SUCCESS is returned on both sides even when nothing opened, so the click counts as used
        // either way.
        return InteractionResult.SUCCESS;
    }
}
