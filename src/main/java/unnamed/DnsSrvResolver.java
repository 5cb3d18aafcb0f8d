/*
 * lookupSrv builds the name _xmpp-client._tcp.domain, buildQuery encodes it as a DNS SRV query,
 * and sendQuery sends it to port 53 over TCP with a two-byte length prefix and reads a reply
 * framed the same way. parseSrvResponse takes the target and port of the first answer and returns
 * them as "host:port". Any failure, or a reply with no answers, gives null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Looks up an XMPP client SRV record by sending a DNS query over TCP to the resolver that setting 14
 * names.
 */
public final class DnsSrvResolver {
    /**
     * Read once, when the resolver is constructed, so later changes to setting 14 do not affect
     * this instance.
     */
    private String dnsServer = FeatureFlags.getString(14);

    /**
     * Reads the six header shorts (ID, flags, question count, answer count, authority count,
     * additional count) and keeps only the question and answer counts.
     */
    private static String parseSrvResponse(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        dis.readShort();
        dis.readShort();
        short qdCount = dis.readShort();
        short anCount = dis.readShort();
        dis.readShort();
        dis.readShort();

        int skipped = 0;
        // Each question is a run of length-prefixed labels ending in a zero byte, followed by a
        // two-byte type and a two-byte class.
        while (skipped < qdCount) {
            int labelLen;
            while ((labelLen = dis.readUnsignedByte()) != 0) {
                for (int i = 0; i < labelLen; i++) {
                    dis.readUnsignedByte();
                }
            }
            dis.readShort();
            dis.readShort();
            skipped++;
        }

        // Only the first answer is read, and its name is taken as one two-byte field. Then come
        // type, class, 32-bit TTL, data length, priority and weight, and after those the SRV port
        // and target.
        if (anCount > 0) {
            dis.readUnsignedShort();
            dis.readUnsignedShort();
            dis.readUnsignedShort();
            dis.readInt();
            dis.readUnsignedShort();
            dis.readUnsignedShort();
            dis.readUnsignedShort();
            int port = dis.readUnsignedShort();

            StringBuffer sb = new StringBuffer();
            int len;
            // Joins the target labels with dots: xmpp, example, org gives "xmpp.example.org.", and
            // the substring below drops the final dot.
            while ((len = dis.readUnsignedByte()) != 0) {
                for (int i = 0; i < len; i++) {
                    sb.append((char) dis.readUnsignedByte());
                }
                sb.append('.');
            }

            // A port of 433 in the record is replaced with 5222 before the result is built, e.g.
            // "xmpp.example.org:5222".
            if (433 == port) {
                port = 5222;
            }
            return new StringBuffer().append(sb.toString().substring(0, sb.length() - 1)).append(":").append(port).toString();
        }
        return null;
    }

    /**
     * The domain is split on dots together with the SRV prefix, so each label is encoded
     * separately.
     */
    public final String lookupSrv(String domain) {
        String[] labels = ByteUtil.split(
                new StringBuffer().append("_xmpp-client._tcp.").append(domain).toString(), '.');
        return buildQuery(labels);
    }

    private String buildQuery(String[] labels) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Header: two ID bytes, flags 0x01 0x00 (recursion desired), one question, and zero
            // answer, authority and additional records.
            baos.write(18);
            baos.write(16);
            baos.write(1);
            baos.write(0);
            baos.write(0);
            baos.write(1);
            baos.write(0);
            baos.write(0);
            baos.write(0);
            baos.write(0);
            baos.write(0);
            baos.write(0);

            for (String label : labels) {
                byte[] labelBytes = label.getBytes();
                // Each label is written as one length byte followed by its bytes from the platform
                // default encoding.
                baos.write(labelBytes.length);
                baos.write(labelBytes);
            }

            // A zero byte ends the name; then QTYPE 33 (SRV) and QCLASS 1 (IN), each as two bytes.
            baos.write(0);
            baos.write(0);
            baos.write(33);
            baos.write(0);
            baos.write(1);

            return sendQuery(baos.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    private String sendQuery(byte[] query) {
        String result = null;
        StreamClient tcp = new StreamClient();
        try {
            tcp.connect(new StringBuffer().append("socket://").append(this.dnsServer).append(":53").toString());

            // DNS over TCP puts a two-byte length in front of the message: a 40-byte query becomes
            // a 42-byte frame beginning 0x00 0x28.
            byte[] framedQuery = new byte[2 + query.length];
            System.arraycopy(query, 0, framedQuery, 2, query.length);
            ByteUtil.writeShort(framedQuery, 0, query.length);
            tcp.write(framedQuery);

            byte[] lenBuf = new byte[2];
            // The reply's two-byte length sets the size of the buffer, and read then blocks until
            // that many bytes have arrived.
            tcp.read(lenBuf);
            int respLen = ByteUtil.readShort(lenBuf, 0);
            byte[] response = new byte[respLen];
            tcp.read(response);
            result = parseSrvResponse(response);
        } catch (Exception e) {
        }
        // Any failure returns null; the socket is closed either way.
        tcp.connection.close();
        return result;
    }
}
