// Stand-in for the host (Minecraft): the outcome of a use hook.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS,
    /** From a block's useItemOn: retry as useWithoutItem (an empty-hand use). */
    TRY_WITH_EMPTY_HAND;

    /** Whether the interaction is over: nothing else gets to handle the click. */
    public boolean consumesAction() {
        return this == SUCCESS || this == FAIL;
    }
}
