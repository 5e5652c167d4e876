package wifi;

/** Outcome of one WifiConnector attempt, named by the network's SSID and BSSID. */
public interface ConnectCallback {
    /**
     * Both SSID and BSSID are passed, so a listener can tell apart networks that share an SSID.
     */
    void onConnectStart(String ssid, String bssid);

    void onConnectSuccess(String ssid, String bssid);

    void onConnectFailure(String ssid, String bssid, int errorCode);
}
