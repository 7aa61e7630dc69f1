// Stand-in for the host (Minecraft): the client's sound output.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    /** The stand-in has no speaker: gui sounds are only cosmetic here. */
    public void play(SimpleSoundInstance sound) {
    }
}
