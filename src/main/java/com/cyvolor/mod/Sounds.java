package com.cyvolor.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * Note-block feedback sounds.
 *
 * <p>Success and failure beeps are sent only to the player they concern; the pairing sound is
 * played in the world.
 */
public final class Sounds {

    private Sounds() {}

    /** One note, heard only by this player. */
    private static void beep(ServerPlayer player, float pitch) {
        // A player with no connection has nowhere to send the packet, so the beep is skipped.
        if (player.connection == null) {
            return;
        }
        // Sent straight to this player's connection, so nobody else hears it; it plays at their
        // eye height.
        player.connection.send(new ClientboundSoundPacket(
                SoundEvents.NOTE_BLOCK_BIT,  // a vanilla synth tone
                SoundSource.PLAYERS,
                player.getX(), player.getEyeY(), player.getZ(),
                0.6f, pitch, player.getRandom().nextLong()));
    }

    /** A rising pair: the thing you asked for worked. */
    public static void success(ServerPlayer player) {
        beep(player, 1.4f);
        beep(player, 1.9f);
    }

    /** One low note: it didn't. */
    public static void failure(ServerPlayer player) {
        beep(player, 0.6f);
    }

    /**
     * The sound made when a phone pairs.
     *
     * <p>Played at the given position for everyone nearby.
     */
    public static void pairedAt(Level level, BlockPos pos) {
        // A null player excludes nobody, so everyone nearby hears it, including whoever paired.
        level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.BLOCKS, 0.6f, 1.9f);
    }
}
