/*
 * Plays one audio item full screen through a MusicPlayView, using the item and list position
 * passed by FragmentAduio. onCreate sets the window flags, builds the player from the intent
 * extras and registers a receiver for system-dialog-close broadcasts. onStart begins playback.
 * onStop releases the player, unregisters the receiver and finishes, so leaving the screen always
 * ends this activity. A home-key broadcast also finishes it and asks AppConstants to finish
 * MediaLibraryActivity.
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
import android.view.Window;
import android.view.WindowManager;

import com.brinetix.sender.component.AppResources;
import com.lorvilia.view.MusicPlayView;

import app.settings.AppConstants;

import mediamodel.AudioItem;

public class VlcAudioActivity extends Activity {
    public MusicPlayView musicPlayView;

    /**
     * 进入全屏状态
     */
    public final void enterFullscreen() {
        Window window = getWindow();
        // Content is laid out under the status bar: translucency is cleared and the window draws
        // the bar background, while LAYOUT_STABLE keeps insets fixed as the bars change.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterFullscreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(AppResources.Layout.activity_vlc_audio);
        // Position defaults to 0 when the extra is absent. The item is cast straight from the
        // serialized extra, so the caller must put an AudioItem under "musicModel".
        int position = getIntent().getIntExtra("position", 0);
        AudioItem audioItem = (AudioItem) getIntent().getSerializableExtra("musicModel");
        musicPlayView = (MusicPlayView) findViewById(AppResources.Id.music_play_view);
        musicPlayView.initPlayer(audioItem, position);
        // 监听 home 键按下广播
        homeKeyReceiver = new AudioHomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
        AppConstants.registerActivity(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConstants.finishActivitiesOf(VlcAudioActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys are passed to the player's adjustVolume and return true, so the system
            // does not handle them; every other key falls through to the default handling.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                musicPlayView.adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                musicPlayView.adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
                return true;
            }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback starts here, after onCreate has initialised the player with the item and
        // position.
        musicPlayView.startPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Because the activity finishes here, coming back means a new launch from the list rather
        // than a restart of this instance.
        musicPlayView.release();
        unregisterReceiver(homeKeyReceiver);
        finish();
    }

    /**
     * 监听 home 键的广播
     */
    public AudioHomeKeyReceiver homeKeyReceiver;
    /**
     * Only a "reason" of "homekey" is acted on; TextUtils.equals treats a missing reason as
     * unequal, so such broadcasts are ignored.
     */
    public class AudioHomeKeyReceiver extends BroadcastReceiver {
        public static final String KEY_REASON = "reason";
        public static final String REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(KEY_REASON);
                if (TextUtils.equals(reason, REASON_HOME_KEY)) {
                    finish();
                    // Finishing MediaLibraryActivity too closes the media list behind this player,
                    // so Home exits the whole player flow.
                    AppConstants.finishActivitiesOf(MediaLibraryActivity.class);
                }
            }
        }
    }
}
