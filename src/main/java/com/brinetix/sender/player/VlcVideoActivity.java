/*
 * Plays one video item through a VideoPlayView in immersive full screen, taking the VideoItem
 * passed by FragmentVideo. onCreate hides the system bars, builds the player and registers a
 * receiver for system-dialog-close broadcasts. onStart starts playback, and onStop releases the
 * player without finishing. The receiver lives until onDestroy, and a home-key broadcast finishes
 * both this activity and MediaLibraryActivity.
 */
package com.brinetix.sender.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brinetix.sender.component.AppResources;
import com.lorvilia.view.VideoPlayView;

import mediamodel.VideoItem;

import app.settings.AppConstants;

public class VlcVideoActivity extends Activity {
    public VideoPlayView videoPlayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With IMMERSIVE_STICKY, a swipe shows the bars briefly and they hide again on their own.
        // The layout flags place content under where the bars would be.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(AppResources.Layout.activity_vlc_video);
        // The extra is cast directly, so the launcher must store a VideoItem under "videoModel".
        VideoItem videoItem = (VideoItem) getIntent().getSerializableExtra("videoModel");
        videoPlayView = (VideoPlayView) findViewById(AppResources.Id.video_play_view);
        videoPlayView.initPlayer(videoItem);
        // 监听 home 键按下广播
        homeKeyReceiver = new VideoHomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
        AppConstants.registerActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the single registration made in onCreate.
        unregisterReceiver(homeKeyReceiver);
        AppConstants.finishActivitiesOf(VlcVideoActivity.class);
    }

    /**
     * 监听物理按钮 调节音量
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed after their key code is passed to the player, so the
        // system's own volume handling does not run for them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                videoPlayView.adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                videoPlayView.adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        videoPlayView.startPlayback();
    }

    /**
     * The player is released, but the activity is not finished. A later onStart calls
     * startPlayback again; the receiver stays registered until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoPlayView.releasePlayer();
    }

    /**
     * 监听 home 键的广播
     */
    public VideoHomeKeyReceiver homeKeyReceiver;
    /**
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS only when its reason is "homekey", as the audio
     * receiver does.
     */
    public class VideoHomeKeyReceiver extends BroadcastReceiver {
        public static final String KEY_REASON = "reason";
        public static final String REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A broadcast with no reason, or with any other reason, leaves the video playing.
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    && TextUtils.equals(intent.getStringExtra(KEY_REASON), REASON_HOME_KEY)) {
                finish();
                // MediaLibraryActivity is closed as well, so pressing Home does not leave the list
                // behind.
                AppConstants.finishActivitiesOf(MediaLibraryActivity.class);
            }
        }
    }
}
