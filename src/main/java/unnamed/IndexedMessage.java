/*
 * Message from a contact that carries only an integer index, with the current time and an empty
 * body.
 */
package unnamed;

public final class IndexedMessage extends Message {
    private int index;

    public IndexedMessage(Chat chat, AbstractTask contact, int index) {
        super(chat, contact, NumberParser.currentTime(false), "");
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
