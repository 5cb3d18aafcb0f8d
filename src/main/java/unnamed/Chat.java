package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A conversation: its title, its contacts by name and its entries, oldest first. It is the store
 * that the editor saves the user's text into.
 */
public final class Chat {
    public String title;
    public final Vector entries = new Vector();
    private final Hashtable contacts = new Hashtable();
    private final String user;

    public Chat(String title, String user) {
        this.title = title;
        this.user = user;
    }

    public void addContact(AbstractTask contact) {
        // A second contact with the same title replaces the first.
        contacts.put(contact.getTitle(), contact);
    }

    public AbstractTask findContact(String name) {
        // Hashtable throws on a null key, so null is answered here.
        return name == null ? null : (AbstractTask) contacts.get(name);
    }

    public String getDefaultName() {
        return title;
    }

    /**
     * Adds the text as a message under the user's name, outgoing when out is set. Empty text makes
     * no message.
     */
    public void save(String text, boolean out) {
        if (text.length() > 0) {
            // The entry's time is in milliseconds, not seconds.
            entries.addElement(new Message(user, this, NumberParser.currentTime(false), text, out));
        }
    }
}
