/*
 * Holds pre-laid-out rich text as a program of shorts that points into items, a table of strings
 * and glyphs. Each line starts with a height word, followed by ops: 0 draws a substring, 1 and 2
 * draw glyphs, and 3 and 4 end the line, each carrying the next line's height. draw skips whole
 * lines above the scroll offset and renders lines until the visible height is used. seekSegment,
 * countSegments and hasBreakAt walk the same layout to find, count and classify lines, and
 * toPlainText rebuilds the text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StyledText {
    /**
     * Index 1 holds the first line's height; index 0 is never read by the drawing or walking code.
     */
    public short[] program;
    public int size = 0;
    /**
     * Indexed by the program's operands; the getters cast without checking, so a wrong type throws
     * ClassCastException.
     */
    public Object[] items;

    public StyledText(int size) {
        this.size = size;
    }

    public final String getString(short index) {
        return (String) this.items[index];
    }

    private Glyph getGlyph(short index) {
        return (Glyph) this.items[index];
    }

    /**
     * offset is the scroll position and width the visible height, both in pixels measured down the
     * text.
     */
    public final void draw(Font[] fontTable, CanvasContext ctx, int x, int y, int offset, int width) {
        int pc;

        // Skips every line whose height fits within the remaining offset, taking that height from
        // offset and adding it to y. Heights 12, 12, 12 with offset 15 skip one line and leave
        // offset 3.
        for (pc = 1; pc < this.program.length; pc = seekSegment(1, pc)) {
            short skip = this.program[pc];
            if (offset < skip) {
                break;
            }
            offset -= skip;
            y += skip;
        }

        // An offset beyond the last line draws nothing.
        if (this.program.length <= pc) {
            return;
        }

        // Drawing stops after the line that ends at or below this depth; in the example above it
        // is width + 3.
        int limit = width + offset;
        int dy = 0;
        int advance = x;

        int lineHeight = this.program[pc++];
        while (pc < this.program.length) {
            int opcode = this.program[pc++];
            switch (opcode) {
                case 0: {
                    String text = getString(this.program[pc++]);
                    short strOffset = this.program[pc++];
                    short strLen = this.program[pc++];
                    byte fontIdx = (byte) this.program[pc++];
                    byte colorIdx = (byte) this.program[pc++];

                    Font fnt = fontTable[fontIdx];
                    // Bottom-aligns the text in the line: a 10 px font in a 14 px line is drawn 4
                    // px below the line top.
                    int drawY = (y + dy + lineHeight) - fnt.getHeight();
                    ctx.setColor(colorIdx);
                    ctx.setFont(fnt);
                    ctx.getGraphics().drawSubstring(text, strOffset, strLen, advance, drawY, Graphics.TOP | Graphics.LEFT);
                    advance += this.program[pc++];
                }
                break;

                case 1: {
                    Glyph g = getGlyph(this.program[pc++]);
                    // The second operand of op 1 is skipped while drawing; toPlainText reads it as
                    // a text id.
                    pc++;
                    int ypos = (y + dy + lineHeight) - g.ascent;
                    ctx.drawGlyph(g, advance, ypos);
                    advance += g.advance;
                }
                break;

                case 2: {
                    Glyph g = getGlyph(this.program[pc++]);
                    // Op 2 centres the glyph vertically by its ascent and adds 2 px after it.
                    int ypos = y + dy + (lineHeight - g.ascent) / 2;
                    ctx.drawGlyph(g, advance, ypos);
                    advance += g.advance + 2;
                }
                break;

                case 3:
                case 4:
                    advance = x;
                    dy += lineHeight;
                    // Returning here also prevents reading a height past the end when the program
                    // finishes with a line break.
                    if (limit <= dy || pc == this.program.length) {
                        return;
                    }
                    lineHeight = this.program[pc++];
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the index of the height word that starts line n, counting from the line whose height
     * word is at pc. If there are too few lines it returns program.length.
     */
    public final int seekSegment(int n, int pc) {
        // Steps over the current height word, which opcode dispatch would otherwise misread as an
        // op.
        pc++;
        while (pc < this.program.length) {
            // n is checked before each op is read, so a line break that brings n to 0 returns the
            // position just after it, which is the next height word.
            if (n == 0) {
                return pc - 1;
            }
            switch (this.program[pc++]) {
                case 0:
                    pc += 6;
                    break;
                case 1:
                    pc += 2;
                    break;
                case 2:
                    pc += 1;
                    break;
                case 3:
                    pc += 1;
                    n--;
                    break;
                case 4:
                    pc += 1;
                    n--;
                    break;
            }
        }
        return this.program.length;
    }

    /**
     * One more than the number of ops 3 and 4: a program with two breaks has three lines.
     */
    public final int countSegments() {
        // Starts past the first line's height word at index 1.
        int pc = 2;
        int count = 1;
        while (pc < this.program.length) {
            switch (this.program[pc++]) {
                case 0:
                    pc += 6;
                    break;
                case 1:
                    pc += 2;
                    break;
                case 2:
                    pc += 1;
                    break;
                case 3:
                    pc += 1;
                    count++;
                    break;
                case 4:
                    pc += 1;
                    count++;
                    break;
            }
        }
        return count;
    }

    /**
     * Tells how line idx ends: true for op 4, false for op 3 or for a last line with no break.
     */
    public final boolean hasBreakAt(int idx) {
        int pc = seekSegment(idx, 1);
        pc++;
        while (pc < this.program.length) {
            switch (this.program[pc++]) {
                case 0:
                    pc += 6;
                    break;
                case 1:
                    pc += 2;
                    break;
                case 2:
                    pc += 1;
                    break;
                case 3:
                    return false;
                case 4:
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a missing program or for text that is empty after trimming.
     */
    public final String toPlainText() {
        if (this.program == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int pc = 2;
        while (pc < this.program.length) {
            switch (this.program[pc++]) {
                case 0: {
                    String t = getString(this.program[pc++]);
                    short subOffset = this.program[pc++];
                    short len = this.program[pc++];
                    pc += 3;
                    sb.append(t.substring(subOffset, subOffset + len));
                }
                break;

                case 1: {
                    // Skips the glyph index and appends the text for the second operand, so glyphs
                    // contribute their text form.
                    pc += 1;
                    sb.append(TextResources.strings.getText(this.program[pc++]));
                }
                break;

                case 2:
                    pc += 1;
                    break;

                case 3:
                    pc += 1;
                    break;

                // Only op 4 becomes a newline; op 3 joins the lines with nothing in between.
                case 4:
                    sb.append("\n");
                    pc += 1;
                    break;
            }
        }
        String res = sb.toString().trim();
        if (res.length() == 0) {
            res = null;
        }
        return res;
    }
}
