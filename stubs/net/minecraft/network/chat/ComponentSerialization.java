// Stand-in for the host (Minecraft): chat components on the wire, keys, arguments, style and siblings included.
package net.minecraft.network.chat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Writes its own binary layout of key or text, typed arguments, colour and siblings, whereas
 * Minecraft's codec encodes components as NBT.
 */
public final class ComponentSerialization {
    private static final int MAX_STRING = 32767;

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {}

    private static void write(FriendlyByteBuf buf, Component component) {
        // A component of another class is sent as literal text, so any key and arguments it had
        // are lost.
        MutableComponent c = component instanceof MutableComponent m
                ? m : Component.literal(component.getString());
        buf.writeBoolean(c.key != null);
        if (c.key != null) {
            buf.writeUtf(c.key, MAX_STRING);
            buf.writeVarInt(c.args.length);
            for (Object arg : c.args) {
                // Components, whole numbers, decimals and booleans keep their type; anything else
                // travels as its text.
                switch (arg) {
                    case Component inner -> {
                        buf.writeByte(0);
                        write(buf, inner);
                    }
                    case Integer number -> buf.writeByte(1).writeInt(number);
                    case Long number -> buf.writeByte(2).writeLong(number);
                    case Double number -> buf.writeByte(3).writeDouble(number);
                    case Boolean flag -> buf.writeByte(4).writeBoolean(flag);
                    case null, default -> {
                        buf.writeByte(5);
                        buf.writeUtf(String.valueOf(arg), MAX_STRING);
                    }
                }
            }
        } else {
            buf.writeUtf(c.text, MAX_STRING);
        }
        // Only the style's colour is sent.
        Integer color = component.getStyle().color();
        buf.writeBoolean(color != null);
        if (color != null) {
            buf.writeInt(color);
        }
        buf.writeVarInt(c.siblings.size());
        for (Component sibling : c.siblings) {
            write(buf, sibling);
        }
    }

    private static MutableComponent read(FriendlyByteBuf buf) {
        MutableComponent c;
        if (buf.readBoolean()) {
            String key = buf.readUtf(MAX_STRING);
            Object[] args = new Object[buf.readVarInt()];
            for (int i = 0; i < args.length; i++) {
                args[i] = switch (buf.readByte()) {
                    case 0 -> read(buf);
                    case 1 -> buf.readInt();
                    case 2 -> buf.readLong();
                    case 3 -> buf.readDouble();
                    case 4 -> buf.readBoolean();
                    default -> buf.readUtf(MAX_STRING);
                };
            }
            c = Component.translatable(key, args);
        } else {
            c = Component.literal(buf.readUtf(MAX_STRING));
        }
        if (buf.readBoolean()) {
            c.style = new Style(buf.readInt());
        }
        int siblings = buf.readVarInt();
        for (int i = 0; i < siblings; i++) {
            c.append(read(buf));
        }
        return c;
    }
}
