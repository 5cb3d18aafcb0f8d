/*
 * Wraps one MIDP stream connection and its input and output streams, and turns each I/O failure
 * into a ConnectionException whose code pair says which operation failed. open must succeed before
 * any read, write or available call, because those use the streams it stores. Reads and writes
 * also report byte counts to the shared TrafficCounter, and close releases the streams and then
 * the connection. Methods without a throws clause still throw the checked ConnectionException
 * through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class ConnectionIo {
    public StreamConnection connection;
    private OutputStream output;
    public InputStream input;

    /**
     * Opens the URI for reading and writing and then opens both streams, so a failure partway
     * through leaves the streams already opened still assigned.
     */
    public final void open(String uri) {
        try {
            try {
                this.connection = (StreamConnection) Connector.open(uri, Connector.READ_WRITE);
                this.output = this.connection.openOutputStream();
                this.input = this.connection.openInputStream();
            } catch (ConnectionNotFoundException e) {
                throw new ConnectionException(121, 0, (byte) 0);
            } catch (IllegalArgumentException e) {
                throw new ConnectionException(122, 0, (byte) 0);
            } catch (SecurityException e) {
                throw new ConnectionException(123, 9, (byte) 0);
            } catch (IOException e) {
                throw new ConnectionException(120, 0, (byte) 0);
            } catch (Exception e) {
                throw new ConnectionException(120, 10, (byte) 0);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns the next byte as 0 to 255, or -1 at end of stream, following InputStream.read.
     */
    public final int readByte() throws ConnectionException {
        try {
            return this.input.read();
        } catch (Exception e) {
            throw new ConnectionException(120, 4, (byte) 0);
        }
    }

    /**
     * Polls every 100 ms with no time limit until at least one byte is available; an exception
     * from available ends the wait.
     */
    public final void waitForAvailable() {
        while (0 == available()) {
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads only what is already buffered, never blocking for more than that, and returns 0 when
     * nothing is waiting.
     */
    public final int readAvailable(byte[] buf, int maxLen) throws ConnectionException {
        try {
            int toRead = Math.min(maxLen, this.input.available());
            if (toRead == 0) {
                return 0;
            }

            int nRead = this.input.read(buf, 0, toRead);
            if (-1 == nRead) {
                throw new IOException("EOF");
            }

            // The traffic counter gets one and a half times the byte count in integer arithmetic:
            // 10 bytes add 15, 3 bytes add 4.
            TrafficCounter.getInstance().addIncoming(nRead * 3 / 2);
            return nRead;
        } catch (IOException e) {
            throw new ConnectionException(120, 1, (byte) 0);
        }
    }

    /**
     * Loops until the whole buffer is filled, so it returns buf.length unless end of stream raises
     * an exception first; a null or empty buffer returns 0 without reading.
     */
    public final int readFully(byte[] buf) {
        try {
            if (buf == null || 0 == buf.length) {
                return 0;
            }
            try {
                int total = 0;
                while (true) {
                    int n = this.input.read(buf, total, buf.length - total);
                    if (-1 == n) {
                        throw new IOException("EOF");
                    }
                    // A read of zero bytes adds nothing and makes the loop wait for data before it
                    // reads again.
                    if (n == 0) {
                        waitForAvailable();
                    }
                    total += n;
                    // Traffic is recorded once, for the full buffer, only after it has been
                    // filled.
                    if (total >= buf.length) {
                        TrafficCounter.getInstance().addIncoming(total * 3 / 2);
                        return total;
                    }
                }
            } catch (IOException e) {
                throw new ConnectionException(120, 1, (byte) 0);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Writes len bytes from the start of buf without flushing; the traffic counter gets len * 3 /
     * 2.
     */
    public final void writeBytes(byte[] buf, int len) {
        try {
            try {
                this.output.write(buf, 0, len);
                TrafficCounter.getInstance().addOutgoing(len * 3 / 2);
            } catch (IOException e) {
                throw new ConnectionException(120, 2, (byte) 0);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final void flush() {
        try {
            try {
                this.output.flush();
            } catch (IOException e) {
                throw new ConnectionException(120, 2, (byte) 0);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Stream errors become code pair 120, 3; waitForAvailable relies on this method.
     */
    public final int available() {
        try {
            try {
                return this.input.available();
            } catch (IOException e) {
                throw new ConnectionException(120, 3, (byte) 0);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Close errors are ignored, so close can be called on a connection that has already failed.
     */
    public final void close() {
        try {
            this.input.close();
            this.output.close();
        } catch (Exception ignored) {
        }
        // The connection is closed in its own try, so this is still attempted when closing a
        // stream fails.
        try {
            this.connection.close();
        } catch (Exception ignored) {
        }
    }

    // lets the checked ConnectionException pass through methods that do not declare it
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
