// Stand-in for the host (Minecraft): the data component types the mod reads and writes on stacks.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;

public final class DataComponents {
    private DataComponents() {
    }

    /** Free-form NBT a mod keeps on a stack. */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>(
            "minecraft:custom_data",
            (tag, name, data) -> tag.put(name, data.copyTag()),
            (tag, name) -> CustomData.of(tag.getCompoundOrEmpty(name)));

    /** An RGB colour a stack was dyed with. */
    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>(
            "minecraft:dyed_color",
            (tag, name, dyed) -> tag.putInt(name, dyed.rgb()),
            (tag, name) -> new DyedItemColor(tag.getIntOr(name, 0)));
}
