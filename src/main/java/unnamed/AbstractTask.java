package unnamed;

/**
 * A contact: its name (the title), its nickname and the session whose screen shows its chat.
 */
public class AbstractTask {
    private final String name;
    private final String nickname;
    private final InputScreen session;

    /** Whether "/wakeup" from this contact is shown as a wakeup. */
    public boolean wakeupEnabled = true;
    /** Whether the contact's chat is on a screen to refresh. */
    public boolean loaded = true;

    public AbstractTask(String name, String nickname, InputScreen session) {
        this.name = name;
        this.nickname = nickname;
        this.session = session;
    }

    /**
     * The title is the key that Chat.addContact files the contact under and that findContact looks
     * it up by.
     */
    public String getTitle() {
        return name;
    }

    /**
     * Gives the nickname, the same value as getNickname.
     */
    public String getDisplayName() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isWakeupEnabled() {
        return wakeupEnabled;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public InputScreen getSession() {
        return session;
    }
}
