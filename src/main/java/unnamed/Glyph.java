package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A picture that StyledText draws among its text: its height above the line's bottom (ascent) and
 * the width it takes (advance).
 */
public abstract class Glyph {
    public int ascent;
    public int advance;

    /**
     * Icon draws its frame with its top-left corner at x, y.
     */
    abstract void draw(Graphics g, int x, int y);
}
