// Stand-in for the host (Minecraft): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * These are direct holders here, while the game's constants are references into the sound
     * registry.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = Holder.direct(of("block.note_block.bit"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(of("ui.button.click"));
    public static final SoundEvent TRIPWIRE_CLICK_ON = of("block.tripwire.click_on");
    public static final SoundEvent SHEEP_SHEAR = of("entity.sheep.shear");
    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = of("block.iron_trapdoor.close");
    public static final SoundEvent DYE_USE = of("item.dye.use");

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}
