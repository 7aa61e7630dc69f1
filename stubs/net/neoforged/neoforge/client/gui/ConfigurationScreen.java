// Stand-in for the host (NeoForge): the generic config screen, listing the configs a mod registered.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jetbrains.annotations.Nullable;

/** Shows each config value with its current setting (the default before a world loads it) and range. */
public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final @Nullable Screen parent;

    public ConfigurationScreen(ModContainer container, @Nullable Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 50, height - 26, 100, 20).build());
    }

    /**
     * Values are drawn only as read-only text here, each as its path, its current or default
     * setting and its range; the host's configuration screen instead gives controls that let the
     * user edit them.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(font, title.getString(), width / 2, 8, 0xFFFFFFFF);
        int y = 24;
        for (ModConfig config : container.getConfigs()) {
            graphics.drawString(font, config.getFileName(), 10, y, 0xFFFFFF55, true);
            y += 12;
            ModConfigSpec spec = config.getSpec();
            for (ModConfigSpec.IntValue value : spec.values()) {
                int shown = spec.isLoaded() ? value.get() : value.getDefault();
                graphics.drawString(font, value.getPath() + ": " + shown + " (" + value.getMin() + ".."
                        + value.getMax() + ")", 16, y, 0xFFE0E0E0, true);
                y += 11;
            }
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
