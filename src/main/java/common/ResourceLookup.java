package common;

import android.content.Context;

import com.peldazo.eshowmedia.service.MediaService;

/**
 * Optional resources looked up by name, so a build may leave them out.
 */
public class ResourceLookup {

    /**
     * The string resource "Equipment_name", or null when the build has none.
     */
    public static String getEquipmentName() {
        Context context = MediaService.getAppContext();
        // Found by name instead of R, so builds without the string still compile. getIdentifier
        // gives 0 when it is absent.
        int id = context.getResources().getIdentifier("Equipment_name", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /**
     * The id of the named drawable, or 0 when there is none.
     */
    public static int getDrawableId(String name) {
        Context context = MediaService.getAppContext();
        // name has no extension, for example "logo" for logo.png.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
