package unnamed;

/**
 * Told of the failure that ended a session.
 */
public interface ErrorListener {
    /**
     * ChatScreen shows the failure's "code.detail" message in its chat.
     */
    void onError(ConnectionException e);
}
