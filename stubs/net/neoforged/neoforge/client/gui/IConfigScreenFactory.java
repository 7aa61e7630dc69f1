// Stand-in for the host (NeoForge): the extension point giving a mod's config screen to the mod list.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

import org.jetbrains.annotations.Nullable;

public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, @Nullable Screen parent);
}
