package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The chat screen: the chat's entries, newest at the bottom, above the keypad editor, which gets
 * the device's keys. A session's failure shows in the chat.
 */
public final class ChatScreen extends Canvas implements InputScreen, ErrorListener {
    final Chat chat;
    final T9TextEditor editor = new T9TextEditor();
    /** Each entry's laid-out text, which is also the entry's owner. */
    private final Hashtable layouts = new Hashtable();

    /**
     * A chat with the account's domain, whose user writes in it.
     */
    ChatScreen(String user, String domain) {
        chat = new Chat(domain, user);
        chat.addContact(new AbstractTask(domain, domain, this));
        chat.addContact(new AbstractTask(user, user, this));
        editor.setBounds(getHeight() - T9TextEditor.computeRowHeight(), getWidth());
        editor.setText("");
        editor.loadKeyMap(true);
    }

    StyledText layout(ChatEntry entry) {
        StyledText text = (StyledText) layouts.get(entry);
        if (text == null) {
            // Width less 4 leaves the 2-pixel margin that paint draws at on either side.
            TextLayout layout = new TextLayout(-1, UiFonts.fonts, getWidth() - 4);
            Icon icon = entry.getIcon();
            if (icon != null) {
                layout.addGlyph(icon);
            }
            // The name is in bold (font 1), coloured 1 for the user's own entries and 2 for the
            // others' entries.
            layout.layout(entry.getDisplayText(), (byte) 1, (byte) (entry.isSelf() ? 1 : 2));
            // The body starts on a row of its own, in the plain font and the text colour.
            layout.layout("\n" + entry.getDisplayBody(), (byte) 0, (byte) 0);
            text = layout.getResult();
            // Cached, so each entry is laid out only once, at the width the screen has at that
            // time.
            entry.setOwner(text);
            layouts.put(entry, text);
        }
        return text;
    }

    protected void paint(Graphics g) {
        int bottom = getHeight() - editor.getRowHeight();
        if (editor.isActive()) {
            // room for the editor's case label
            bottom -= UiFonts.fonts[0].getHeight();
        }
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        CanvasContext context = new CanvasContext(g);
        // Goes from the newest entry upward and stops once the drawn rows reach the top.
        for (int i = chat.entries.size() - 1; i >= 0 && bottom > 0; i--) {
            StyledText text = layout((ChatEntry) chat.entries.elementAt(i));
            // program[0] is the entry's total height, so the entry is drawn with its top at this
            // point.
            bottom -= text.program[0];
            text.draw(UiFonts.fonts, context, 2, bottom, 0, text.program[0]);
        }
        editor.paint(g);
    }

    /**
     * Turns a device key into the editor's codes: LEFT, RIGHT and FIRE give the move and send
     * reasons, CLEAR (-8) the clear key and the right soft key (-7) the back key. FIRE reopens a
     * closed editor. In qwerty mode the other keys go to processKey as they are.
     */
    private void key(int keyCode, int modifiers) {
        int action = keyCode < 0 ? getGameAction(keyCode) : 0;
        // Only negative codes are mapped to game actions, so character keys always keep reason 0.
        int reason = LEFT == action ? 1048586 : RIGHT == action ? 1048585 : FIRE == action ? 1048589 : 0;
        if (!editor.isActive()) {
            // Only a press (modifiers 1) of FIRE reopens a closed editor. Repeats, releases and
            // every other key are dropped while it is closed.
            if (1048589 == reason && 1 == modifiers) {
                editor.loadKeyMap(true);
                repaint();
            }
            return;
        }
        int button = -8 == keyCode ? 1048577 : -7 == keyCode ? 1048580 : keyCode;
        // Setting 109 set to 1 is qwerty mode, where keys without a reason skip keyPressed.
        if (0 == reason && 1 == FeatureFlags.getInt(109)) {
            editor.processKey(this, button, modifiers);
        } else {
            editor.keyPressed(this, button, reason, modifiers);
        }
    }

    /**
     * Modifiers 1 means a press, 2 a repeat and 3 a release.
     */
    protected void keyPressed(int keyCode) {
        key(keyCode, 1);
    }

    protected void keyRepeated(int keyCode) {
        key(keyCode, 2);
    }

    protected void keyReleased(int keyCode) {
        key(keyCode, 3);
    }

    public void goBack() {
        editor.loadKeyMap(false);
        repaint();
    }

    public Chat getStore() {
        return chat;
    }

    public void refresh() {
        repaint();
    }

    public void onError(ConnectionException e) {
        // The failure shows as a type-0 system entry under the chat's title, with "code.detail" as
        // its text.
        chat.entries.addElement(new SystemMessage(chat, 0, chat.title, e.getMessage()));
        repaint();
    }
}
