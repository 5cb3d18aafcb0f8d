package unnamed;

/**
 * A connection failure: its code (the kind of failure), its detail within that code and a type
 * byte. The message is "code.detail".
 */
public class ConnectionException extends Exception {
    public final int code;
    public final int detail;
    public final byte type;

    public ConnectionException(int code, int detail, byte type) {
        // For example, code 120 with detail 1 gives the message "120.1".
        super(code + "." + detail);
        this.code = code;
        this.detail = detail;
        this.type = type;
    }
}
