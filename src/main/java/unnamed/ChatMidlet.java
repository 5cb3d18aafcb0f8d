package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program: shows the chat screen of the account (setting 1, user@domain).
 */
public final class ChatMidlet extends MIDlet {
    protected void startApp() {
        String account = FeatureFlags.getString(1);
        int at = account.indexOf('@');
        ChatScreen screen = new ChatScreen(account.substring(0, Math.max(at, 0)), account.substring(at + 1));
        Navigator.display = Display.getDisplay(this);
        Navigator.display.setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
