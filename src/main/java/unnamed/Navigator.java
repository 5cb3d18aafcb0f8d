package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The editor's menu: a list of the smiley codes. Choosing one inserts it through the handler; either
 * way the screen that was shown before comes back.
 */
public final class Navigator extends List implements CommandListener {
    /** The display that the menu is shown on, set by the MIDlet. */
    static Display display;

    private final KeyHandler handler;
    private final Displayable previous;

    private Navigator(KeyHandler handler, Displayable previous) {
        // The list's items are the smiley codes, so an item's string is its code.
        super("Smileys", List.IMPLICIT, TextResources.strings.texts, null);
        this.handler = handler;
        this.previous = previous;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * display must already be set, as startApp does, before the menu opens.
     */
    public static void open(KeyHandler handler) {
        display.setCurrent(new Navigator(handler, display.getCurrent()));
    }

    public void commandAction(Command c, Displayable d) {
        // SELECT_COMMAND is the implicit list's choice. Back or any other command only closes the
        // menu.
        if (c == List.SELECT_COMMAND) {
            handler.insertContent(new SmileyItem(getString(getSelectedIndex())));
        }
        display.setCurrent(previous);
    }
}
