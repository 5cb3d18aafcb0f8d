package unnamed;

import java.util.Hashtable;

/**
 * The program's texts by their short keys, read from the key=text rows of /strings.txt when that
 * resource ships; a key without a text stands for itself.
 */
public final class Strings {
    private static final Hashtable texts = KeyMapLoader.table("/strings.txt");

    public static String get(String key) {
        String text = (String) texts.get(key);
        // A missing key is shown as the key itself, so an absent /strings.txt still gives readable
        // keys.
        return text == null ? key : text;
    }
}
