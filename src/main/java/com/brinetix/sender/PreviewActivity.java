/*
 * Runs a full-screen camera screen built on a JCameraView. onCreate sets the video save path under
 * the public Movies directory in a "JCamera" folder, along with the view's feature and quality
 * values. It also wires the capture, record and error callbacks. Both capture callbacks hand only
 * the file path to the view's D method. A receiver for system-dialog-close broadcasts closes the
 * screen when the reason is the Home key. It is registered in onCreate and unregistered in
 * onDestroy. Pause and resume are forwarded to the camera view.
 */
package com.brinetix.sender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import camera.CameraErrorListener;
import camera.CaptureListener;

import com.cameralibrary.JCameraView;

import app.settings.AppConstants;

import res.R;

import java.io.File;

public class PreviewActivity extends FragmentActivity {
    public JCameraView cameraView;
    /**
     * Kept as a field so the same instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    public HomeKeyReceiver homeKeyReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        AppConstants.registerActivity(this);
        //获取视图
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        cameraView.setSaveVideoPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath() + File.separator + "JCamera");
        //设置可用功能
        cameraView.setFeatures(259);
        //设置视频质量
        cameraView.setMediaQuality(1600000);
        homeKeyReceiver = new HomeKeyReceiver();
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when system dialogs are dismissed, for
        // example on a Home press, with the cause in a "reason" extra.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);

        // Photo and video results are handled the same way: only the path is passed on, and the
        // bitmap or first frame is not used.
        cameraView.setJCameraLisenter(new CaptureListener() {
            @Override
            public void onCaptureSuccess(Bitmap bitmap, String url) {
                cameraView.D(url);
            }

            @Override
            public void onRecordSuccess(String url, Bitmap firstFrame) {
                cameraView.D(url);
            }
        });
        cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onAudioPermissionError() {
                // The toast is the only reaction; the camera screen stays open.
                Toast.makeText(PreviewActivity.this, getResources().getString(R.string.set_audio_permission), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class HomeKeyReceiver extends BroadcastReceiver {
        /**
         * Extra key and expected value that onReceive compares against the broadcast.
         */
        public String SYSTEM_REASON = "reason";
        public String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                //表示按了home键,程序到了后台
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only the "homekey" reason finishes the activity; any other reason, or a missing
                // one, leaves it open.
                if(TextUtils.equals(SYSTEM_HOME_KEY, reason)){
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate; skipping it would leak the receiver past
        // this activity.
        unregisterReceiver(homeKeyReceiver);
        AppConstants.finishActivitiesOf(PreviewActivity.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume keeps the camera view in step with the activity's lifecycle.
        cameraView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The flags are applied in onStart, so the bars are hidden again every time the screen
        // becomes visible. With immersive sticky, a swipe shows the bars only briefly.
        View decorView = getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
    }
}
