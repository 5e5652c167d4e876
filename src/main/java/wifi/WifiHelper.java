package wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiHelper {

    public static WifiHelper instance;
    public WifiManager wifiManager;

    public WifiHelper(Context context) {
        // The application context means the singleton never holds on to an Activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiHelper getInstance(Context context) {
        // The first caller's context is used; contexts passed later are ignored.
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    /**
     * Whether the phone is on the Wi-Fi network named ssid (the system reports it in quotes).
     */
    public boolean isConnectedTo(String ssid) {
        String current = wifiManager.getConnectionInfo().getSSID();
        // Matches both the plain and the quoted form, since the system reports the SSID in quotes.
        return current != null && (current.equals(ssid) || current.equals("\"" + ssid + "\""));
    }
}
