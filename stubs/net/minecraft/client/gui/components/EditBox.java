// Stand-in for the host (Minecraft): a one-line text field with a cursor, focus and a length limit.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field whose value, cursor and scroll offset change through typing, keys and
 * clicks, with the responder told of each change; unlike the game, it has no selection, clipboard
 * or input filter.
 */
public class EditBox extends AbstractWidget {
    /** Turns the visible part of the value, starting at {@code firstCharPos}, into what is drawn. */
    public interface TextFormatter {
        @Nullable FormattedCharSequence format(String text, int firstCharPos);
    }

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean editable = true;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;
    private final List<TextFormatter> formatters = new ArrayList<>();

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the maximum length), puts the cursor at its end and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void addFormatter(TextFormatter formatter) {
        formatters.add(formatter);
    }

    public void setCursorPosition(int position) {
        cursor = Math.clamp(position, 0, value.length());
    }

    /** Keys and typed characters reach the field only while it is shown, focused and editable. */
    public boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    /** Puts {@code text} at the cursor, as much of it as the maximum length leaves room for. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.codePoints().filter(EditBox::allowed).forEach(allowed::appendCodePoint);
        int room = maxLength - value.length();
        String added = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        if (added.isEmpty()) {
            return;
        }
        value = value.substring(0, cursor) + added + value.substring(cursor);
        cursor += added.length();
        changed();
    }

    private static boolean allowed(int codepoint) {
        return codepoint >= 32 && codepoint != 127 && codepoint != 167;
    }

    private void delete(int from, int to) {
        if (from < to) {
            value = value.substring(0, from) + value.substring(to);
            cursor = from;
            changed();
        }
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || !allowed(event.codepoint())) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only single-character moves and deletions are handled here, while the game also handles
        // Ctrl word jumps, Shift selection, select-all, copy, cut and paste.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> delete(Math.max(0, cursor - 1), cursor);
            case GLFW.GLFW_KEY_DELETE -> delete(cursor, Math.min(value.length(), cursor + 1));
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!visible || !isValidClickButton(event.button()) || !within(event.x(), event.y())) {
            return false;
        }
        // The cursor goes to the character under the pointer.
        int over = (int) ((event.x() - getX() - 4) / Font.ADVANCE);
        // The stub finds the character from the fixed advance and only when drawn, while the game
        // measures the text with the font.
        setCursorPosition(displayPos + Math.max(0, over));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The stub draws the border with plain fills, whereas the game draws text field sprites,
        // and it draws no blinking cursor.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        int textX = getX() + 4;
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, 0xFF707070, false);
            return;
        }
        // Scroll so the cursor stays inside the field.
        int inner = width - 8;
        displayPos = Math.min(displayPos, Math.min(cursor, value.length()));
        while (font.width(value.substring(displayPos, cursor)) > inner) {
            displayPos++;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
        graphics.drawString(font, format(shown, displayPos), textX, textY, editable ? 0xFFE0E0E0 : 0xFF707070, true);
    }

    private FormattedCharSequence format(String text, int first) {
        for (TextFormatter formatter : formatters) {
            FormattedCharSequence formatted = formatter.format(text, first);
            if (formatted != null) {
                return formatted;
            }
        }
        return FormattedCharSequence.forward(text, Style.EMPTY);
    }
}
