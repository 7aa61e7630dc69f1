// Stand-in for the host (Minecraft): the family of sounds a block makes (only named here).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType METAL = new SoundType();

    private SoundType() {
    }
}
