/*
 * Drives a ChatScreen's text editor with key codes and checks the text it sends and where it
 * paints the caret. The tests cover automatic capitals, repeated presses of one key cycling
 * through its letters, caret movement across wrapped rows and line breaks, and a QWERTY key map
 * turned on by setting 109.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChatScreenTest.keys;
import static unnamed.ChatScreenTest.sent;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditorRulesTest {
    /**
     * Key codes that the tests feed to ChatScreenTest.keys as movement, select, clear and back
     * keys.
     */
    private static final int FIRE = -5, LEFT = -3, RIGHT = -4, CLEAR = -8, BACK = -7;

    @BeforeClass
    public static void device() throws Exception {
        TestDevice.install();
    }

    /** The caret's place as {x, shown row}, from the blue bar the editor paints. */
    private static int[] caret(ChatScreen screen) {
        int w = screen.getWidth(), h = screen.getHeight();
        int[] rgb = ChatScreenTest.paint(screen);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0x0000FF) {
                int top = h - T9TextEditor.computeRowHeight();
                return new int[] { i % w, (i / w - top) / UiFonts.fonts[0].getHeight() };
            }
        }
        return null;
    }

    @Test
    public void capitalsAtTheStartAfterASentenceAndByPound() throws Exception {
        ChatScreen screen = new ChatScreen("me", "example.org");
        keys(screen, new int[] { '2', '3', '1', '0', '2', '3', Canvas.KEY_POUND, '4', '5' });
        // After '1' and '0' the next letter is capital again; after pound only G is capital and j
        // is small.
        assertEquals("Ad. AdGj", sent(screen));
    }

    @Test
    public void quickRepeatsCycleAndWrapAndAPauseStartsANewCharacter() throws Exception {
        ChatScreen screen = new ChatScreen("me", "example.org");
        // Five quick presses of '2' wrap back to the first letter, capital at the start; the 0
        // between them is the pause that starts a new character.
        keys(screen, new int[] { '2', '2', '2', '2', '2', 0, '2', '7', '7', '7', '7' });
        assertEquals("Aas", sent(screen));
    }

    @Test
    public void caretMovesAcrossWrappedAndBrokenRowsAndClearDeletesBeforeIt() throws Exception {
        ChatScreen screen = new ChatScreen("me", "example.org");
        screen.editor.setText("one\ntwo");
        int[] end = caret(screen);
        assertEquals(1, end[1]);
        keys(screen, new int[] { LEFT, LEFT, LEFT });
        int[] start = caret(screen);
        assertEquals(1, start[1]);
        assertTrue(start[0] < end[0]);
        keys(screen, new int[] { LEFT });
        // The break sits between "one" and "two"; with the caret on it, the caret is drawn at the
        // end of the first row.
        assertEquals("the break's place shows at the end of the row above", 0, caret(screen)[1]);
        // CLEAR removes the 'e' before the break, two RIGHTs step over the break and 't', and
        // CLEAR removes the 't', leaving "on\nwo".
        keys(screen, new int[] { CLEAR, RIGHT, RIGHT, CLEAR });
        assertEquals("on\nwo", sent(screen));

        keys(screen, new int[] { FIRE });
        String words = "aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj";
        screen.editor.setText(words);
        assertEquals("the last row shows second", 1, caret(screen)[1]);
        keys(screen, new int[] { RIGHT });
        assertEquals("right at the end wraps to the start", 0, caret(screen)[1]);
        // Typing at the start gives a capital A; the first LEFT moves before it, and the second
        // wraps to the end.
        keys(screen, new int[] { '2', 0, LEFT, LEFT });
        assertEquals("left at the start wraps to the end", 1, caret(screen)[1]);
        assertEquals("A" + words, sent(screen));
    }

    @Test
    public void qwertyMapTypesShiftsCyclesPredictivelyAndClosesOnSwitch() throws Exception {
        ChatScreen screen = new ChatScreen("me", "example.org");
        FeatureFlags.settings.put("109", "1");
        try {
            keys(screen, new int[] { BACK, FIRE });
            screen.keyPressed('h');
            screen.keyPressed(-1);
            screen.keyPressed('i');
            screen.keyReleased(-1);
            screen.keyPressed(-6);
            keys(screen, new int[] { 'e', 'e', 'e' });
            screen.keyPressed(0);
            assertFalse(screen.editor.isActive());
            keys(screen, new int[] { FIRE });
            assertEquals("hI\u00e9", sent(screen));
        } finally {
            // Put back to "0" even when an assertion fails, so later tests do not get the QWERTY
            // map.
            FeatureFlags.settings.put("109", "0");
        }
    }
}
