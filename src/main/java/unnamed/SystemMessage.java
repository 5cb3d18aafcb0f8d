/*
 * Status entry named by a string, with a numeric type, a detail text and an importance flag. Its
 * display text is one fixed string and its icon frame depends on the type. getBody builds the
 * shown text from the type, the name and the detail.
 */
package unnamed;

public final class SystemMessage extends ChatEntry {
    /**
     * Message type
     */
    private int type;

    /**
     * Update detail
     */
    private String detail;

    /**
     * Message flag
     */
    private boolean important;

    public SystemMessage(Chat chat, int type, String name, String detail) {
        super(NumberParser.currentTime(false), chat, name);
        this.type = type;
        // A detail that StringCodec treats as empty is stored as "", so the appends below never
        // see null.
        this.detail = StringCodec.isEmpty(detail) ? "" : detail;
    }

    public SystemMessage(Chat chat, int type, String name, String detail, boolean important) {
        super(NumberParser.currentTime(false), chat, name);
        this.type = type;
        this.detail = StringCodec.isEmpty(detail) ? "" : detail;
        this.important = important;
    }

    public final boolean isImportant() {
        return important;
    }

    public final String getDisplayText() {
        return Strings.get("D3");
    }

    /**
     * This does not replace ChatEntry's private resolveName, so getName still uses the base
     * version.
     */
    public final String resolveName() {
        return detail;
    }

    public final int getType() {
        return type;
    }

    public final String getBody() {
        String message = "";
        // Type 9 skips the name entirely; detail "left" gives "* left".
        if (9 == type) {
            return new StringBuffer().append("* ").append(detail).toString();
        }

        if (7 == type) {
            message = new StringBuffer().append(Strings.get("V0")).append(getName()).toString();
        } else if (3 == type) {
            message = new StringBuffer().append(getName()).append(Strings.get("54")).toString();
        } else if (2 == type) {
            message = new StringBuffer().append(Strings.get("c0")).append(getName()).toString();
        } else if (1 == type) {
            message = new StringBuffer().append(Strings.get("84")).append(getName()).toString();
        }

        // Types other than 1, 2, 3 and 7 leave message empty and show only the detail.
        if (StringCodec.isEmpty(message)) {
            return detail;
        }

        // E.g. type 3 gives the name, the type's text and a period, then, if the detail is set, a
        // newline, a label, ": " and the detail.
        message = new StringBuffer().append(message).append(".").toString();
        if (!StringCodec.isEmpty(detail)) {
            message = new StringBuffer().append(message).append("\n").append(Strings.get("s2"))
                    .append(": ").append(detail).toString();
        }

        return message;
    }

    public final Icon getIcon() {
        // Type 9 has no icon, type 7 uses frame 1, and every other type uses frame 0.
        return 9 == type ? null : ChatEntry.messageIcon.getFrame(7 == type ? 1 : 0);
    }
}
