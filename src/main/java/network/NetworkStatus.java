/*
 * Reads the active network from the system ConnectivityManager on every call; only the shared
 * instance is kept between calls. activeNetwork feeds every check: isConnected wants that network
 * connected, isWifiConnected also wants its type to be Wi-Fi, and isWifi checks the type alone.
 * The no-argument forms take their context from MediaService.getAppContext, so MediaService has to
 * be started before they are used.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldazo.eshowmedia.service.MediaService;

/**
 * The phone's network state, from the ConnectivityManager.
 */
public class NetworkStatus {

    public static NetworkStatus instance;

    public static NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no manager the result is null, which every check below turns into false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isWifiConnected() {
        return isWifiConnected(MediaService.getAppContext());
    }

    /**
     * Whether the active network, connected or not, is Wi-Fi.
     */
    public boolean isWifi() {
        NetworkInfo info = activeNetwork(MediaService.getAppContext());
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
