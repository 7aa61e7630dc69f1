// Stand-in for the host (JEI): tells JEI about a container screen, such as the areas it draws outside its window.
package mezz.jei.api.gui.handlers;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    /** Areas JEI keeps its overlay out of. */
    default List<Rect2i> getGuiExtraAreas(T screen) {
        return List.of();
    }
}
