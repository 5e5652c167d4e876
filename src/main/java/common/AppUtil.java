package common;

import android.content.Context;

public class AppUtil {

    /**
     * The application's label as the launcher shows it.
     */
    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
