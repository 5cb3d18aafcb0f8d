package unnamed;

/**
 * A smiley chosen from the menu, by its code.
 */
public final class SmileyItem implements InsertableItem {
    private final String code;

    public SmileyItem(String code) {
        this.code = code;
    }

    public String getCode() {
        // The code is the menu item's text, such as ":)".
        return code;
    }
}
