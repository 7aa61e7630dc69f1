package com.cyvolor.mod.blockentity;

import com.cyvolor.mod.block.NetworkCableBlock;
import com.cyvolor.mod.transfer.ValueInput;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The colour and cut state of a cable, stored here and replicated to the client.
 *
 * <p>Colour is a dye id, or −1 for the natural colour. Cuts are six bits, one
 * per side.</p>
 */
public class CableBlockEntity extends BlockEntity {
    /**
     * -1 is the natural colour and is never written to the save.
     */
    private int colour = -1;
    private int cuts;

    public CableBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.CABLE_BE.get(), pos, state);
    }

    protected CableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public int colour() { return colour; }

    /** Whether this side is cut. */
    public boolean isCut(Direction side) {
        // The bit is 1 << ordinal; for example NORTH, ordinal 2, uses bit 4. The shift binds
        // tighter than &.
        return (cuts & 1 << side.ordinal()) != 0;
    }

    /** Set or clear one side's cut, with the same standard block update as a dye. */
    public void setCut(Direction side, boolean cut) {
        int next = cut ? cuts | 1 << side.ordinal() : cuts & ~(1 << side.ordinal());
        // An unchanged value skips both the save mark and the client update.
        if (next == cuts) return;

        cuts = next;
        setChanged();
        // UPDATE_ALL notifies neighbours and sends the new state to clients.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    public void setColour(int value) {
        if (value == colour) return;

        colour = value;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        var dyed = components.get(DataComponents.DYED_COLOR);
        // An item without a dye component leaves the colour unchanged.
        if (dyed == null) return;
        for (var dye : DyeColor.values()) {
            // Only the low 24 RGB bits are compared, so any alpha byte is ignored.
            if ((dye.getTextureDiffuseColor() & 0xFFFFFF) == (dyed.rgb() & 0xFFFFFF)) {
                // A blue dye maps back to the natural colour, so no dye component is written for
                // it later.
                colour = dye == DyeColor.BLUE ? -1 : dye.getId();
                return;
            }
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only dye ids 0 to 15 are exported. -1 and any larger loaded value give no component.
        if (colour >= 0 && colour < 16) {
            components.set(DataComponents.DYED_COLOR,
                    new DyedItemColor(DyeColor.byId(colour).getTextureDiffuseColor() & 0xFFFFFF));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Default values are omitted; loadAdditional restores them from its defaults.
        if (colour != -1) out.putInt("colour", colour);
        if (cuts != 0) out.putInt("cuts", cuts);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        int previous = colour;
        // Robust to hand-edited saves: clamp the stored colour (-1..271).
        colour = Math.clamp(in.getIntOr("colour", -1), -1, NetworkCableBlock.MAX_COLOUR);
        // Six sides, six bits; higher bits are dropped.
        cuts = in.getIntOr("cuts", 0) & 0b111111;
        // Only a client-side colour change forces a redraw. UPDATE_IMMEDIATE asks for an immediate
        // re-render.
        if (level != null && level.isClientSide() && previous != colour) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds only this entity's own data, so colour and cuts reach the client.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
