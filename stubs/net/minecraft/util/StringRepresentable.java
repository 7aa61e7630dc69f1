// Stand-in for the host (Minecraft): a value with a fixed name used in saves and block states.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
