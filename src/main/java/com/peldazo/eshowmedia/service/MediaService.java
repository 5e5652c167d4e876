/*
 * Keeps a foreground service alive while the app mirrors, and relays system events to the shared
 * playback state. startMediaService stores the caller's context in a static field and starts the
 * service. onCreate registers one receiver for both local and system broadcasts, records the
 * current language and orientation, posts the notification and copies display settings from
 * SettingsStore into AppConstants. The receiver starts playback on ACTION_MEDIA_READY, signals the
 * controller when the screen turns off, and resets listeners when connectivity drops. onDestroy
 * unregisters the receiver and releases playback, timers, discovery and sockets.
 */
package com.peldazo.eshowmedia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.discovery.PlaybackController;

import res.R;

import app.settings.AppConstants;
import app.settings.SettingsStore;

import callback.DiscoveryCallback;
import callback.StatusListener;

import network.NetworkStatus;

public class MediaService extends Service {

    /**
     * Set by startMediaService and read in onCreate, which dereferences it, so the service has to
     * be started through startMediaService.
     */
    public static Context appContext;
    public static MediaService instance = null;
    public int orientation = 0;
    public String language;

    public static Context getAppContext() {
        // Returns appContext when it is set, otherwise the instance field.
        return null == appContext ? instance : appContext;
    }

    public static void startMediaService(Context context){
        appContext = context;
        Intent intent = new Intent(appContext, MediaService.class);
        // for android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started this way must call startForeground shortly after it starts, and
            // onCreate does so.
            appContext.startForegroundService(intent);
        }else{
            appContext.startService(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Start requests carry nothing this service reads, and all setup happens once in onCreate, so
     * repeated starts only return this flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If this service is killed, do not restart it.
        return START_NOT_STICKY;
    }

    public final void updateDisplaySettings() {
        // Only modes 0, 1 and 3 are handled, and any other mode leaves the flag and the selected
        // values as they were. For example, mode 3 copies RESOLUTION_TABLE[2][0] through [2][3]
        // into selectedValue0 through selectedValue3, while mode 1 copies row 0.
        switch (SettingsStore.getInstance().getDisplayMode()) {
            case 0:
                AppConstants.enableDefault = false;
                break;
            case 1:
                AppConstants.enableDefault = true;
                AppConstants.selectedValue0 = AppConstants.RESOLUTION_TABLE[0][0];
                AppConstants.selectedValue1 = AppConstants.RESOLUTION_TABLE[0][1];
                AppConstants.selectedValue2 = AppConstants.RESOLUTION_TABLE[0][2];
                AppConstants.selectedValue3 = AppConstants.RESOLUTION_TABLE[0][3];
                break;
            case 3:
                AppConstants.enableDefault = true;
                AppConstants.selectedValue0 = AppConstants.RESOLUTION_TABLE[2][0];
                AppConstants.selectedValue1 = AppConstants.RESOLUTION_TABLE[2][1];
                AppConstants.selectedValue2 = AppConstants.RESOLUTION_TABLE[2][2];
                AppConstants.selectedValue3 = AppConstants.RESOLUTION_TABLE[2][3];
                break;
        }

        // Width and height are copied whatever the mode is.
        AppConstants.displayWidth = SettingsStore.getInstance().getWidth();
        AppConstants.displayHeight = SettingsStore.getInstance().getHeight();
    }

    /**
     * start FOREGROUND Notification
     */
    public void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.appname.notification.channel";
            String CHANNEL_NAME = getString(R.string.app_name);
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Notification notification = notificationBuilder.setLargeIcon(PlaybackController.getInstance().getBitmap())
                            .setContentText(getResources().getString(R.string.Eshow_is_running))
                            .setAutoCancel(true)
                            .setOngoing(true).build();
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                // Here the connected-device foreground type is declared, unlike the media
                // projection type used by CaptureScreenService.
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            }else{
                startForeground(1, notification);
            }
        } else {
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_HIGH);
            Notification notification = builder.build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.ACTION_MEDIA_READY);
        intentFilter.addAction(AppConstants.ACTION_SYSTEM_LANGUAGE_CHANGE);
        // The same receiver object is registered twice: locally for media-ready and
        // language-change actions, and with the system for screen-off and connectivity. onDestroy
        // unregisters it from both.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        IntentFilter networkChangeIntent = new IntentFilter();
        networkChangeIntent.addAction(Intent.ACTION_SCREEN_OFF);
        networkChangeIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, networkChangeIntent);
        // These values are the baselines that onConfigurationChanged compares against.
        language = appContext.getResources().getConfiguration().locale.getLanguage();
        orientation = appContext.getResources().getConfiguration().orientation;

        startForegroundNotification();
        // Settings are loaded after the receivers are registered, so a media-ready broadcast that
        // arrives later sees the copied display values.
        updateDisplaySettings();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The baseline is updated only while playback is running. If the device rotates while
        // idle, the stored orientation keeps its earlier value and later comparisons use it.
        if ((orientation != newConfig.orientation) && PlaybackController.getInstance().isRunning()) { // screen orientation changed
            orientation = newConfig.orientation;
            PlaybackController.getInstance().resumePlayback();
        }
        // language is never reassigned, so every later configuration change sends this broadcast
        // again while the system language differs from the one recorded at creation.
        if (!language.equals(newConfig.locale.getLanguage())) {
            sendBroadcast(new Intent(AppConstants.ACTION_SYSTEM_LANGUAGE_CHANGE));
        }

    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This path does nothing unless playback is running; otherwise it posts message 8195
            // to the controller with no delay and then calls AppConstants.onScreenOff.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (!PlaybackController.getInstance().isRunning()) {
                    return;
                }
                PlaybackController.getInstance().sendDelayedMessage(8195, 0L);
                AppConstants.onScreenOff();
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Listeners are notified only when the device is not both connected and on Wi-Fi.
                // The check runs again for each listener, and an empty list does nothing.
                for (StatusListener listener : AppConstants.getStatusListeners()) {
                    if (!(NetworkStatus.getInstance().isConnected(context)
                            && NetworkStatus.getInstance().isWifi())) {
                        listener.onDisconnected();
                    }
                }
                // Discovery callbacks are reset under the same condition that triggers
                // onDisconnected for the status listeners.
                for (DiscoveryCallback discoveryCallback : AppConstants.getDiscoveryCallbacks()) {
                    if (!(NetworkStatus.getInstance().isConnected(context)
                            && NetworkStatus.getInstance().isWifi())) {
                        discoveryCallback.onReset();
                    }
                }
            } else if (intent.getAction().equals(AppConstants.ACTION_MEDIA_READY)) {
                String ipaddress = intent.getStringExtra("ipaddress");
                // The whole intent is passed on so the controller can read the consent extras
                // copied into it next to the address.
                PlaybackController.getInstance().startPlayback(context, ipaddress, intent);
            } else if (intent.getAction().equals(AppConstants.ACTION_SYSTEM_LANGUAGE_CHANGE)) {

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Playback is stopped only after both receivers are unregistered, so no broadcast can
        // restart it during teardown.
        PlaybackController.getInstance().stopPlayback();
        AppConstants.releaseStatusTimers();
        AppConstants.releaseDiscovery();
        AppConstants.releaseSockets();
    }
}
