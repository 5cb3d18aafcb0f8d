/*
 * Holds a record of short and byte fields that each constructor fills in its own way, and
 * separately computes an Adler-32 checksum through a static method that uses none of the fields.
 */
package unnamed;

public final class AdlerChecksum {
    public byte flags;
    public byte mode;
    public short size;
    public short index;
    public short left;
    public short top;
    public byte kind;

    /**
     * Sets kind to 0 and left to -1; the second int goes into top and the third into size.
     */
    AdlerChecksum(short id, int x, int y, byte t, byte f) {
        this.kind = 0;
        this.index = id;
        this.left = -1;
        this.top = (short) x;
        this.size = (short) y;
        this.mode = t;
        this.flags = f;
    }

    /**
     * Sets kind to 2; fields not named here keep their defaults.
     */
    public AdlerChecksum(short id1, short id2) {
        this.left = id1;
        this.index = id2;
        this.kind = 2;
    }

    /**
     * Stores the given tag as kind and marks index and left as -1.
     */
    public AdlerChecksum(byte tag) {
        this.kind = tag;
        this.index = -1;
        this.left = -1;
    }

    /**
     * Continues a running Adler-32 value over len bytes from off; start with 1 and pass each
     * result back in to checksum data that arrives in chunks.
     */
    public static long updateAdler32(long adler, byte[] data, int off, int len) {
        // A null array yields 1, the Adler-32 starting value, whatever adler was passed.
        if (data == null) {
            return 1L;
        }

        if (len == 0) {
            return adler;
        }

        // The low 16 bits hold the byte sum s1 and the high 16 bits the sum of sums s2.
        long s1 = adler & 0xFFFF;
        long s2 = (adler >> 16) & 0xFFFF;

        do {
            // 5552 is the usual Adler-32 block length, so the modulo runs once per block instead
            // of once per byte.
            int k = len < 5552 ? len : 5552;
            len -= k;

            // Sixteen bytes per pass; the do-while below handles the remaining 0 to 15.
            for (; k >= 16; k -= 16) {
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
                s1 += data[off++] & 0xFF;
                s2 += s1;
            }

            if (k != 0) {
                do {
                    s1 += data[off++] & 0xFF;
                    s2 += s1;
                } while (--k != 0);
            }

            // 65521 is the Adler-32 modulus, the largest prime below 65536.
            s1 %= 65521;
            s2 %= 65521;
        } while (len > 0);

        // Example: for the single byte 'a' (97) from 1, s1 = 98 and s2 = 98, giving 0x00620062.
        return (s2 << 16) | s1;
    }

    AdlerChecksum() {
    }
}
