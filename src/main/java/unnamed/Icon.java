/*
 * Draws one square frame of a strip image as a glyph, using the strip's height as both its height
 * and its width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One square frame of an Image strip.
 */
public final class Icon extends Glyph {
    private final javax.microedition.lcdui.Image strip;
    private final int frame;

    Icon(javax.microedition.lcdui.Image strip, int frame) {
        this.strip = strip;
        this.frame = frame;
        this.ascent = strip.getHeight();
        this.advance = strip.getHeight();
    }

    final void draw(Graphics g, int x, int y) {
        // The frame's left edge is frame times advance, so frame 2 of a 16-pixel-high strip is cut
        // from x 32 to 48.
        g.drawRegion(strip, frame * advance, 0, advance, ascent, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
