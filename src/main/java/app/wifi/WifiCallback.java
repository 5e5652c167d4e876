/*
 * Receives an event as a numeric code together with the affected SSID and a message text.
 */
package app.wifi;

public interface WifiCallback {
    void onEvent(int code, String ssid, String message);
}
