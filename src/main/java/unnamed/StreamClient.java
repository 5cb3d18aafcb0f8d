/*
 * Owns one ConnectionIo; write sends the whole array and flushes it, and read blocks until the
 * buffer is full. SocksClient overrides connect.
 */
package unnamed;

public class StreamClient {
    public ConnectionIo connection;

    public StreamClient() {
        this.connection = new ConnectionIo();
    }

    /**
     * Subclasses replace this to add a handshake before data flows.
     */
    public void connect(String uri) throws ConnectionException {
        this.connection.open(uri);
    }

    public final int read(byte[] buf) {
        return this.connection.readFully(buf);
    }

    public final void write(byte[] data) {
        this.connection.writeBytes(data, data.length);
        this.connection.flush();
    }
}
