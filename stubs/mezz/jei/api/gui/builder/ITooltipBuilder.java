// Stand-in for the host (JEI): collects tooltip lines; a list's add fits it.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.Component;

public interface ITooltipBuilder {
    void add(Component line);
}
