// Stand-in for the host (Minecraft): a mouse button event at a position in gui coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
}
