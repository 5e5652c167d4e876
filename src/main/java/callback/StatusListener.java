package callback;

/**
 * State of the cast session.
 */
public interface StatusListener {
    void onConnected(String message);

    void onDisconnected();

    void onConnectionError(String errorMessage);

    void onStopped();
}
