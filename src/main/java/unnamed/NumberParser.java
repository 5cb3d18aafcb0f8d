package unnamed;

/**
 * Numbers for the chat: an entry's id and time, and numbers read from settings and key maps.
 */
public final class NumberParser {
    /**
     * The current time, which serves as an entry's id and time: in seconds when asked, else in
     * milliseconds.
     */
    public static long currentTime(boolean seconds) {
        long now = System.currentTimeMillis();
        // For example, 1700000123456 ms gives 1700000123 seconds.
        return seconds ? now / 1000 : now;
    }

    /**
     * Parses a decimal number; null or anything else that is not a number gives the default.
     */
    public static int parse(String value, int defaultValue) {
        // A value beyond the range of int keeps its low 32 bits, e.g. 4294967297 gives 1.
        return (int) ByteUtil.parseLong(value, defaultValue);
    }
}
