package callback;

/**
 * Answers to EventBus's connect commands, delivered on the main thread.
 */
public interface ClientCallback {
    void onConnected();

    void onPinRequired();

    void onError(String message);
}
