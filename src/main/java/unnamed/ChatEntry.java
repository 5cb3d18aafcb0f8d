/*
 * Base chat entry holding a numeric id, its chat, and a sender given either as a plain name or as
 * a contact task. The constructor used sets hasStringName, which decides whether getName and
 * getAltName return the sender or the chat title. getContact falls back to a name lookup in the
 * chat. Display text is derived once and cached, unless setTitle fills the cache first.
 */
package unnamed;

public abstract class ChatEntry {
    private AbstractTask contact;
    private Chat chat;
    private long id;
    private String name;
    /**
     * True when the entry was built from a name and false when built from a contact; subclasses
     * read it directly.
     */
    boolean hasStringName;
    /**
     * Once non-null, getDisplayText returns this unchanged.
     */
    private String cachedText;
    private StyledText owner = null;

    /**
     * Chat message icon
     */
    public static final Image messageIcon = Image.load("/msgs.png");

    /**
     * 
     * @param name
     *            A name to display
     */
    protected ChatEntry(long id, Chat chat, String name) {
        this.id = id;
        this.chat = chat;
        this.name = name;
        this.hasStringName = true;
    }

    protected ChatEntry(long id, Chat chat, AbstractTask contact) {
        this.id = id;
        this.chat = chat;
        this.contact = contact;
        this.hasStringName = false;
    }

    public final void setOwner(StyledText msg) {
        this.owner = msg;
    }

    /**
     * Swaps the first Icon item of the owner message for the given frame, and does nothing without
     * an owner. The session refreshes only when the contact is found and loaded.
     */
    public final void setIconIndex(int index) {
        if (owner != null) {
            Icon icon = messageIcon.getFrame(index);
            for (int i = 0; i < owner.items.length; i++) {
                if (owner.items[i] instanceof Icon) {
                    owner.items[i] = icon;
                    break;
                }
            }
            AbstractTask task = getContact();
            if (task != null && task.isLoaded()) {
                task.getSession().refresh();
            }
        }
    }

    /**
     * Fills the display cache, so getDisplayText returns this text instead of deriving one.
     */
    public final void setTitle(String name) {
        this.cachedText = name;
    }

    private String resolveName() {
        return contact == null ? name : contact.getTitle();
    }

    /**
     * With a string name this returns the sender (the contact title or the raw name); otherwise it
     * returns the chat title. getAltName returns the other one.
     */
    public final String getName() {
        return hasStringName ? resolveName() : chat.title;
    }

    public final String getAltName() {
        return hasStringName ? chat.title : resolveName();
    }

    public final boolean hasStringNameValue() {
        return hasStringName;
    }

    public final AbstractTask getContact() {
        // A contact passed to the constructor wins; otherwise the chat is asked to find one by the
        // stored name, and callers here check the result for null.
        return contact == null ? chat.findContact(name) : contact;
    }

    public final long getId() {
        return id;
    }

    public boolean isSelf() {
        return false;
    }

    public String getDisplayText() {
        // The first call fills the cache. A named entry uses the found contact's display name, or
        // the raw name if none is found. A contact entry uses the contact's nickname, or the
        // chat's default name if none is found.
        if (null == cachedText) {
            AbstractTask c = getContact();
            if (hasStringName) {
                cachedText = c == null ? resolveName() : c.getDisplayName();
            } else {
                cachedText = c == null ? chat.getDefaultName() : c.getNickname();
            }
        }
        return cachedText;
    }

    public abstract String getBody();

    public String getDisplayBody() {
        return getBody();
    }

    public boolean isWakeup() {
        return false;
    }

    public Icon getIcon() {
        return null;
    }
}
