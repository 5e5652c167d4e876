/*
 * Runs a foreground service that turns the screen-capture consent passed in its start intent into
 * a MediaProjection and shares it with the video and audio recorders. onStartCommand first puts
 * the service in the foreground. It then reads the result code, consent data and target address
 * extras, obtains the projection and hands the same instance to RecorderProxy and AudioRecorder.
 * Finally it announces readiness with a local ACTION_MEDIA_READY broadcast that carries the
 * address and the consent extras. onDestroy stops the projection this service holds.
 */
package com.peldazo.eshowmedia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import res.R;

import java.util.Objects;

import app.discovery.PlaybackController;

import app.capture.AudioRecorder;
import app.capture.RecorderProxy;
import app.settings.AppConstants;

/**
 * Capture android screen through MediaProjection
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CaptureScreenService extends Service {

    public Intent projectionData;
    public MediaProjectionManager projectionManager;
    public MediaProjection projection;
    public String ipAddress;
    public int resultCode;

    /**
     * start FOREGROUND Notification
     */
    public final void startForegroundNotification() {
        // On O and above, a foreground notification must name an existing channel, so the channel
        // is created before startForeground posts the notification.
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
                // From Q on, the media projection foreground type is declared so that this service
                // may hold a screen-capture session.
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            }else{
                startForeground(1, notification);
            }
        } else {
            // Below O there are no channels, so a bare notification with only a priority set is
            // posted.
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_HIGH);
            Notification notification = builder.build();
            startForeground(1, notification);
        }
    }

    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if (projection != null) {
            // The recorders were given this same instance, so stopping it ends the capture session
            // for both of them.
            projection.stop();
            projection = null;
        }
        if (projectionManager != null) {
            projectionManager = null;
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This must come before getMediaProjection, because the service has to be in the
        // foreground when the projection is requested.
        startForegroundNotification();

        // -1 is the default when "code" is absent; it equals Activity.RESULT_OK, so a missing code
        // is passed to getMediaProjection as RESULT_OK.
        resultCode = intent.getIntExtra("code", -1);
        projectionData = intent.getParcelableExtra("data");
        ipAddress = intent.getStringExtra("ipaddress");


        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // requireNonNull throws NullPointerException when the "data" extra is missing, before any
        // recorder is set up or any broadcast is sent.
        projection = projectionManager.getMediaProjection(resultCode, Objects.requireNonNull(projectionData));

        RecorderProxy.getInstance().setMediaProjection(projection);
        AudioRecorder.getInstance().setProjection(projection);

        Intent intentBroadcast = new Intent(AppConstants.ACTION_MEDIA_READY);
        intentBroadcast.putExtra("ipaddress", ipAddress);
        // Copies the consent intent's extras into the broadcast, so the receiver gets them next to
        // the address.
        intentBroadcast.putExtras(projectionData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);

        // The consent in the intent cannot outlive the process, so the system does not restart the
        // service (a restart would bring a null intent).
        return START_NOT_STICKY;
    }

}
