package unnamed;

final class MessageInfo {
    /**
     * Entry timestamp
     */
    long timestamp;

    /**
     * Message body
     */
    String text;

    /**
     * Sender of the message
     */
    String sender;

    /**
     * Current message flags:
     * <ul>
     * <li>bit 0: sent by me</li>
     * <li>bit 1: flagged</li>
     * <li>bit 2: important</li>
     * </ul>
     */
    short flags;

    public MessageInfo(boolean flag, long timestamp, String text, String from, boolean important, boolean me) {
        this.text = text;
        this.sender = from;
        this.timestamp = timestamp;
        // E.g. sent by me and important, but not flagged, gives 1 | 4 = 5. isFlagged tests only
        // bit 1.
        this.flags = (short) ((me ? 1 : 0) | (flag ? 1 << 1 : 0) | (important ? 1 << 2 : 0));
    }

    public final boolean isFlagged() {
        return 0 != (flags & (1 << 1));
    }
}
