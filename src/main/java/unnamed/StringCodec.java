package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Text helpers: emptiness, line-end normalization, UTF-8 encoding and capitals.
 */
public final class StringCodec {
    public static boolean isEmpty(String value) {
        // Null counts as empty.
        return value == null || value.length() == 0;
    }

    /**
     * Null becomes "", and carriage returns are dropped so that only '\n' ends a line.
     */
    public static String normalize(String value) {
        if (value == null) {
            return "";
        }
        StringBuffer b = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '\r') {
                b.append(value.charAt(i));
            }
        }
        return b.toString();
    }

    public static byte[] toBytes(String value) {
        try {
            // If UTF-8 is not supported, the platform's default encoding is used instead.
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value.getBytes();
        }
    }

    public static char capitalize(char c) {
        // Uses the platform's case mapping, e.g. 'h' gives 'H'. A character without a capital
        // comes back unchanged.
        return Character.toUpperCase(c);
    }
}
