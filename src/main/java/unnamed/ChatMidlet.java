package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program: shows the chat screen of the account (setting 1, user@domain) and, when the account
 * is set, starts its session.
 */
public final class ChatMidlet extends MIDlet {
    protected void startApp() {
        String account = FeatureFlags.getString(1);
        // Without '@', indexOf gives -1: the user is empty and the whole account is the domain.
        int at = account.indexOf('@');
        String domain = account.substring(at + 1);
        ChatScreen screen = new ChatScreen(account.substring(0, Math.max(at, 0)), domain);
        // Navigator.open shows its menu on this display, so it must be set before any key reaches
        // the editor.
        Navigator.display = Display.getDisplay(this);
        Navigator.display.setCurrent(screen);
        if (!StringCodec.isEmpty(account)) {
            ChatSession session = new ChatSession(domain, screen);
            session.running = true;
            session.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
