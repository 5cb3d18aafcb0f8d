package unnamed;

import java.util.Hashtable;

/**
 * The settings: the index=value rows of /settings.txt.
 */
public final class FeatureFlags {
    /**
     * Read once, when the class loads. A missing /settings.txt leaves every setting unset.
     */
    static final Hashtable settings = KeyMapLoader.table("/settings.txt");

    /**
     * The setting's text, or null when there is no such row.
     */
    public static String getString(int index) {
        // Keys are the decimal index as text, so index 8 looks up the row "8".
        return (String) settings.get(String.valueOf(index));
    }

    /**
     * The setting as a number; 0 when it is missing or not a number.
     */
    public static int getInt(int index) {
        return NumberParser.parse(getString(index), 0);
    }
}
