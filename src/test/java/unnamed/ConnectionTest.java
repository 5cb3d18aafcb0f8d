/*
 * Tests the network layer against servers run inside the test: a one-query DNS responder on port
 * 53, a SOCKS proxy whose replies the tests switch, and plain loopback server sockets. Each test
 * changes FeatureFlags settings through set(), and restoreSettings writes the recorded values back
 * after the test. The tests cover SRV lookup, direct stream traffic and its error codes, a chat
 * session's keepalives and retries, and connecting through each SOCKS mode.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {
    /**
     * Holds each changed setting's value from before the test's first change to it. JUnit builds a
     * new instance per test, so this starts empty each time.
     */
    private final Hashtable saved = new Hashtable();

    @BeforeClass
    public static void device() throws Exception {
        TestDevice.install();
    }

    private void set(int index, String value) {
        String key = String.valueOf(index);
        // Only the first change to a key is recorded, so a key set twice in one test still goes
        // back to its value from before the test.
        if (!saved.containsKey(key)) {
            saved.put(key, FeatureFlags.settings.get(key));
        }
        FeatureFlags.settings.put(key, value);
    }

    @After
    public void restoreSettings() {
        FeatureFlags.settings.putAll(saved);
    }

    private static ServerSocket listen(int port) throws IOException {
        // Backlog 5, bound to loopback only; port 0 makes the system pick a free port, which
        // callers read back with getLocalPort.
        return new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
    }

    /** The question that the DNS responder was last asked. */
    static volatile String question;

    /**
     * Answers one query over TCP on 127.0.0.1:53 with an SRV record for target:port, whose owner is
     * a compression pointer to the question; no answer when target is null.
     */
    private static void dns(final String target, final int port) throws IOException {
        final ServerSocket server = listen(53);
        new Thread() {
            public void run() {
                // The listening socket is closed as soon as one client is accepted, which frees
                // port 53 for the next dns() call; each call answers one query.
                try (ServerSocket s = server; Socket c = s.accept()) {
                    s.close();
                    DataInputStream in = new DataInputStream(c.getInputStream());
                    // DNS over TCP puts a two-byte length in front of each message, here and in
                    // the reply.
                    byte[] q = new byte[in.readUnsignedShort()];
                    in.readFully(q);
                    StringBuffer name = new StringBuffer();
                    // The question name starts after the 12-byte DNS header and is read as
                    // length-prefixed labels up to a zero byte.
                    int i = 12;
                    for (; q[i] != 0; i += q[i] + 1) {
                        name.append(new String(q, i + 1, q[i], "US-ASCII")).append('.');
                    }
                    // q[i + 2] is the low byte of the question type that follows the name, so a
                    // lookup of example.org records "_xmpp-client._tcp.example.org. 33".
                    question = name + " " + q[i + 2];

                    ByteArrayOutputStream r = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(r);
                    // The reply reuses the query's ID, then sets response flags and one question,
                    // with one answer or none.
                    out.write(q, 0, 2);
                    out.writeShort(0x8180);
                    out.writeShort(1);
                    out.writeShort(target == null ? 0 : 1);
                    // One int writes both the authority and the additional counts as zero.
                    out.writeInt(0);
                    out.write(q, 12, q.length - 12);
                    if (target != null) {
                        ByteArrayOutputStream labels = new ByteArrayOutputStream();
                        String[] parts = ByteUtil.split(target, '.');
                        for (int p = 0; p < parts.length; p++) {
                            labels.write(parts[p].length());
                            labels.write(parts[p].getBytes("US-ASCII"));
                        }
                        labels.write(0);
                        // 0xC00C is a compression pointer to offset 12, the question's name, so
                        // the answer's owner name is never written out.
                        out.writeShort(0xC00C);
                        out.writeShort(33);
                        out.writeShort(1);
                        out.writeInt(60);
                        // Record data is 6 bytes of priority, weight and port plus the encoded
                        // target; "xmpp.example.org" encodes to 1+4+1+7+1+3+1 = 18 bytes, giving
                        // 24.
                        out.writeShort(6 + labels.size());
                        out.writeShort(0);
                        out.writeShort(5);
                        out.writeShort(port);
                        labels.writeTo(out);
                    }
                    DataOutputStream reply = new DataOutputStream(c.getOutputStream());
                    reply.writeShort(r.size());
                    r.writeTo(reply);
                } catch (IOException e) {
                }
            }
        }.start();
    }

    /**
     * A SOCKS4/SOCKS5 proxy on 127.0.0.1 that serves one client at a time: it records the target
     * it is asked for, grants it (alice/secret for SOCKS5), then echoes two bytes in place of the
     * target. A SOCKS4 rejection comes with two more bytes behind it.
     */
    static final class Proxy extends Thread {
        /**
         * Port 0 picks a free port; proxy() copies it into the settings.
         */
        final ServerSocket server = listen(0);
        /**
         * Tests flip these between connections; each accepted client reads them again.
         */
        boolean refuseSocks5, rejectSocks5Connect, rejectSocks4;
        /**
         * Written on the proxy thread and read by the test thread, hence volatile.
         */
        volatile String target;

        Proxy() throws IOException {
            // Daemon, so a proxy whose socket is never closed does not keep the JVM alive.
            setDaemon(true);
            start();
        }

        public void run() {
            while (true) {
                // One client per loop pass; try-with-resources closes its socket on every path,
                // including each continue.
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    int version = in.read();
                    if (version == 4) {
                        // Skips the SOCKS4 command byte, then reads port and IPv4 address.
                        in.read();
                        int port = in.readUnsignedShort();
                        byte[] ip = new byte[4];
                        in.readFully(ip);
                        // Skips the user ID up to its zero terminator, or to end of stream (-1).
                        while (in.read() > 0) {
                        }
                        target = InetAddress.getByAddress(ip).getHostAddress() + ":" + port;
                        out.write(rejectSocks4 ? new byte[] { 0, 91, 0, 0, 0, 0, 0, 0, 'n', 'o' } : new byte[] { 0, 90, 0, 0, 0, 0, 0, 0 });
                    } else if (version == 5) {
                        // Skips the client's list of offered methods; the reply picks
                        // username/password (2) or none acceptable (0xFF).
                        in.skipBytes(in.read());
                        out.write(new byte[] { 5, (byte) (refuseSocks5 ? 0xFF : 2) });
                        if (refuseSocks5) {
                            continue;
                        }
                        // Skips the sub-negotiation version byte before the length-prefixed user
                        // and password.
                        in.read();
                        byte[] user = new byte[in.read()];
                        in.readFully(user);
                        byte[] password = new byte[in.read()];
                        in.readFully(password);
                        boolean granted = new String(user).equals("alice") && new String(password).equals("secret");
                        out.write(new byte[] { 1, (byte) (granted ? 0 : 1) });
                        if (!granted) {
                            continue;
                        }
                        // Skips version, command, reserved and address-type bytes; the request is
                        // read as a length-prefixed domain name.
                        in.skipBytes(4);
                        byte[] host = new byte[in.read()];
                        in.readFully(host);
                        int port = in.readUnsignedShort();
                        target = new String(host) + ":" + port;
                        if (rejectSocks5Connect) {
                            // Reply code 5 with a zeroed IPv4 address, after which the socket is
                            // closed.
                            out.write(new byte[] { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 });
                            continue;
                        }
                        // A granted request echoes the host and port back as a domain-name
                        // address.
                        out.write(new byte[] { 5, 0, 0, 3, (byte) host.length });
                        out.write(host);
                        out.write(new byte[] { (byte) (port >> 8), (byte) port });
                    } else {
                        continue;
                    }
                    byte[] echo = new byte[2];
                    in.readFully(echo);
                    out.write(echo);
                    // Waits for the client to close or send one more byte, so the socket stays
                    // open until the client has read the echo.
                    in.read();
                } catch (IOException e) {
                    // Any I/O error, including accept failing after server.close(), ends the
                    // thread.
                    return;
                }
            }
        }
    }

    @Test(timeout = 10000)
    public void srvLookupAsksTheDnsServerOfTheSettings() throws Exception {
        set(14, "127.0.0.1");
        // Setting 14 now holds the loopback address where this responder listens.
        dns("xmpp.example.org", 5269);
        // The lookup returns the SRV target and port joined as "host:port".
        assertEquals("xmpp.example.org:5269", new DnsSrvResolver().lookupSrv("example.org"));
        assertEquals("_xmpp-client._tcp.example.org. 33", question);

        dns(null, 0);
        // A reply with no answer gives null.
        assertNull("no answer", new DnsSrvResolver().lookupSrv("example.org"));
    }

    @Test(timeout = 10000)
    public void directConnectionCountsTrafficAndMapsFailures() throws Exception {
        ServerSocket server = listen(0);
        StreamClient client = new StreamClient();
        client.connect("socket://127.0.0.1:" + server.getLocalPort());
        Socket peer = server.accept();
        TrafficCounter traffic = TrafficCounter.getInstance();
        // The counter is a shared singleton, so the test compares differences rather than totals.
        long in = traffic.incoming, out = traffic.outgoing;

        client.write("ping".getBytes());
        byte[] got = new byte[4];
        new DataInputStream(peer.getInputStream()).readFully(got);
        assertEquals("ping", new String(got));
        peer.getOutputStream().write("pong".getBytes());
        client.read(got);
        assertEquals("pong", new String(got));
        // Each direction moved four payload bytes, and the counter is expected to grow by 6 for
        // each.
        assertEquals(6, traffic.outgoing - out);
        assertEquals(6, traffic.incoming - in);

        peer.close();
        try {
            client.read(got);
            fail();
        } catch (Exception e) {
            // The catch casts, so any other exception type fails here with a ClassCastException.
            assertEquals("end of stream", 120, ((ConnectionException) e).code);
        }
        int port = server.getLocalPort();
        server.close();
        try {
            new StreamClient().connect("socket://127.0.0.1:" + port);
            fail();
        } catch (ConnectionException e) {
            // Connecting to the closed port must fail with the message "120.0".
            assertEquals("refused", "120.0", e.getMessage());
        }
    }

    @Test(timeout = 15000)
    public void sessionSendsKeepalivesAndShowsItsFailureInTheChat() throws Exception {
        ServerSocket server = listen(0);
        set(1, "me@example.org");
        set(8, "");
        set(13, "1");
        set(14, "127.0.0.1");
        // The SRV answer sends the client to the local server socket; setting 8, which proxy()
        // fills with a proxy host, is left empty.
        dns("127.0.0.1", server.getLocalPort());
        new ChatMidlet().startApp();
        Socket peer = server.accept();
        byte[] keepalives = new byte[2];
        new DataInputStream(peer.getInputStream()).readFully(keepalives);
        // The first two bytes the client sends must be two spaces.
        assertEquals("  ", new String(keepalives));
        // Closing the peer makes the session's next write fail; the failure must appear as the
        // first chat entry.
        peer.close();
        server.close();

        ChatScreen screen = (ChatScreen) ChatScreenTest.shown(ChatScreen.class);
        // Polls until the entry arrives; the test timeout bounds the wait.
        while (screen.chat.entries.isEmpty()) {
            Thread.sleep(50);
        }
        assertEquals("write failed", "120.2", ((ChatEntry) screen.chat.entries.firstElement()).getBody());
    }

    @Test(timeout = 10000)
    public void retryCountdownRetriesOnceThenEndsTheSession() throws Exception {
        set(13, "1");
        final int[] retries = { 0 };
        final ConnectionException[] error = { null };
        // checkReady always returns false, so the session never becomes ready and has to use its
        // retry count.
        SessionThread session = new SessionThread() {
            protected void connect() {
                reset();
                active = true;
            }

            protected boolean checkReady() {
                return false;
            }

            protected void onTimeout() {
            }

            protected void onRetry() {
                retries[0]++;
            }

            protected void cleanup() {
            }

            public void onStop() {
            }

            protected ErrorListener getErrorListener() {
                return new ErrorListener() {
                    public void onError(ConnectionException e) {
                        error[0] = e;
                    }
                };
            }
        };
        session.running = true;
        // run() is called on the test thread instead of start(), so the assertions follow its
        // return.
        session.run();
        // With setting 13 at "1", exactly one retry is expected before the session stops with
        // error "120.9".
        assertEquals(1, retries[0]);
        assertEquals("120.9", error[0].getMessage());
        assertFalse(session.isRunning());
    }

    private static void connectThrough(Proxy proxy, int mode) throws Exception {
        ServerSocket target = listen(0);
        SocksClient client = new SocksClient();
        // The client goes through the proxy the settings name; the target socket never accepts, so
        // the echoed bytes come from the proxy.
        client.connect("socket://127.0.0.1:" + target.getLocalPort());
        client.write("ok".getBytes());
        byte[] ok = new byte[2];
        client.read(ok);
        assertEquals("mode " + mode, "ok", new String(ok));
        // The proxy must have been asked for the target's loopback address and port.
        assertEquals("127.0.0.1:" + target.getLocalPort(), proxy.target);
        // Closing the client lets the proxy's last read return, so it can serve the next
        // connection.
        client.connection.close();
        target.close();
    }

    /** A proxy that the settings point at, with the user alice and the password given. */
    private Proxy proxy(String password) throws IOException {
        // Settings 8, 9, 11 and 12 are pointed at this proxy's host, port, user and the given
        // password.
        Proxy proxy = new Proxy();
        set(8, "127.0.0.1");
        set(9, String.valueOf(proxy.server.getLocalPort()));
        set(11, "alice");
        set(12, password);
        return proxy;
    }

    @Test(timeout = 25000)
    public void connectsThroughEachSocksMode() throws Exception {
        Proxy proxy = proxy("secret");
        set(76, "0");
        connectThrough(proxy, 0);
        set(76, "1");
        connectThrough(proxy, 1);
        set(76, "2");
        // In mode 2 the connection must still succeed when the proxy refuses SOCKS5 or rejects its
        // connect request, so the client has to reach the target some other way; the proxy only
        // speaks SOCKS4 besides.
        proxy.refuseSocks5 = true;
        connectThrough(proxy, 2);
        proxy.refuseSocks5 = false;
        proxy.rejectSocks5Connect = true;
        connectThrough(proxy, 2);
        proxy.server.close();
    }

    @Test(timeout = 20000)
    public void refusedAuthAndSocks4RejectionFail() throws Exception {
        Proxy proxy = proxy("wrong");
        set(76, "1");
        try {
            connectThrough(proxy, 1);
            fail();
        } catch (ConnectionException e) {
            // The wrong password fails the SOCKS5 login with "118.3".
            assertEquals("118.3", e.getMessage());
        }
        set(76, "0");
        proxy.rejectSocks4 = true;
        try {
            connectThrough(proxy, 0);
            fail();
        } catch (ConnectionException e) {
            // A SOCKS4 rejection fails with "118.2" even though two more bytes follow it.
            assertEquals("118.2", e.getMessage());
        }
        proxy.server.close();
    }
}
