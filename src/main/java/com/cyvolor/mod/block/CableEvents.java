/*
 * Handles right-clicks on network cables made with pliers or with dye. Each handler returns early
 * unless both the held item and the clicked block match. It changes the world only on the server.
 * It then cancels the event with SUCCESS on both client and server, so the click is not processed
 * further. The pliers handler picks a side with aimedSide, hands it to NetworkCableBlock.pliers,
 * and turns the result into a sound and an action-bar message. The dye handler works out a colour
 * value and hands it to NetworkCableBlock.dye.
 */
package com.cyvolor.mod.block;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-clicking a cable with pliers (cut / rejoin a connection) or with dye
 * (recolour the cable).
 */
@EventBusSubscriber(modid = CyvoLorMod.MODID)
public final class CableEvents {
    private CableEvents() {
    }

    @SubscribeEvent
    static void pliers(PlayerInteractEvent.RightClickBlock event) {
        // The event's item stack is the one in the hand used for this click, so pliers in the
        // other hand do not trigger this handler.
        if (!event.getItemStack().is(ModItems.PLIERS.get())) return;
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        if (!(level.getBlockState(pos).getBlock() instanceof NetworkCableBlock)) return;
        // The client skips the work but still reaches the cancellation below, so the click is
        // consumed on both sides.
        if (!level.isClientSide()) {
            Direction side = aimedSide(level, event.getHitVec(), pos);
            NetworkCableBlock.PliersResult result = NetworkCableBlock.pliers(level, pos, side);
            boolean cut = result == NetworkCableBlock.PliersResult.CUT;
            // Only CUT and RESTORED make a sound, and cutting plays it at a lower pitch; the two
            // "nothing" results show only the message.
            if (result == NetworkCableBlock.PliersResult.CUT || result == NetworkCableBlock.PliersResult.RESTORED) {
                level.playSound(null, pos,
                    cut ? SoundEvents.SHEEP_SHEAR : SoundEvents.TRIPWIRE_CLICK_ON,
                    SoundSource.BLOCKS, 0.8F, cut ? 1.4F : 1.7F);
            }
            // As a switch expression over the enum, this needs a case for every PliersResult
            // constant, so adding a constant means adding a message key here.
            String key = switch (result) {
                case CUT -> "message.cyvolor.cut";
                case RESTORED -> "message.cyvolor.joined_cable";
                case NOTHING_TO_JOIN -> "message.cyvolor.nothing_to_join";
                case NOTHING -> "message.cyvolor.nothing_to_cut";
            };
            // shown on the action bar
            event.getEntity().displayClientMessage(Component.translatable(key), true);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // Which side of the cable the player is aiming at: among the connected (or
    // cut) sides, the one the hit point leans toward most, beyond a small
    // margin around the centre; otherwise the clicked face.
    public static Direction aimedSide(Level level, BlockHitResult hit, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        Vec3 at = hit.getLocation();
        // These are offsets of the hit point from the block centre, about -0.5 to 0.5 on each
        // axis.
        double x = at.x - pos.getX() - 0.5;
        double y = at.y - pos.getY() - 0.5;
        double z = at.z - pos.getZ() - 0.5;
        Direction best = null;
        // A side must score strictly above 0.05 to win; if none does, the clicked face is used.
        double bestScore = 0.05; // near the centre no side wins
        for (Direction d : Direction.values()) {
            // Cut sides count as candidates too, so a cut connection can still be aimed at and
            // rejoined.
            boolean candidate = state.getValue(NetworkCableBlock.CONNECTIONS.get(d)) != CableConnection.NONE
                || NetworkCableBlock.cutBetween(level, pos, d);
            if (!candidate) continue;
            // For example, a hit at x=0.3, z=0.1, y=0 gives EAST 0.3 and SOUTH 0.1, so EAST wins
            // if it is a candidate. A hit at y=0.4 with x=0.1, z=0.2 gives UP 0.4 − 0.6·0.2 =
            // 0.28.
            double score = d.getAxis() == Direction.Axis.Y
                // vertical sides are penalised by the horizontal offset of the hit
                ? y * d.getStepY() - 0.6 * Math.max(Math.abs(x), Math.abs(z))
                : x * d.getStepX() + z * d.getStepZ();
            if (score > bestScore) {
                bestScore = score;
                best = d;
            }
        }
        return best != null ? best : hit.getDirection();
    }

    @SubscribeEvent
    static void dye(PlayerInteractEvent.RightClickBlock event) {
        // The pattern binds the dye from the hand this event is for, which the single-colour
        // branch uses.
        if (!(event.getItemStack().getItem() instanceof DyeItem dye)) return;
        Level level = event.getLevel();
        if (!(level.getBlockState(event.getPos()).getBlock() instanceof NetworkCableBlock)) return;
        if (!level.isClientSide()) {
            Player player = event.getEntity();
            // two different dyes in both hands give a striped cable
            ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
            ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
            // Both hands are checked whichever hand fired the event. Both stacks are passed along
            // together with the striped value.
            if (main.getItem() instanceof DyeItem first
                && off.getItem() instanceof DyeItem second && first.getDyeColor() != second.getDyeColor()) {
                NetworkCableBlock.dye(level, event.getPos(), player,
                    NetworkCableBlock.striped(first.getDyeColor(), second.getDyeColor()), main, off);
            } else {
                // This branch also covers the same dye in both hands, and a dye in only one hand.
                DyeColor colour = dye.getDyeColor();
                // blue is stored as -1
                int target = colour == DyeColor.BLUE ? -1 : colour.getId();
                NetworkCableBlock.dye(level, event.getPos(), player, target, event.getItemStack());
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
