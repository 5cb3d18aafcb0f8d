package unnamed;

/**
 * A file passed in a chat, and the contact it came from.
 */
public final class FileInfo {
    private final AbstractTask contact;

    public FileInfo(AbstractTask contact) {
        this.contact = contact;
    }

    /**
     * Returns the contact passed in, null included.
     */
    public AbstractTask getContact() {
        return contact;
    }
}
