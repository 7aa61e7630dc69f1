// Stand-in for the host (JEI): where a plugin registers its screen handlers.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiHandlerRegistration {
    <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> handler);

    /** JEI's side: keeps the handlers and asks them about a screen. */
    class Recorder implements IGuiHandlerRegistration {
        private final Map<Class<?>, IGuiContainerHandler<?>> handlers = new LinkedHashMap<>();

        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                IGuiContainerHandler<T> handler) {
            handlers.put(guiClass, handler);
        }

        /** The extra areas every handler for this screen's class reports. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public List<Rect2i> extraAreas(AbstractContainerScreen<?> screen) {
            List<Rect2i> areas = new ArrayList<>();
            handlers.forEach((type, handler) -> {
                if (type.isInstance(screen)) {
                    areas.addAll(((IGuiContainerHandler) handler).getGuiExtraAreas(screen));
                }
            });
            return areas;
        }
    }
}
