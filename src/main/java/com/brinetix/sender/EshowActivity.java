/*
 * Shows the control screen for one connected receiver device: a grid of action buttons, plus the
 * device address and name taken from the launching Intent's "deviceModel" extra. onCreate builds
 * the grid, registers the screen with AppConstants as an activity and status listener, and asks
 * the device whether it supports TV mirroring. A supported reply appends a fifth mirror button.
 * onItemClick maps grid positions to actions, shifting them on Android 10 and above, where the
 * media button is left out. The SessionManager is only created once the main message queue first
 * goes idle, so every user of `session` checks it for null.
 */
package com.brinetix.sender;

import res.R;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import common.ConnectDialogHelper;
import common.ToastUtil;

import com.brinetix.sender.player.MediaLibraryActivity;
import com.brinetix.tvmirrorclient.TvMirrorClientManager;

import app.discovery.PlaybackController;

import app.settings.AppConstants;
import app.settings.SettingsStore;

import common.DiscoveryListener;

import callback.StatusListener;

import app.mirror.DeviceInfo;

import session.SessionManager;

import statusbar.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description :连接设备界面
 */
public class EshowActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, StatusListener {

    public String tag = EshowActivity.class.getSimpleName();

    public GridView gridView;
    /**
     * item的图标+文本
     */
    public SimpleAdapter adapter;
    /**
     * Backing list for `adapter`, shared with TvMirrorListener, which appends the mirror entry;
     * any change needs adapter.notifyDataSetChanged() before the grid shows it.
     */
    public List<Map<String, Object>> items;

    /**
     * 设置
     */
    public ImageView settingButton;
    /**
     * 刷新
     */
    public ImageView scanButton;
    /**
     * IP输入
     */
    public ImageView ipEnterButton;

    /**
     * 最近使用设备IP和名称
     */
    public TextView recentIpView, recentView;
    public LinearLayout deviceInfoLayout;

    public SessionManager session;
    public TvMirrorClientManager mirrorClient;
    /**
     * Written by onQueryResult and read when the mirror button is tapped; it stays false until a
     * query result arrives.
     */
    public boolean pinRequired = false;

    public Handler handler = new Handler();
    public Context context;

    /**
     * Filled only in onResume; initViews and onItemClick read their own copies from the Intent
     * instead.
     */
    public DeviceInfo deviceModel;

    private void initViews() {
        gridView = (GridView) findViewById(R.id.btn_gridview);

        deviceInfoLayout = (LinearLayout) findViewById(R.id.ll_device_info);
        recentView = (TextView) findViewById(R.id.tv_recent);
        recentIpView = (TextView) findViewById(R.id.tv_recentip);
        //设置
        settingButton = (ImageView) findViewById(R.id.bn_setting_id);
        settingButton.setOnClickListener(this);
        ipEnterButton = (ImageView) findViewById(R.id.iv_ip_enter);
        ipEnterButton.setVisibility(View.GONE);
        //刷新
        scanButton = (ImageView) findViewById(R.id.bn_scan_id);
        scanButton.setVisibility(View.GONE);

        // Keys and view ids pair up by index: "img" fills btn_img and "text" fills btn_text;
        // TvMirrorListener uses the same literal keys.
        String[] from = {"img", "text"};
        int[] to = {R.id.btn_img, R.id.btn_text};
        items = new ArrayList<>();
        //初始化图片和文本
        int[] btnImg = {R.drawable.btn_media_selector, R.drawable.btn_app_hide_selector, R.drawable.btn_stop_show_selector, R.drawable.btn_full_view_selector};
        String[] btnText = {getResources().getString(R.string.btn_media_text_title),
                getResources().getString(R.string.btn_app_hide_text_title),
                getResources().getString(R.string.btn_exit_text_title),
                getResources().getString(R.string.btn_singleview_text_title)
        };

        // From Android 10 (Q) the media entry is dropped, leaving three buttons; onItemClick adds
        // one to the tapped position so each action keeps the index it has in the full layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            btnImg = new int[]{R.drawable.btn_app_hide_selector, R.drawable.btn_stop_show_selector, R.drawable.btn_full_view_selector};
            btnText = new String[]{
                    getResources().getString(R.string.btn_app_hide_text_title),
                    getResources().getString(R.string.btn_exit_text_title),
                    getResources().getString(R.string.btn_singleview_text_title)
            };
        }

