// Stand-in for the host (Minecraft): a piece of chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown, translations resolved through the language files, siblings appended. */
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Resolved from assets/&lt;namespace&gt;/lang/en_us.json on the classpath; %s and %1$s take the args. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }
}
