package utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * The device's Android id, stable for this app on this device.
     */
    public static String getDeviceId(Context context) {
        // A factory reset gives the device a new value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
