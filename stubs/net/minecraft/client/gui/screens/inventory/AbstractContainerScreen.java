// Stand-in for the host (Minecraft): a screen over a menu, drawing its slots and sending slot clicks to the server.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelY = imageHeight - 94;
    protected int leftPos;
    protected int topPos;
    protected @Nullable Slot hoveredSlot;
    private @Nullable Slot lastClickSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void tick() {
        // This stub runs containerTick on every tick, unlike Minecraft, which runs it only while
        // the player is alive and not removed and otherwise closes the container.
        containerTick();
    }

    protected void containerTick() {
    }

    // - Drawing ----------------------------------------------------------------------------- //

    /** The background, the widgets, then the slots and the labels, then the carried stack at the pointer. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = findSlot(mouseX, mouseY);
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            if (slot.isActive() && slot.hasItem()) {
                renderSlotContents(graphics, slot.getItem(), slot, null);
            }
        }
        if (hoveredSlot != null) {
            graphics.fill(hoveredSlot.x, hoveredSlot.y, hoveredSlot.x + 16, hoveredSlot.y + 16, 0x80FFFFFF);
        }
        renderLabels(graphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.renderItem(carried, mouseX - 8, mouseY - 8);
            graphics.renderItemDecorations(font, carried, mouseX - 8, mouseY - 8, null);
        }
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.drawString(font, playerInventoryTitle, 8, inventoryLabelY, 0xFF404040, false);
    }

    protected void renderSlotContents(GuiGraphics graphics, ItemStack stack, Slot slot, @Nullable String countString) {
        graphics.renderItem(stack, slot.x, slot.y, slot.x + slot.y * imageWidth);
        graphics.renderItemDecorations(font, stack, slot.x, slot.y, countString);
    }

    /** The hovered stack's tooltip, while nothing is carried. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, getTooltipFromContainerItem(hoveredSlot.getItem()), mouseX, mouseY);
        }
    }

    /** The stack's tooltip: its name, its item's lines, then the lines mods add through ItemTooltipEvent. */
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        // Every tooltip here gets an empty context and the normal flag, unlike Minecraft, which
        // passes the level's context and the advanced flag when advanced tooltips are on.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
    }

    // - Input ------------------------------------------------------------------------------- //

    private @Nullable Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos;
            double y = mouseY - topPos;
            if (slot.isActive() && x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) {
                return slot;
            }
        }
        return null;
    }

    private boolean outside(double mouseX, double mouseY) {
        return mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = findSlot(mouseX, mouseY);
    }

    /**
     * Widgets first; then a slot: left or right picks up or puts down, with shift moves the
     * stack across, a double left click gathers the same items. Outside the window the carried
     * stack is thrown.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        int button = event.button();
        if (button != 0 && button != 1) {
            return false;
        }
        Slot slot = findSlot(event.x(), event.y());
        if (slot != null) {
            // This stub handles only left and right clicks, with no middle-click clone and no drag
            // spreading of the carried stack (quick craft), both of which Minecraft's container
            // screen has.
            boolean gather = doubleClick && button == 0 && slot == lastClickSlot && !event.hasShiftDown();
            lastClickSlot = slot;
            ClickType type = gather ? ClickType.PICKUP_ALL : event.hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            slotClicked(slot, slot.index, button, type);
            return true;
        }
        if (outside(event.x(), event.y()) && !menu.getCarried().isEmpty()) {
            slotClicked(null, -999, button, ClickType.PICKUP);
            return true;
        }
        return false;
    }

    /** Sends the click to the server's menu. */
    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    /** The inventory key closes the screen; a number key swaps the hovered slot with that hotbar slot. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) {
            return true;
        }
        // The key is fixed to E here, and number keys are read directly, unlike Minecraft, which
        // matches the inventory and hotbar keybinds and also handles the offhand swap and drop
        // keys.
        if (event.key() == GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        if (hoveredSlot != null && event.key() >= GLFW.GLFW_KEY_1 && event.key() <= GLFW.GLFW_KEY_9) {
            slotClicked(hoveredSlot, hoveredSlot.index, event.key() - GLFW.GLFW_KEY_1, ClickType.SWAP);
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }
}
