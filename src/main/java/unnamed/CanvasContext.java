package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * What StyledText draws through: a Graphics, with colours chosen by index.
 */
public final class CanvasContext {
    /** Text, the user's name, another's name. */
    private static final int[] colors = { 0x000000, 0x0000A0, 0xA00000 };

    private final Graphics graphics;

    public CanvasContext(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setColor(byte index) {
        // Index 0 is text, 1 the user's name and 2 another's name. Any other index throws
        // ArrayIndexOutOfBoundsException.
        graphics.setColor(colors[index]);
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public void drawGlyph(Glyph glyph, int x, int y) {
        glyph.draw(graphics, x, y);
    }
}
