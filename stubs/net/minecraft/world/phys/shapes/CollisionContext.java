// Stand-in for the host (Minecraft): who a shape is asked for; here always nobody in particular.
package net.minecraft.world.phys.shapes;

public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext();

    private CollisionContext() {
    }

    /** The context of a shape asked for without an entity. */
    public static CollisionContext empty() {
        return EMPTY;
    }
}
