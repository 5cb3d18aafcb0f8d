/*
 * Drives the chat screen through its key handlers as the device would: typing and sending, opening
 * the smiley menu from the running MIDlet, and painting into an off-screen image. FIRE, LEFT and
 * RIGHT are negative codes that the device maps to game actions, while -8 and -7 are matched as
 * they stand.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatScreenTest {
    private static final int FIRE = -5, LEFT = -3, RIGHT = -4, CLEAR = -8, BACK = -7;

    @BeforeClass
    public static void device() throws Exception {
        TestDevice.install();
    }

    /** Presses and releases each key; a 0 waits long enough for the next key to start a new character. */
    static void keys(ChatScreen screen, int[] codes) throws InterruptedException {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == 0) {
                // In the hello sequence this pause splits the two runs of '5' into two l's.
                Thread.sleep(650);
            } else {
                // Both calls go through key(), with modifiers 1 and 3; only a press of FIRE
                // reopens a closed editor.
                screen.keyPressed(codes[i]);
                screen.keyReleased(codes[i]);
            }
        }
    }

    static String sent(ChatScreen screen) throws InterruptedException {
        // FIRE reaches the editor as the send reason, which puts the text into the chat as its
        // last entry.
        keys(screen, new int[] { FIRE });
        Message m = (Message) screen.chat.entries.lastElement();
        assertTrue(m.isSelf());
        return m.getBody();
    }

    /** What the display shows once its queued setCurrent has run. */
    static Object shown(Class type) throws InterruptedException {
        // setCurrent may take effect later, so this polls up to 50 times, 20 ms apart, and returns
        // whatever is current even if the type never showed.
        for (int i = 0; i < 50 && !type.isInstance(Navigator.display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        return Navigator.display.getCurrent();
    }

    /** The screen's pixels as it paints them. */
    static int[] paint(ChatScreen screen) {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        image.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        return rgb;
    }

    @Test
    public void typesHelloAndSendsItIntoTheChat() throws Exception {
        ChatScreen screen = new ChatScreen("me", "example.org");
        // Multi-tap: 44 is h, 33 e, 555 l, 555 l, 666 o, and the first letter comes out capital.
        keys(screen, new int[] { '4', '4', 0, '3', '3', 0, '5', '5', '5', 0, '5', '5', '5', 0, '6', '6', '6' });
        assertEquals("Hello", sent(screen));
        assertEquals("me", ((ChatEntry) screen.chat.entries.lastElement()).getDisplayText());
        assertFalse(screen.editor.isActive());

        keys(screen, new int[] { FIRE });
        assertTrue(screen.editor.isActive());
        // With the editor reopened and empty, FIRE adds no entry.
        keys(screen, new int[] { FIRE });
        assertEquals("empty text is not sent", 1, screen.chat.entries.size());
        keys(screen, new int[] { FIRE, BACK });
        assertFalse(screen.editor.isActive());
    }

    @Test
    public void menuInsertsTheChosenSmiley() throws Exception {
        // startApp makes the screen from setting 1 and sets Navigator.display, which shown reads.
        new ChatMidlet().startApp();
        ChatScreen screen = (ChatScreen) shown(ChatScreen.class);
        // 44, a pause and 444 type Hi; the star key opens the smiley menu.
        keys(screen, new int[] { '4', '4', 0, '4', '4', '4', Canvas.KEY_STAR });
        List menu = (List) shown(List.class);
        menu.setSelectedIndex(2, true);
        ((Navigator) menu).commandAction(List.SELECT_COMMAND, menu);
        assertSame(screen, shown(ChatScreen.class));
        assertEquals("Hi " + TextResources.strings.getText(2) + " ", sent(screen));
    }

    @Test
    public void drawsEachEntryWithItsIconNameAndBody() throws Exception {
        ChatScreen screen = new ChatScreen("me", "example.org");
        AbstractTask contact = screen.chat.findContact("example.org");
        screen.chat.save("Hi there", true);
        screen.chat.entries.addElement(new Message(screen.chat, contact, 1, "Hello"));
        screen.chat.entries.addElement(new SystemMessage(screen.chat, 9, "example.org", "gone"));
        // BACK closes the editor, so paint leaves no room for its case label.
        keys(screen, new int[] { BACK });
        int[] rgb = paint(screen);

        boolean[] seen = new boolean[3];
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i] & 0xFFFFFF;
            seen[0] |= c == 0x0000A0; // the user's name
            seen[1] |= c == 0xA00000; // another's name
            seen[2] |= c == 0xD8D8D8; // an icon
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals("example.org\nHello", screen.layout((ChatEntry) screen.chat.entries.elementAt(1)).toPlainText());
        assertEquals(Strings.get("D3") + "\n* gone", screen.layout((ChatEntry) screen.chat.entries.elementAt(2)).toPlainText());

        // The layout is cached per entry, so a new icon index must show in the same StyledText's
        // item 0, and a second layout call returns that same object.
        ChatEntry mine = (ChatEntry) screen.chat.entries.elementAt(0);
        StyledText text = screen.layout(mine);
        assertSame(ChatEntry.messageIcon.getFrame(3), text.items[0]);
        mine.setIconIndex(1);
        assertSame(ChatEntry.messageIcon.getFrame(1), text.items[0]);
        assertSame(text, screen.layout(mine));
        // An entry from a name that is not a contact is laid out and its icon changed; the test
        // only needs neither call to throw.
        ChatEntry stranger = new Message("stranger", screen.chat, 1, "Hi", false);
        screen.layout(stranger);
        stranger.setIconIndex(1);
    }
}
