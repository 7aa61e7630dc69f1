// Stand-in for the host (Minecraft): the category a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
