package unnamed;

/**
 * The smiley codes, by the index that a smiley glyph's text word holds.
 */
public final class TextResources {
    /**
     * The order is the menu's order, so index 2 is ";)".
     */
    public static final TextResources strings = new TextResources(new String[] { ":)", ":(", ";)", ":D", ":P", ":O" });

    public final String[] texts;

    private TextResources(String[] texts) {
        this.texts = texts;
    }

    public String getText(int index) {
        return texts[index];
    }
}
