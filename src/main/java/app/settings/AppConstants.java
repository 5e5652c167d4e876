/*
 * Process-wide static state: numeric message and state codes, registries of activities that can be
 * finished in bulk, lists of recorder, status, discovery and client listeners, the app and sender
 * names, session fields, and teardown helpers. The teardown methods delegate to the
 * PlaybackController, RemoteConnection and DiscoveryManager singletons, and release() empties the
 * four listener lists that the add methods fill. Every field is static, and most are public and
 * mutable, so any caller can read or change them at any time.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

import app.discovery.DiscoveryManager;
import app.discovery.PlaybackController;
import app.remote2.RemoteConnection;
import recorder.RecorderListener;
import callback.ClientCallback;
import callback.DiscoveryCallback;
import callback.StatusListener;
import utils.DeviceUtils;

public class AppConstants {

    public static final int MSG_CODE_0 = 0;
    public static final int MSG_CODE_1 = 1;
    public static final int MSG_CODE_2 = 2;
    public static final int MSG_CODE_3 = 3;
    public static final int MSG_CODE_4 = 4;
    public static final int MSG_CODE_5 = 5;
    public static final int MSG_CODE_6 = 6;
    /**
     * MSG_CODE_1B and MSG_CODE_2B repeat the values of MSG_CODE_1 and MSG_CODE_2, as MSG_CODE_102B
     * repeats 102, so a switch cannot use both names of a pair as separate cases.
     */
    public static final int MSG_CODE_1B = 1;
    public static final int MSG_CODE_2B = 2;
    public static final int MSG_CODE_100 = 100;
    public static final int MSG_CODE_101 = 101;
    public static final int MSG_CODE_102 = 102;

    public static final String IP_TAG = "IPTAG";
    public static final int MSG_CODE_103 = 103;
    public static final int STATE_IDLE = 0;
    public static final int MSG_CODE_104 = 104;
    public static final int MSG_CODE_153 = 153;
    public static final int MSG_CODE_105 = 105;
    public static final int MSG_CODE_19 = 19;
    public static final int MSG_CODE_111 = 111;
    public static final int MSG_CODE_20 = 20;
    public static final int MSG_CODE_12 = 12;
    public static final int MSG_CODE_21 = 21;
    public static final int MSG_CODE_10 = 10;
    public static final int MSG_CODE_22 = 22;
    public static final int MSG_CODE_11 = 11;
    public static final int MSG_CODE_23 = 23;
    public static final int MSG_CODE_24 = 24;
    public static final int MSG_CODE_25 = 25;
    public static final int MSG_CODE_48 = 48;
    public static final int MSG_CODE_102B = 102;
    public static final int MSG_CODE_85 = 85;
    public static final int MSG_CODE_32 = 32;
    public static final int MSG_CODE_4097 = 4097;
    public static final int MSG_CODE_8193 = 8193;
    public static final int MSG_CODE_8194 = 8194;
    public static final int MSG_CODE_8195 = 8195;
    public static final int MSG_CODE_8197 = 8197;
    public static final int MSG_CODE_8198 = 8198;

    /**
     * Both lists are filled only by the register methods below and are walked, not emptied, by the
     * finish methods.
     */
    public static ArrayList<Activity> activityStack;
    public static ArrayList<Activity> finishableActivities;

    static {
        activityStack = new ArrayList<>();
        finishableActivities = new ArrayList<>();
    }



    public static void registerActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void registerFinishableActivity(Activity activity) {
        finishableActivities.add(activity);
    }


    /**
     * Matches by exact runtime class, so instances of a subclass of activityClass are left
     * running.
     */
    public static void finishActivitiesOf(Class<?> activityClass) {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity current = activityStack.get(i);
            if (current.getClass().equals(activityClass)) {
                current.finish();
            }
        }
    }

    public static void finishAllActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity current = activityStack.get(i);
            current.finish();
        }

    }

    /**
     * Finishes every activityStack entry first, then every finishableActivities entry; an activity
     * registered in both lists gets finish() called twice.
     */
    public static void finishAllTracked() {
        finishAllActivities();
        for (int i = 0; i < finishableActivities.size(); i++) {
            finishableActivities.get(i).finish();
        }
    }


    public static int screenCaptureRequestCode = 0x3001;


    // Keys
    public static final String ACTION_SYSTEM_LANGUAGE_CHANGE = "com.example.eshowpro.ACTION_SYSTEM_LANGUAGE_CHANGE";
    public static final String ACTION_MEDIA_READY = "com.example.eshowpro.ACTION_MEDIA_READY";

    /**
     * Default ports, public and mutable, so a change made anywhere affects every later reader.
     */
    public static int serverPort = 10000;
    public static int audioPort = 39999;


    // Feature flags
    public static boolean defaultHwAccEnabled = true;

    // Frame level
    public static final int[][] RESOLUTION_TABLE = {
            {8 , 1 , 10 , 2},
            {16, 2 , 15 , 5},
            {16, 3 , 16, 6}
    };

    /**
     * SettingsStore.getFLevel falls back to this value, 2, when no frame level has been saved.
     */
    public static int defaultFLevel = 2;
    /**
     * Never assigned in this class, so it holds Java's default false; SettingsStore.isPropScale
     * returns it when nothing has been saved.
     */
    public static boolean DEFAULT_PROP_SCALE;

    // Initial values come from the middle row of the table
    public static int selectedValue0 = RESOLUTION_TABLE[1][0];
    /**
     * Together with selectedValue0 these start from row 1 of RESOLUTION_TABLE, {16, 2, 15, 5}, so
     * the four values begin as 16, 2, 15 and 5; they are copies and do not follow later writes
     * into the table.
     */
    public static int selectedValue1 = RESOLUTION_TABLE[1][1];
    public static int selectedValue2 = RESOLUTION_TABLE[1][2];
    public static int selectedValue3 = RESOLUTION_TABLE[1][3];

    public static boolean enableDefault = true;

    public static String appName = "ESHOW";
    public static String senderName = "sender";

    public static boolean isRunning = false;

    public static String pendingValue = null;


    public static ArrayList<RecorderListener> recorderListeners = new ArrayList<>();
    public static ArrayList<StatusListener> statusListeners = new ArrayList<>();
    public static ArrayList<DiscoveryCallback> discoveryCallbacks = new ArrayList<>();
    public static ArrayList<ClientCallback> clientCallbacks = new ArrayList<>();


    public static void addRecorderListener(RecorderListener callback) {
        recorderListeners.add(callback);
    }

    public static void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public static void addDiscoveryCallback(DiscoveryCallback callback) {
        discoveryCallbacks.add(callback);
    }

    public static void addClientCallback(ClientCallback callback) {
        clientCallbacks.add(callback);
    }

    public static ArrayList<RecorderListener> getRecorderListeners() {
        return recorderListeners;
    }

    public static ArrayList<ClientCallback> getClientCallbacks() {
        return clientCallbacks;
    }

    public static ArrayList<DiscoveryCallback> getDiscoveryCallbacks() {
        return discoveryCallbacks;
    }

    public static ArrayList<StatusListener> getStatusListeners() {
        return statusListeners;
    }

    public static void clearRecorderListeners() {
        recorderListeners.clear();
    }

    public static void clearStatusListeners() {
        statusListeners.clear();
    }

    public static void clearDiscoveryCallbacks() {
        discoveryCallbacks.clear();
    }

    public static void clearClientCallbacks() {
        clientCallbacks.clear();
    }

    /**
     * Rejects both empty and null: "".equals(null) is false, so null passes the first test and is
     * stopped by the second, and in either case the previous name stays.
     */
    public static void setSender(String senderName) {
        if(!"".equals(senderName) && senderName != null) {
            AppConstants.senderName = senderName;
        }
    }

    /**
     * senderName starts as "sender" and setSender refuses null, but the field is public, so this
     * still guards against a direct null assignment.
     */
    public static String getSender() {
        if (AppConstants.senderName == null) {
            return "";
        }
        return AppConstants.senderName;
    }

    public static void setAppName(String appName) {
        if(!"".equals(appName) && appName != null) {
            AppConstants.appName = appName;
        }
    }

    /**
     * Starts as MSG_CODE_1B, that is 1.
     */
    public static int mode = MSG_CODE_1B;

    public static String keyA = "YOUR_KEY_A";
    public static String keyB = "YOUR_KEY_B";

    public static String appBrand = "ESHOW";

    public static String castPrefix = "eshwcast";

    /**
     * Maps three known app names to their brand strings and otherwise returns appName unchanged;
     * the null check comes first because switching on a null String throws NullPointerException.
     */
    public static String getAppBrand() {
        if (appName == null) {
            return "";
        }
        switch(appName) {
            case "YOMISender":
                return "YOMIPAPA";
            case "Eshow":
                return "ESHOW";
            case "Q-Share":
                return "BJB";
        }
        return appName;
    }

    // Session state
    public static String pinCode;
    public static String verificationCode;
    public static String mirrorSessionId;
    public static String deviceId;
    public static boolean extendedMode;
    public static boolean quickRestart;
    public static boolean slowRestart;
    public static boolean hardwareMode;
    public static int displayWidth;
    public static int displayHeight;
    public static Dialog progressDialog;

    /**
     * deviceId is filled only here, so it must run before deviceId is read.
     */
    public static void init(Context context) {
        deviceId = DeviceUtils.getDeviceId(context);
    }

    public static void stop() {
        PlaybackController.getInstance().stopPlayback();
    }

    /**
     * Empties only the four listener lists; the activity lists and session fields keep their
     * contents.
     */
    public static void release() {
        clearRecorderListeners();
        clearStatusListeners();
        clearDiscoveryCallbacks();
        clearClientCallbacks();
    }

    /**
     * Dismisses the progress that SessionManager shows while a session starts.
     */
    public static void hideProgress() {
        // The field is cleared even when the dialog was not showing, so a second call does nothing
        // and no stale dialog is kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * No frames come while the screen is off, so the receiver gets a keep-alive instead.
     */
    public static void onScreenOff() {
        RemoteConnection.getInstance().pulse();
    }

    public static void releaseStatusTimers() {
        // A null token makes Handler remove every pending callback and message on
        // PlaybackController's handler, not only the timer ones.
        PlaybackController.getInstance().handler.removeCallbacksAndMessages(null);
    }

    public static void releaseDiscovery() {
        // Skips the unregister and the lock release when no DiscoveryManager has been created.
        if (DiscoveryManager.instance != null) {
            DiscoveryManager.instance.unregisterService();
            DiscoveryManager.instance.releaseMulticastLock();
        }
    }

    public static void releaseSockets() {
        RemoteConnection.getInstance().shutdown();
    }
}
