package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Lays out text and glyphs into rows of a given width, as the program that StyledText reads: word 0
 * the total height, word 1 the first row's height, then op 0 text (string index, start, length,
 * font, colour, advance) and op 2 glyphs, with op 3 at a wrap and op 4 at a hard break ('\n'), each
 * followed by the next row's height. A row breaks after its last space that fits, or inside a word
 * wider than the row; the spaces stay in the row they end, so every character but the breaks stands
 * in one op-0 item a row.
 */
public final class TextLayout {
    /**
     * Chars serve as the 16-bit words of the program.
     */
    private final StringBuffer program = new StringBuffer();
    /**
     * Strings and glyphs in the order added, indexed by op 0 and op 2.
     */
    private final Vector items = new Vector();
    private final Font[] fonts;
    private final int width;
    private final int size;

    /** Position of the current row's height word. */
    private int rowStart = 1;
    /** Height of the rows before the current one. */
    private int height = 0;
    /** Width taken in the current row. */
    private int x = 0;

    public TextLayout(int size, Font[] fonts, int width) {
        this.size = size;
        this.fonts = fonts;
        this.width = width;
        // Word 0 (total height) and word 1 (first row's height) start at 0, and rowStart points at
        // word 1.
        program.append((char) 0).append((char) 0);
    }

    /**
     * Adds a glyph centred in the current row, with 2 pixels after it.
     */
    public void addGlyph(Glyph glyph) {
        // Op 2 holds only the glyph's item index.
        program.append((char) 2).append((char) items.size());
        items.addElement(glyph);
        raiseRow(glyph.ascent);
        // The 2 pixels after the glyph count toward the row's width.
        x += glyph.advance + 2;
    }

    public void layout(String text, byte font, byte color) {
        Font f = fonts[font];
        // All op-0 items of this text share one item index and carry their own start and length.
        char index = (char) items.size();
        items.addElement(text);
        int start = 0;
        while (true) {
            int lineEnd = text.indexOf('\n', start);
            if (lineEnd < 0) {
                lineEnd = text.length();
            }
            while (start < lineEnd) {
                int end = fit(text, start, lineEnd, f);
                // end equals start only when nothing more fits in a row that already holds
                // something, and that row is then ended without an item.
                if (end > start) {
                    int advance = f.substringWidth(text, start, end - start);
                    program.append((char) 0).append(index).append((char) start).append((char) (end - start))
                            .append((char) font).append((char) color).append((char) advance);
                    raiseRow(f.getHeight());
                    x += advance;
                    start = end;
                }
                // Text is left before the line end, so the row is full and wraps.
                if (start < lineEnd) {
                    newRow(3, f);
                }
            }
            // The text ends in a row that stays open, so the next call continues in it.
            if (lineEnd == text.length()) {
                return;
            }
            // A hard break is written even for an empty line: "a\n\nb" gives two op-4 breaks.
            newRow(4, f);
            start = lineEnd + 1;
        }
    }

    /**
     * Where the row that goes on at start must end: after the last space that fits, else before
     * the first character that does not fit. A row that is still empty takes at least one.
     */
    private int fit(String text, int start, int end, Font f) {
        int w = x;
        int space = start;
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            w += f.charWidth(c);
            // A space never forces a wrap itself; it stays at the row's end even past the width.
            if (c == ' ') {
                space = i + 1;
            } else if (w > width) {
                // Example with width 30, x 0 and 10-pixel characters: "ab cd" overflows at 'c' and
                // gives 3, so "ab " stays and "cd" moves on.
                return space > start ? space : (i > start || x > 0 ? i : i + 1);
            }
        }
        return end;
    }

    private void raiseRow(int h) {
        // A row is as high as its tallest item.
        if (program.charAt(rowStart) < h) {
            program.setCharAt(rowStart, (char) h);
        }
    }

    /**
     * Ends the current row, which is at least as high as the font, with a wrap (3) or a hard
     * break (4).
     */
    private void newRow(int op, Font f) {
        raiseRow(f.getHeight());
        // The finished row's height is added before the next row's word is appended.
        height += program.charAt(rowStart);
        program.append((char) op);
        rowStart = program.length();
        program.append((char) 0);
        x = 0;
    }

    public StyledText getResult() {
        StyledText result = new StyledText(size);
        result.program = new short[program.length()];
        for (int i = 0; i < result.program.length; i++) {
            result.program[i] = (short) program.charAt(i);
        }
        // The rows already ended plus the open last row; e.g. rows of 12, 12 and 16 give 40.
        result.program[0] = (short) (height + program.charAt(rowStart));
        result.items = new Object[items.size()];
        items.copyInto(result.items);
        return result;
    }
}
