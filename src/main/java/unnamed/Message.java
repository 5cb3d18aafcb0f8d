/*
 * Chat message with a body, an outgoing flag and a settable number. The name-based constructor
 * keeps the raw text and sets the direction. The contact-based one normalizes the body and always
 * marks it incoming. A /wakeup body is shown as a /me action line.
 */
package unnamed;

public class Message extends ChatEntry {
    private boolean self;
    private String body;

    private int number;

    public Message(String name, Chat chat, long timestamp, String message, boolean out) {
        super(timestamp, chat, name);
        // Drops one leading newline; charAt(0) throws on an empty string, so the message must be
        // non-empty.
        if ('\n' == message.charAt(0)) {
            message = message.substring(1);
        }
        this.body = message;
        this.self = out;
    }

    public Message(Chat chat, AbstractTask from, long timestamp, String message) {
        super(timestamp, chat, from);
        this.body = StringCodec.normalize(message);
        this.self = false;
    }

    public final boolean isSelf() {
        return self;
    }

    public final String getBody() {
        return body;
    }

    public final String getDisplayBody() {
        String b = body;
        if (isWakeup()) {
            // The wording depends on whether the sender was given as a name or as a contact.
            if (hasStringName) {
                b = new StringBuffer().append("/me ").append(Strings.get("24")).toString();
            } else {
                b = new StringBuffer().append("/me ").append(Strings.get("14")).toString();
            }
        }
        return b;
    }

    public final boolean isWakeup() {
        // process wakeup command:
        return body.startsWith("/wakeup") && getContact().isWakeupEnabled();
    }

    public final void setNumber(int number) {
        this.number = number;
    }

    public final int getNumber() {
        return number;
    }

    public final Icon getIcon() {
        return ChatEntry.messageIcon.getFrame(3);
    }
}
