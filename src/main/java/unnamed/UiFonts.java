package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts that text is laid out and drawn in: [0] plain (the editor's and the messages'), [1] bold
 * (names).
 */
public final class UiFonts {
    /**
     * Indexes 0 and 1 are the font bytes that TextLayout.layout takes.
     */
    public static final Font[] fonts = { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL) };
}
