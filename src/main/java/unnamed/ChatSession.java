package unnamed;

/**
 * The account's session: finds the domain's server by its SRV record (else domain:5222), connects
 * to it directly or, when a proxy host (setting 8) is set, through SOCKS, reads what arrives and
 * sends a keepalive each interval. The failure that ends it goes to the error listener.
 */
final class ChatSession extends SessionThread {
    /** The whitespace keepalive: a single space. */
    private static final byte[] keepalive = { ' ' };

    private final String domain;
    private final ErrorListener listener;
    private final byte[] buffer = new byte[1024];
    private StreamClient client;

    ChatSession(String domain, ErrorListener listener) {
        this.domain = domain;
        this.listener = listener;
    }

    protected void connect() throws ConnectionException {
        String server = new DnsSrvResolver().lookupSrv(domain);
        // With no SRV record, the domain itself is used on port 5222.
        if (server == null) {
            server = domain + ":5222";
        }
        // A proxy host in setting 8 selects the SOCKS client. An unset or empty setting connects
        // directly.
        client = StringCodec.isEmpty(FeatureFlags.getString(8)) ? new StreamClient() : new SocksClient();
        client.connect("socket://" + server);
    }

    protected boolean checkReady() {
        try {
            // Reads up to 1024 bytes at a time; the session is ready when at least one byte came.
            return client.connection.readAvailable(buffer, buffer.length) > 0;
        } catch (ConnectionException e) {
            throw ConnectionIo.rethrow(e);
        }
    }

    protected void onTimeout() {
        // Sends the single-space keepalive on each timeout.
        client.write(keepalive);
    }

    protected void cleanup() {
        client.connection.close();
    }

    public void onStop() {
    }

    protected ErrorListener getErrorListener() {
        return listener;
    }
}
