/*
 * Checks that AdlerChecksum.updateAdler32 matches the JDK's Adler32 over one long range and over
 * two chained pieces, handles null and empty input, and that MessageInfo.isFlagged depends on its
 * first constructor argument.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.zip.Adler32;

import org.junit.Test;

public class ChecksumTest {
    @Test
    public void adler32MatchesTheJdkAcrossBlocksAndPieces() {
        byte[] data = new byte[20000];
        new Random(7).nextBytes(data);
        Adler32 jdk = new Adler32();
        jdk.update(data, 3, 15000);
        assertEquals(jdk.getValue(), AdlerChecksum.updateAdler32(1, data, 3, 15000));
        // The first piece runs 17 bytes past 5552, so the continuation starts mid-block and must
        // carry both running sums in the value it returns.
        long first = AdlerChecksum.updateAdler32(1, data, 3, 5552 + 17);
        assertEquals(jdk.getValue(), AdlerChecksum.updateAdler32(first, data, 3 + 5569, 15000 - 5569));
        // Null data gives 1, the Adler-32 start value, whatever value is passed in.
        assertEquals(1, AdlerChecksum.updateAdler32(99, null, 0, 5));
        // A zero length leaves the passed-in value, 99, unchanged.
        assertEquals(99, AdlerChecksum.updateAdler32(99, data, 0, 0));
    }

    @Test
    public void historyRecordIsFlaggedByBitOneOnly() {
        // Only the first argument differs between the two records, so the flag comes from it
        // alone.
        assertTrue(new MessageInfo(true, 1, "hi", "bob", false, false).isFlagged());
        assertFalse(new MessageInfo(false, 1, "hi", "bob", true, true).isFlagged());
    }
}
