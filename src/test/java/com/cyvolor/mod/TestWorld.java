package com.cyvolor.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;

/** The steps every test takes as a player would: place, right-click and let the world tick. */
public final class TestWorld {
    private TestWorld() {}

    /** Places {@code item} at {@code pos} with the player's main hand, as a click into that spot. */
    public static InteractionResult place(StandInHost host, ItemLike item, BlockPos pos) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return click(host, pos, Direction.UP);
    }

    /** Right-clicks the {@code face} of the block at {@code pos}, hitting the middle of that face. */
    public static InteractionResult click(StandInHost host, BlockPos pos, Direction face) {
        Vec3 hit = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        return host.player.useItemOnBlock(InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** Runs {@code ticks} server ticks, the client following each one. */
    public static void tick(StandInHost host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tick();
            host.client.tick();
        }
    }
}
