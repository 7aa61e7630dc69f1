package com.cyvolor.mod.client;

import com.cyvolor.mod.CyvoLorMod;
import com.cyvolor.mod.menu.FilterCableMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/**
 * The configuration screen of a filter, import or export cable ({@link FilterCableMenu}).
 *
 * <pre>
 *   +----------------------------+
 *   | Filter Cable               |   <- title
 *   | [ Allow ]  [ Copy ]        |   <- allow/deny toggle + Copy
 *   | [        18 ghost slots  ] |   <- the item grid
 *   | Priority  0   [-] [+]      |   <- filters only; the other kinds show a
 *   +----------------------------+      short description here
 * </pre>
 *
 * <p>Every button sends a container button click to the server: 0 and 1 lower and
 * raise the priority, 4 toggles allow/deny, 5 copies.
 * <p>
 * While the item grid is empty, a hint matching the cable kind is drawn over it.
 */
public class FilterCableScreen extends AbstractContainerScreen<FilterCableMenu> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(CyvoLorMod.MODID, "textures/gui/filter.png");
    private static final int TEXT = 0xFF404040;

    private Button mode;
    private Button minus, plus, copy;
    /** The allow state and kind the mode button currently shows. */
    private boolean shownAllow;
    /**
     * -1 matches no cable kind, so the first showControls call always writes the mode button's
     * label and tooltip.
     */
    private int shownKind = -1;

    public FilterCableScreen(FilterCableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 176;
        imageHeight = 182;

        // Keep the player inventory label off screen.
        inventoryLabelY = 10000;
    }

    private static MutableComponent tr(String key, Object... args) {
        return Component.translatable("gui.cyvolor." + key, args);
    }

    /**
     * The server's menu receives the id and acts on it; the screen only redraws from the menu's
     * state.
     */
    private void press(int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void init() {
        super.init();
        mode = addRenderableWidget(Button.builder(modeLabel(menu.allow()), b -> press(FilterCableMenu.MODE))
                .bounds(leftPos + 7, topPos + 17, 94, 16).build());
        copy = addRenderableWidget(Button.builder(tr("filter_copy"), b -> press(FilterCableMenu.COPY))
                .bounds(leftPos + 103, topPos + 17, 66, 16).build());
        copy.setTooltip(Tooltip.create(tr("filter_copy_tip")));
        minus = addRenderableWidget(Button.builder(Component.literal("-"), b -> press(FilterCableMenu.MINUS))
                .bounds(leftPos + 117, topPos + 78, 16, 16).build());
        plus = addRenderableWidget(Button.builder(Component.literal("+"), b -> press(FilterCableMenu.PLUS))
                .bounds(leftPos + 153, topPos + 78, 16, 16).build());
        minus.setTooltip(Tooltip.create(tr("priority_down")));
        plus.setTooltip(Tooltip.create(tr("priority_up")));
        // init rebuilds every widget, so the new mode button has no tooltip yet; clearing the
        // cached kind makes showControls set it again.
        shownKind = -1;
        showControls();
    }

    private static Component modeLabel(boolean allow) {
        return tr(allow ? "filter_allow" : "filter_deny");
    }

    /**
     * Brings the buttons in line with the cable kind: priority buttons only for
     * filters (kind 0), and export cables (kind 2) show a fixed, inactive allow button.
     */
    private void showControls() {
        // Read before the null check; this has no side effects.
        int kind = menu.kind();
        if (minus == null) {
            return; // widgets not created yet
        }
        minus.visible = plus.visible = (kind == 0);
        mode.active = (kind != 2);

        // Export cables always show "allow"; the others show the menu's setting.
        boolean allow = kind == 2 || menu.allow();
        // Only rebuild the label and tooltip on a change, not on every tick.
        if (shownKind != kind || shownAllow != allow) {
            shownKind = kind;
            shownAllow = allow;
            mode.setMessage(modeLabel(allow));
            mode.setTooltip(Tooltip.create(tr(kind == 2 ? "export_about" : allow ? "filter_allow_tip" : "filter_deny_tip")));
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Kind and allow state can change after the screen opens, so the buttons are checked again
        // each tick.
        showControls();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Trimmed so the title keeps an 8-pixel margin on both sides of the 176-pixel panel.
        graphics.drawString(font, font.plainSubstrByWidth(title.getString(), imageWidth - 16), 8, 6, TEXT, false);
        if (menu.kind() == 0) {
            graphics.drawString(font, tr("priority_label"), 8, 82, TEXT, false);
            String priority = Integer.toString(menu.priority());
            // Centred on x = 143, midway between the minus button's right edge (133) and the plus
            // button's left edge (153).
            graphics.drawString(font, priority, 143 - font.width(priority) / 2, 82, TEXT, false);
        } else {
            // Import and export cables get a description of at most two lines instead.
            List<FormattedCharSequence> about = font.split(tr(menu.kind() == 1 ? "import_about" : "export_about"), 160);
            // Only two lines fit above the bottom of the panel, so any further lines are dropped.
            for (int i = 0; i < about.size() && i < 2; i++) {
                graphics.drawString(font, about.get(i), 8, 78 + i * 10, TEXT, false);
            }
        }
        // When none of the eighteen grid slots holds an item, show a hint for the cable kind.
        boolean empty = true;
        // Slots 0 to 17 are the ghost grid; the player inventory slots follow them.
        for (int i = 0; i < 18; i++) {
            if (menu.getSlot(i).hasItem()) {
                empty = false;
            }
        }
        if (empty) {
            Component hint = tr(menu.kind() == 1 ? "import_empty_hint"
                    : menu.kind() == 2 ? "export_empty_hint" : "filter_empty_hint");
            List<FormattedCharSequence> lines = font.split(hint, 158);
            for (int i = 0; i < lines.size() && i < 2; i++) {
                // Centred horizontally, one line per grid row.
                graphics.drawString(font, lines.get(i), 88 - font.width(lines.get(i)) / 2, 43 + i * 18, TEXT, false);
            }
        }
    }
}
