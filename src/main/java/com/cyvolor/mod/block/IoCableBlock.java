/*
 * Provides one block class for both the import and the export cable, chosen by an export flag
 * fixed in the constructor. codec returns the codec built with the same flag, so a decoded block
 * keeps its direction. Every instance, whatever its flag, creates an IoCableBlockEntity.
 */
package com.cyvolor.mod.block;

import com.mojang.serialization.MapCodec;
import com.cyvolor.mod.blockentity.IoCableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The import and export cable — one block class, the only difference being
 * the {@code export} flag. See {@link IoCableBlockEntity} for the behaviour.
 */
public class IoCableBlock extends FilterCableBlock {
    public static final MapCodec<IoCableBlock> IMPORT_CODEC =
        simpleCodec(p -> new IoCableBlock(p, false));
    public static final MapCodec<IoCableBlock> EXPORT_CODEC =
        simpleCodec(p -> new IoCableBlock(p, true));

    public final boolean export;

    public IoCableBlock(BlockBehaviour.Properties properties, boolean export) {
        super(properties);
        this.export = export;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return export ? EXPORT_CODEC : IMPORT_CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IoCableBlockEntity(pos, state);
    }
}
