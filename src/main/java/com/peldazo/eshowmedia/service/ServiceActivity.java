/*
 * Asks the user for screen-capture consent for the device given in the "deviceModel" extra, then
 * forwards the result. On Q and above it uses the activity result API, and onProjectionResult
 * starts CaptureScreenService. Below Q it uses startActivityForResult: onActivityResult starts
 * CaptureScreenService on O and above, and below O it sends ACTION_MEDIA_READY directly with the
 * address and consent extras. Without a deviceModel extra, no request is made.
 */
package com.peldazo.eshowmedia.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings.AppConstants;

import app.mirror.DeviceInfo;

public class ServiceActivity extends FragmentActivity {

    public String TAG = "ServiceActivity";
    public DeviceInfo deviceModel;
    public Context context;

    /**
     * Acts only on RESULT_OK, so the "code" extra it passes is always RESULT_OK; any other result
     * starts nothing.
     */
    public final void onProjectionResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent service = new Intent(ServiceActivity.this, CaptureScreenService.class);
            service.putExtra("code", result.getResultCode());
            service.putExtra("data", result.getData());
            service.putExtra("ipaddress", deviceModel.address);
            startForegroundService(service);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. finish runs in every case, so the
        // activity closes after any result.
        if (AppConstants.screenCaptureRequestCode == requestCode && resultCode == Activity.RESULT_OK ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent service = new Intent(this, CaptureScreenService.class);
                service.putExtra("code", resultCode);
                service.putExtra("data", data);
                service.putExtra("ipaddress", deviceModel.address);
                // 启动前台服务
                startForegroundService(service);
            } else {
                // Below O no capture service is started. MediaService receives this local
                // broadcast and starts playback from the consent extras copied into it.
                Intent intent = new Intent(AppConstants.ACTION_MEDIA_READY);
                intent.putExtra("ipaddress", deviceModel.address);
                intent.putExtras(data);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // deviceModel is set only here, and both result handlers read its address. They run only
        // after a request launched inside this block.
        if (getIntent() != null && getIntent().getSerializableExtra("deviceModel") != null) {
            deviceModel = (DeviceInfo) getIntent().getSerializableExtra("deviceModel");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // Registration happens during onCreate because the activity result API requires
                // launchers to be registered before the activity starts.
                ActivityResultLauncher<Intent> mediaDataLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
                    onProjectionResult(result);
                });
                mediaDataLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
            } else {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mediaProjectionManager != null) {
                    Intent intent = mediaProjectionManager.createScreenCaptureIntent();
                    // The request code lets onActivityResult recognise this result among any
                    // others delivered to the activity.
                    startActivityForResult(intent, AppConstants.screenCaptureRequestCode);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
