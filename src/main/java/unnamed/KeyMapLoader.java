package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads the key=value rows of a UTF-8 resource: keys[i] and values[i] hold row i, split at its
 * first '='. Empty lines are skipped. The key maps, the settings and the strings are such files.
 */
public final class KeyMapLoader {
    public String[] keys;
    public String[] values;

    public void load(String path) throws IOException {
        InputStream in = KeyMapLoader.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        try {
            // Stops at the end of the stream, where read gives -1.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // Splitting drops empty lines, so they never become rows. A '\r' before '\n' stays at the
        // end of the value.
        String[] rows = ByteUtil.split(new String(out.toByteArray(), "UTF-8"), '\n');
        keys = new String[rows.length];
        values = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int sep = rows[i].indexOf('=');
            // A row without '=' gives -1 here, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            keys[i] = rows[i].substring(0, sep);
            // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
            values[i] = rows[i].substring(sep + 1);
        }
    }

    /**
     * The rows of a resource by key; a missing resource gives an empty table.
     */
    static Hashtable table(String path) {
        Hashtable table = new Hashtable();
        KeyMapLoader rows = new KeyMapLoader();
        // load fills keys and values only after the whole resource is read, so an IOException
        // leaves the table empty.
        try {
            rows.load(path);
            for (int i = 0; i < rows.keys.length; i++) {
                // A later row with the same key replaces an earlier one.
                table.put(rows.keys[i], rows.values[i]);
            }
        } catch (IOException e) {
        }
        return table;
    }
}
