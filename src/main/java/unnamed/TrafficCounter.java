/*
 * Keeps one shared tally of the bytes read and written; the adders are synchronized so that calls
 * from different threads do not lose counts.
 */
package unnamed;

/**
 * Counts the bytes that the connection reads and writes.
 */
public final class TrafficCounter {
    private static final TrafficCounter instance = new TrafficCounter();

    public long incoming = 0;
    public long outgoing = 0;

    public static TrafficCounter getInstance() {
        return instance;
    }

    public synchronized void addIncoming(int bytes) {
        incoming += bytes;
    }

    public synchronized void addOutgoing(int bytes) {
        outgoing += bytes;
    }
}