        // btnImg and btnText must have the same length, since btnText is indexed with the bound
        // taken from btnImg.
        for (int i = 0; i < btnImg.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put(from[0], btnImg[i]);
            item.put(from[1], btnText[i]);
            items.add(item);
        }
        adapter = new SimpleAdapter(this, items, R.layout.btn_gridview_item, from, to);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The extra must be present, because its address is used at once for the mirror query.
        DeviceInfo deviceModel = (DeviceInfo) getIntent().getSerializableExtra("deviceModel");
        mirrorClient = new TvMirrorClientManager(this);
        // The listener is attached before the query is sent, so the reply reaches onQueryResult,
        // which may add the mirror button.
        mirrorClient.discoveryListener = new TvMirrorListener();
        mirrorClient.queryServer(deviceModel.address);
    }

    /**
     * A toast appears only for a non-empty message, but the progress indicator is hidden either
     * way.
     */
    @Override
    public void onConnected(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtil.show(errorMessage, EshowActivity.this);
        }
        AppConstants.hideProgress();
    }

    @Override
    public void onDisconnected() {
        AppConstants.hideProgress();
    }

    /**
     * Any running playback is stopped before the progress indicator is hidden, so a failed
     * connection leaves nothing streaming.
     */
    @Override
    public void onConnectionError(String errorMessage) {
        ToastUtil.show(errorMessage, EshowActivity.this);
        if (PlaybackController.getInstance().isRunning()) {
            PlaybackController.getInstance().stopPlayback();
        }
        AppConstants.hideProgress();
    }

    @Override
    public void onStopped() {
        AppConstants.hideProgress();
    }

    /**
     * Only the settings button registers this listener, so any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bn_setting_id) {
            ConnectDialogHelper.getInstance().show(v, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Device info is laid out side by side in landscape and stacked in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            deviceInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            deviceInfoLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views by id; `context` must be
        // assigned before the idle handler, which uses it.
        setContentView(R.layout.activity_show_view);
        context = this;
        StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.head_color), 0);
        initViews();

        AppConstants.addStatusListener(this);
        AppConstants.registerActivity(this);
        //空闲时初始化会话
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Runs the first time the main queue has no pending messages, so the session is
                // not built during the first layout.
                session = new SessionManager();
                session.init(context);
                session.start();
                // Returning false removes the idle handler, so the session is created only once.
                return false;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is nulled after release, so a later null check skips a second release.
        if (session != null) {
            session.release();
            session = null;
        }
        AppConstants.finishActivitiesOf(EshowActivity.class);
        // This removes every registered status listener, not just this activity.
        AppConstants.clearStatusListeners();
    }

    /**
     * GridView的事件监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Full-layout indices are: 0 media, 1 hide app, 2 exit, 3 single view, 4 TV mirror. For
        // example, on Android 10 the mirror button sits at grid index 3 and becomes 4 here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            position += 1;
        }
        if (position == 0) {
            // If either storage permission is missing, both are requested under code 101, which
            // onRequestPermissionsResult handles in its second branch.
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            } else {
                SettingsStore.getInstance().setPermission(true);
                startActivityForResult(new Intent(EshowActivity.this, MediaLibraryActivity.class), 100);
            }
        } else if (position == 1) {

            // Hiding only moves the task to the background while playback is running; otherwise
            // the tap does nothing.
            if (PlaybackController.getInstance().isRunning()) {
                moveTaskToBack(true);
            }
        } else if (position == 2) {

            // The session is released and nulled before playback stops and the screen closes, so
            // onDestroy finds nothing left to release.
            if (session != null) {
                session.release();
                session = null;
            }
            PlaybackController.getInstance().stopPlayback();
            finish();
        } else if (position == 3) {
            PlaybackController.getInstance().notifyState(24);
        } else if (position == 4) {
            DeviceInfo deviceModel = (DeviceInfo) getIntent().getSerializableExtra("deviceModel");
            // pinRequired holds the last flag from onQueryResult: when the TV side asks for a PIN,
            // the stored session id is sent as the PIN, otherwise a plain connection is made.
            if (pinRequired) {
                mirrorClient.startMirrorSession(deviceModel.address, AppConstants.mirrorSessionId);
            } else {
                mirrorClient.connect(deviceModel.address);
            }

            // After the mirror request goes out, this screen tears down the same way as the exit
            // button.
            if (session != null) {
                session.release();
                session = null;
            }
            PlaybackController.getInstance().stopPlayback();
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当按下后退键时
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the task to the background instead of the default handling, which
            // would finish the activity, so the mirror can keep running.
            moveTaskToBack(true);
            return true;
        }

        // Keys other than Back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Being an inner class lets it update `pinRequired` and `items` on the activity directly.
     */
    public class TvMirrorListener implements DiscoveryListener {

        public TvMirrorListener() {
        }

        @Override
        public void onQueryResult(String ip, boolean supported, String name, boolean requirePin) {
            // Recorded even when mirroring is unsupported, so the last reply always wins.
            pinRequired = requirePin;
            if (supported) {
                //add button
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list change and the notify run on the UI thread, where the GridView
                        // reads the adapter. The new entry goes last, so it becomes position 4
                        // after the Android 10 shift.
                        Map<String, Object> item = new HashMap<>();
                        item.put("img", R.drawable.btn_tv_mirror_selector);
                        item.put("text", getResources().getString(R.string.btn_tvmirror_text_title));
                        items.add(item);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 opens PreviewActivity only when the first three results are all granted; each
        // flag is 0 for granted and 1 otherwise, so only an all-granted set sums to 0.
        if (requestCode == 100) {
            if (grantResults.length >= 1) {
                int a = grantResults[0] == PackageManager.PERMISSION_GRANTED ? 0 : 1;
                int r = grantResults[1] == PackageManager.PERMISSION_GRANTED ? 0 : 1;
                int b = grantResults[2] == PackageManager.PERMISSION_GRANTED ? 0 : 1;

                if (a + b + r == 0) {
                    startActivityForResult(new Intent(EshowActivity.this, PreviewActivity.class), 100);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.open_permission), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 101) {
            // Results come in request order: write, then read. For example, write granted and read
            // denied gives 0 + 1 = 1, which stores false and shows the permission toast.
            if (grantResults.length >= 1) {
                int a = grantResults[0] == PackageManager.PERMISSION_GRANTED ? 0 : 1;
                int b = grantResults[1] == PackageManager.PERMISSION_GRANTED ? 0 : 1;

                if (a + b == 0) {
                    SettingsStore.getInstance().setPermission(true);
                    startActivityForResult(new Intent(EshowActivity.this, MediaLibraryActivity.class), 100);
                } else {
                    SettingsStore.getInstance().setPermission(false);
                    Toast.makeText(this, getResources().getString(R.string.open_permission), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recent-device labels are refreshed from the Intent on every resume and left
        // unchanged when the extra is absent.
        if (getIntent().getSerializableExtra("deviceModel") != null) {
            deviceModel = (DeviceInfo) getIntent().getSerializableExtra("deviceModel");
            recentIpView.setText(deviceModel.address);
            recentView.setText(deviceModel.deviceName);
        }
    }
}
