/*
 * Persists user settings in the private SharedPreferences file "emedias" through a lazily created
 * singleton. Each getter returns the stored value or a default, and two of those defaults are read
 * from AppConstants, so changing those statics changes what an unsaved setting reads as. Each
 * setter writes one key and commits synchronously.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldazo.eshowmedia.service.MediaService;

public class SettingsStore {
    public SharedPreferences preferences;
    public static SettingsStore instance;

    // Settings key
    public static final String KEY_HOST_IP = "host_ip";
    public static final String KEY_PERMISSION = "permission";
    public static final String KEY_FRAME_LEVEL = "f_level";
    public static final String KEY_DIMENS_VIDEO = "dimens_video";
    public static final String KEY_PROP_SCALE = "prop_scale";
    public static final String KEY_HW_ACC_ENCODE = "hw_acc_enc";
    public static final String KEY_DISPLAY_MODE = "display_mode";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";

    public static Context appContext;
    public SharedPreferences.Editor editor;

    /**
     * Needs MediaService.getAppContext() to already return a Context; that context is kept in a
     * static field shared by every instance.
     */
    public SettingsStore(){
        appContext = MediaService.getAppContext();
        preferences = appContext.getSharedPreferences("emedias",Context.MODE_PRIVATE);
    }

    /**
     * The store is created on the first call, so that call must come after MediaService has its
     * app context.
     */
    public static SettingsStore getInstance(){
        if(instance==null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public boolean isPropScale(){
        return preferences.getBoolean(KEY_PROP_SCALE, AppConstants.DEFAULT_PROP_SCALE);
    }

    public boolean isHwAccEnabled(){
        return preferences.getBoolean(KEY_HW_ACC_ENCODE, AppConstants.defaultHwAccEnabled);
    }

    public boolean hasPermission() {
        return preferences.getBoolean(KEY_PERMISSION, false);
    }

    public int getDimensVideo() {
        return preferences.getInt(KEY_DIMENS_VIDEO, 1);
    }

    /**
     * 0 no crop, 1 and 3 the first and last crop preset, 2 (the default) keeps the current one.
     */
    public int getDisplayMode() {
        return preferences.getInt(KEY_DISPLAY_MODE, 2);
    }

    /**
     * Width and height read as 0 until something stores them.
     */
    public int getWidth() {
        return preferences.getInt(KEY_WIDTH, 0);
    }

    public int getHeight() {
        return preferences.getInt(KEY_HEIGHT, 0);
    }

    public int getFLevel() {
        return preferences.getInt(KEY_FRAME_LEVEL, AppConstants.defaultFLevel);
    }

    public void setPermission(boolean permission) {
        // Each setter opens a fresh Editor into the shared field, and commit() writes to disk
        // before returning; its boolean result is discarded.
        editor = preferences.edit();
        editor.putBoolean(KEY_PERMISSION, permission);
        editor.commit();
    }

    /**
     * putBoolean takes a primitive, so a null Boolean throws NullPointerException when it is
     * unboxed.
     */
    public void setPropScale(Boolean propScale) {
        editor = preferences.edit();
        editor.putBoolean(KEY_PROP_SCALE, propScale);
        editor.commit();
    }

    public void setHwAccEnabled(Boolean isHwAccEnabled) {
        editor = preferences.edit();
        editor.putBoolean(KEY_HW_ACC_ENCODE, isHwAccEnabled);
        editor.commit();
    }

    public void setDimensVideo(int dimensVideo) {
        editor = preferences.edit();
        editor.putInt(KEY_DIMENS_VIDEO, dimensVideo);
        editor.commit();
    }

    public void setFLevel(int fLevel) {
        editor = preferences.edit();
        editor.putInt(KEY_FRAME_LEVEL, fLevel);
        editor.commit();
    }
}
