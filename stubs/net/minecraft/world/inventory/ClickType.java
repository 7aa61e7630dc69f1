// Stand-in for the host (Minecraft): the kinds of click a screen sends to a menu slot.
package net.minecraft.world.inventory;

public enum ClickType {
    /** Left (button 0) or right (button 1) click. */
    PICKUP,
    /** Shift-click. */
    QUICK_MOVE,
    /** Number key: button is the hotbar slot (0-8) or 40 for the offhand. */
    SWAP,
    /** Double click: gathers matching stacks onto the cursor. */
    PICKUP_ALL
}
