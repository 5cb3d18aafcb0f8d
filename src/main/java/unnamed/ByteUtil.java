package unnamed;

import java.util.Vector;

/**
 * Byte and string helpers for the protocol code. Numbers are big-endian, and reads are unsigned.
 */
public final class ByteUtil {
    /**
     * Parses a decimal number; null or anything else that is not a number gives the default.
     */
    public static long parseLong(String value, long defaultValue) {
        try {
            // A null value throws inside the try and so also gives the default, as does a number
            // beyond the range of long.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Splits at each separator and drops the empty parts, e.g. "a..b." gives "a" and "b".
     */
    public static String[] split(String value, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Runs one past the end so that the last part, which has no separator after it, is still
        // added.
        for (int i = 0; i <= value.length(); i++) {
            if (i == value.length() || value.charAt(i) == separator) {
                // Equal bounds mean two separators in a row or one at an end, and no empty part is
                // added.
                if (i > start) {
                    parts.addElement(value.substring(start, i));
                }
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static void writeShort(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    public static int readShort(byte[] buf, int offset) {
        // readByte masks to 0..255, so bytes 0x12 0x34 give 0x1234 and 0xFF 0xFF gives 65535,
        // never a negative value.
        return (readByte(buf, offset) << 8) | readByte(buf, offset + 1);
    }

    public static void writeByte(byte[] buf, int offset, int value) {
        buf[offset] = (byte) value;
    }

    public static int readByte(byte[] buf, int offset) {
        return buf[offset] & 0xFF;
    }

    /**
     * Turns a dotted IPv4 address into its four bytes. A part that is not a number throws
     * NumberFormatException. A leading "name/" is skipped: MicroEmulator's
     * SocketConnection.getAddress gives the address in that form.
     */
    public static byte[] ipToBytes(String address) {
        // With no '/', lastIndexOf gives -1 and the whole text is used. Fewer than four parts
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = split(address.substring(address.lastIndexOf('/') + 1), '.');
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The cast keeps the low 8 bits, so 200 becomes the byte -56, and readByte gives 200
            // back.
            result[i] = (byte) Integer.parseInt(parts[i]);
        }
        return result;
    }
}
