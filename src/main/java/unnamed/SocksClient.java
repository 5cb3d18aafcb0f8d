/*
 * Reaches a target host:port through a SOCKS proxy, replacing the direct connect of StreamClient
 * with a proxy handshake. The proxy host and port come from settings 8 and 9, and setting 76
 * chooses SOCKS4, SOCKS5, or SOCKS5 with a SOCKS4 fallback. authenticated records whether the last
 * handshake was granted, and that flag is what triggers the fallback. After a successful connect,
 * read and write pass through the tunnel to the target.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocksClient extends StreamClient {
    /**
     * SOCKS4 request template: version 4 and command 1 (CONNECT), then the port in bytes 2 and 3
     * and the IPv4 address in bytes 4 to 7, which are overwritten for each request, and a zero
     * byte that ends an empty user ID.
     */
    private final byte[] socks4Header = {4, 1, 20, 70, 64, 12, -95, -71, 0};
    /**
     * SOCKS5 greeting: version 5, two methods offered, 0 (no authentication) and 2 (username and
     * password).
     */
    private final byte[] authOffer = {5, 2, 0, 2};
    /**
     * SOCKS5 request prefix: version 5, CONNECT, reserved zero, address type 3 (domain name).
     */
    private final byte[] domainConnectHeader = {5, 1, 0, 3};
    private boolean authenticated = false;

    private static String resolveHost(String host, String port) {
        if (StringCodec.isEmpty(host)) {
            return host;
        }

        try {
            SocketConnection conn = (SocketConnection) Connector.open(
                    new StringBuffer().append("socket://").append(host).append(":").append(port).toString(), Connector.READ_WRITE);
            String addr = conn.getAddress();
            try {
                conn.close();
            } catch (Exception ignored) {
            }
            return addr;
        } catch (Exception e) {
            return "0.0.0.0";
        }
    }

    public final void connect(String uri) throws ConnectionException {
        String addr = uri.substring("socket://".length());
        int proxyType = FeatureFlags.getInt(76);
        this.authenticated = false;

        int sep = addr.indexOf(':');
        String host = addr.substring(0, sep);
        String port = addr.substring(sep + 1);

        // Mode 2 tries SOCKS5 and, unless it was granted, closes the socket, waits 2 s and starts
        // SOCKS4; mode 1 is SOCKS5 only and mode 0 SOCKS4 only. Any other value opens no
        // connection.
        switch (proxyType) {
            case 2: {
                try {
                    // Exceptions are swallowed here because the authenticated flag alone decides
                    // the fallback.
                    connectSocks5(host, port);
                } catch (Exception ignored) {
                }

                if (!this.authenticated) {
                    this.connection.close();
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException ignored) {
                    }
                    connectSocks4(host, port);
                }
                break;
            }
            case 1:
                connectSocks5(host, port);
                break;
            case 0:
                connectSocks4(host, port);
                break;
        }
    }

    private void connectSocks4(String host, String port) throws ConnectionException {
        String proxyHost = FeatureFlags.getString(8);
        String proxyPort = FeatureFlags.getString(9);
        int attempts = 0;

        try {
            super.connect(new StringBuffer().append("socket://").append(proxyHost).append(":").append(proxyPort).toString());
            // Resolves the target only after the proxy connection is open.
            String resolvedHost = resolveHost(host, port);

            byte[] request = new byte[9];
            System.arraycopy(this.socks4Header, 0, request, 0, 9);
            // Example: port "5222" writes 0x14 0x66 into bytes 2 and 3; a port that is not a
            // number throws NumberFormatException, an IllegalArgumentException, and is mapped to
            // code pair 122, 0.
            ByteUtil.writeShort(request, 2, Integer.parseInt(port));
            System.arraycopy(ByteUtil.ipToBytes(resolvedHost), 0, request, 4, 4);
            write(request);

            // Waits up to 50 × 100 ms, about 5 s, for the proxy to answer.
            while (super.connection.available() == 0 && attempts < 50) {
                try {
                    attempts++;
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
            }

            // A standard SOCKS4 reply is 8 bytes with version 0 and status 90 (granted). Bytes past
            // the 8 are the tunnel's first data and are left to be read; fewer is a failure.
            if (super.connection.available() >= 8) {
                byte[] response = new byte[8];
                read(response);
                int version = ByteUtil.readByte(response, 0);
                int status = ByteUtil.readByte(response, 1);
                if (version == 0 && status == 90) {
                    this.authenticated = true;
                } else {
                    this.authenticated = false;
                    throw new ConnectionException(118, 2, (byte) 0);
                }
            } else {
                throw new ConnectionException(118, 2, (byte) 0);
            }
        } catch (IllegalArgumentException e) {
            throw new ConnectionException(122, 0, (byte) 0);
        }
    }

    /**
     * Same 5 s wait as the SOCKS4 path, but failing with code pair 118, 2 when nothing has
     * arrived.
     */
    private void waitForData() throws ConnectionException {
        int attempts = 0;
        while (attempts < 50) {
            if (0 < super.connection.available()) {
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
            attempts++;
        }

        if (super.connection.available() == 0) {
            throw new ConnectionException(118, 2, (byte) 0);
        }
    }

    private void connectSocks5(String host, String port) throws ConnectionException {
        String proxyHost = FeatureFlags.getString(8);
        String proxyPort = FeatureFlags.getString(9);

        super.connect(new StringBuffer().append("socket://").append(proxyHost).append(":").append(proxyPort).toString());
        write(this.authOffer);
        waitForData();

        // The greeting reply is sized by whatever is available, so it takes every byte already
        // buffered.
        byte[] greeting = new byte[super.connection.available()];
        read(greeting);
        int version = ByteUtil.readByte(greeting, 0);
        int method = ByteUtil.readByte(greeting, 1);

        // Method 2 means the proxy wants username and password; method 0 needs no login; anything
        // else fails.
        if (version == 5 && method == 2) {
            String username = FeatureFlags.getString(11);
            String password = FeatureFlags.getString(12);

            // Username/password request: version 1, name length, name, password length, password.
            // User "ab" and password "xyz" give 8 bytes: 1, 2, a, b, 3, x, y, z.
            byte[] authReq = new byte[(3 + username.length()) + password.length()];
            ByteUtil.writeByte(authReq, 0, 1);
            ByteUtil.writeByte(authReq, 1, username.length());
            ByteUtil.writeByte(authReq, username.length() + 2, password.length());
            byte[] userBytes = StringCodec.toBytes(username);
            byte[] passBytes = StringCodec.toBytes(password);
            System.arraycopy(userBytes, 0, authReq, 2, userBytes.length);
            System.arraycopy(passBytes, 0, authReq, userBytes.length + 3, passBytes.length);
            write(authReq);
            waitForData();

            byte[] authResp = new byte[super.connection.available()];
            read(authResp);
            // The second byte of the reply is the status; any nonzero value fails with code pair
            // 118, 3.
            int authStatus = ByteUtil.readByte(authResp, 1);
            if (authStatus != 0) {
                throw new ConnectionException(118, 3, (byte) 0);
            }
            this.authenticated = true;
        } else if (version == 5 && method == 0) {
            this.authenticated = true;
        } else {
            throw new ConnectionException(118, 2, (byte) 0);
        }

        if (this.authenticated) {
            // Four header bytes, one length byte, the host, two port bytes: host "a.io" gives 11
            // bytes.
            byte[] connectReq = new byte[7 + host.length()];
            System.arraycopy(this.domainConnectHeader, 0, connectReq, 0, 4);
            ByteUtil.writeByte(connectReq, 4, host.length());
            byte[] hostBytes = StringCodec.toBytes(host);
            System.arraycopy(hostBytes, 0, connectReq, 5, hostBytes.length);
            ByteUtil.writeShort(connectReq, 5 + hostBytes.length, Integer.parseInt(port));
            write(connectReq);
            // Only a granted CONNECT reply sets it again, so mode 2 falls back on any other.
            this.authenticated = false;
        }

        // The CONNECT reply is read byte by byte: version, reply code, reserved, address type,
        // bound address, two port bytes.
        waitForData();

        int ver = super.connection.readByte();
        // A version other than 5 returns without an exception and leaves authenticated false.
        if (ver == 5) {
            int reply = super.connection.readByte();
            // A nonzero reply code means the proxy refused the connection and fails with code pair
            // 118, 1.
            if (reply != 0) {
                throw new ConnectionException(118, 1, (byte) 0);
            }
            super.connection.readByte();
            int addrType = super.connection.readByte();
            // skip the bound address: IPv4 (1), domain name (3), IPv6 (4) or anything else as 4 bytes
            switch (addrType) {
                case 1:
                    read(new byte[4]);
                    break;
                case 3:
                    // the length byte, then that many bytes of the name
                    read(new byte[super.connection.readByte()]);
                    break;
                case 4:
                    read(new byte[16]);
                    break;
                default:
                    read(new byte[4]);
                    break;
            }

            // The two bound-port bytes are read and discarded, which leaves the stream at the
            // target's first data byte.
            super.connection.readByte();
            super.connection.readByte();
            this.authenticated = true;
        }
    }
}
