package wifi;

/** Outcome of WifiOpen.openWifi. */
public interface OpenCallback {
    void onOpenSuccess();

    void onOpenFailure();
}
