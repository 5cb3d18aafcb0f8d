/*
 * Lays out plain text with TextLayout at a fixed width and reads the resulting StyledText program
 * back row by row. The checks cover wrapping after spaces, breaking at newlines, splitting a word
 * that is wider than the row, empty rows, the row heights stored in the program and rebuilding the
 * original text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextLayoutTest {
    @BeforeClass
    public static void device() throws Exception {
        TestDevice.install();
    }

    private static String row(StyledText t, int row) {
        // Reads the instruction after the row's position; a row is taken to be op 0 followed by a
        // string index, a start and a length.
        int pc = t.seekSegment(row, 1) + 1;
        if (pc >= t.program.length || t.program[pc] != 0) {
            // Past the end, or where no op 0 follows, the row counts as empty.
            return "";
        }
        return t.getString(t.program[pc + 1]).substring(t.program[pc + 2], t.program[pc + 2] + t.program[pc + 3]);
    }

    @Test
    public void wrapsAfterSpacesAndBreaksAtNewlines() {
        Font font = UiFonts.fonts[0];
        String text = "aaaa bbbb cccc\nd";
        TextLayout layout = new TextLayout(-1, UiFonts.fonts, font.stringWidth("aaaa bbbb"));
        layout.layout(text, (byte) 0, (byte) 0);
        StyledText t = layout.getResult();

        assertEquals(3, t.countSegments());
        // The space after "bbbb" stays at the end of the first row, although the width only fits
        // "aaaa bbbb".
        assertEquals("aaaa bbbb ", row(t, 0));
        assertEquals("cccc", row(t, 1));
        assertEquals("d", row(t, 2));
        assertFalse(t.hasBreakAt(0));
        assertTrue(t.hasBreakAt(1));
        assertFalse(t.hasBreakAt(2));
        assertEquals(text, t.toPlainText());
        // program[1] holds one row's height and program[0] the total, three rows here.
        assertEquals(font.getHeight(), t.program[1]);
        assertEquals(3 * font.getHeight(), t.program[0]);
    }

    @Test
    public void splitsAWordWiderThanTheRowAndKeepsEmptyRows() {
        Font font = UiFonts.fonts[0];
        TextLayout layout = new TextLayout(-1, UiFonts.fonts, font.stringWidth("abc"));
        layout.layout("abcdefg\n\nx", (byte) 0, (byte) 0);
        StyledText t = layout.getResult();

        // "abcdefg" splits into three rows at the width of "abc", and the two newlines add an
        // empty row, giving five.
        assertEquals(5, t.countSegments());
        assertEquals("abc", row(t, 0));
        assertEquals("def", row(t, 1));
        assertEquals("g", row(t, 2));
        assertEquals("", row(t, 3));
        assertTrue(t.hasBreakAt(3));
        assertEquals("x", row(t, 4));
    }
}
