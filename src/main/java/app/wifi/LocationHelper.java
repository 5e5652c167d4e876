package app.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import app.util.OptionalValue;

/**
 * Reports whether location can be used on this device, as one of the three status codes below.
 */
public class LocationHelper {
    public static final int LOCATION_ENABLED = 1000;
    public static final int NO_LOCATION_FEATURE = 1111;
    public static final int LOCATION_DISABLED = 1112;
    public static final String TAG = "u";

    /**
     * A missing location feature takes precedence over provider state, so LOCATION_DISABLED is
     * returned only on devices that have the feature.
     */
    public static int getLocationStatus(@NonNull Context context) {
        int locationStatus;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            // Location feature is available.
            if (!isAnyProviderEnabled(context)) {
                // No location provider is enabled.
                locationStatus = LOCATION_DISABLED;
            } else {
                // Location feature is available and there is a location provider
                // enabled.
                locationStatus = LOCATION_ENABLED;
            }
        } else {
            // Location feature is absent.
            locationStatus = NO_LOCATION_FEATURE;
        }
        return locationStatus;
    }

    /**
     * Checks if any location provider ( GPS or Network ) is enabled or not.
     *
     * @param context context to access system services.
     * @return return <code>boolean</code> value whether any provider is enabled
     * or not.
     */
    public static boolean isAnyProviderEnabled(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough. Because || short-circuits, the network check runs
        // only when the GPS check yields false.
        return new OptionalValue<>(locationManager).map(LocationHelper::checkGps).getBoolean()
                || new OptionalValue<>(locationManager).map(LocationHelper::checkNetwork).getBoolean();
    }

    public static Boolean checkGps(LocationManager locationManager) {
        return isGpsEnabled(locationManager);
    }

    public static Boolean checkNetwork(LocationManager locationManager) {
        return isNetworkEnabled(locationManager);
    }

    /**
     * The primitive result of isProviderEnabled is boxed; callers unboxing a Boolean get the same
     * true or false.
     */
    public static Boolean isGpsEnabled(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static Boolean isNetworkEnabled(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
