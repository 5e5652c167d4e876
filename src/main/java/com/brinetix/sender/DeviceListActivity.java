/*
 * Lists receiver devices found by DiscoveryManager and starts a connection to one of them. The
 * device can be picked from the list, typed in as an IP, read from a scanned QR code or passed in
 * a deep-link URI. Discovery callbacks post their list changes through handler into devices, which
 * DeviceAdapter renders. List, QR and deep-link choices set the static selectedDevice and go
 * through connectDevice, while the IP dialog sends CMD_QUERY itself; PinAndConnectListener then
 * prompts for a PIN or opens EshowActivity. Deep-link fields are parsed in handleIntent and acted
 * on in onResume via pendingConnect.
 */
package com.brinetix.sender;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import common.AppUtil;
import common.ConnectDialogHelper;
import common.DeviceComparator;
import common.QrParser;
import common.ToastUtil;

import com.brinetix.tvmirrorclient.PinCodeInputDialog;
import com.brinetix.tvmirrorclient.TvMirrorClientManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvara.wificonnhelperlib.utils.WifiAdmin;
import com.syvara.wificonnhelperlib.utils.WifiConnector;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import app.discovery.DiscoveryManager;
import connection.EventBus;

import wifi.WifiHelper;

import app.settings.AppConstants;

import callback.ClientCallback;
import callback.DiscoveryCallback;

import app.mirror.DeviceInfo;

import statusbar.StatusBarHelper;

import network.NetworkStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

public class DeviceListActivity extends FragmentActivity implements View.OnClickListener {
    public String tag = DeviceListActivity.class.getSimpleName();
    private static final int REQUEST_CODE_SCAN = 111;
    public FloatingActionButton scanFab;
    public Context context;
    /**
     * Static, so a later instance of the activity still holds the last choice; onCreate,
     * onNewIntent and onConnected hand it to EshowActivity as the "deviceModel" extra.
     */
    public static DeviceInfo selectedDevice;
    public WifiAdmin wifiAdmin;
    public DeviceAdapter adapter;
    /**
     * Created by the DeviceAdapter constructor, not here, so it stays null until initViews builds
     * the adapter; discovery callbacks change it through handler.
     */
    public ArrayList<DeviceInfo> devices;
    /**
     * ssid, ip, deviceName, pinKey and lanIp are filled from a deep link in handleIntent or from a
     * QR code in connectFromQr; each parse overwrites all five.
     */
    public String ssid;
    public String ip;
    public ImageView settingIcon;
    public ImageView scanIcon;
    public ImageView ipEnterIcon;
    public ImageView tvMirrorIcon;
    public AnimationDrawable scanAnimation;
    public ListView deviceList;
    public String pinKey;
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 104;
    public static final int MY_PERMISSIONS_REQUEST_BLUETOOTH_CONNECT = 105;
    public static final int ALERT_WINDOW_PERMISSION_CODE = 102;
    public WifiManager wifiManager;
    public WifiConnector wifiConnector;
    /**
     * Built in onCreate on the main thread, so Runnables posted by discovery callbacks change
     * devices and the adapter on that thread.
     */
    public Handler handler;
    public String deviceName;
    public Button actionButton;
    public EditText ipInput;
    /**
     * Set by handleIntent when a deep link carried connection data; onResume clears it and
     * connects, so one link triggers one attempt.
     */
    public boolean pendingConnect = false;
    public String lanIp;
    /**
     * Created at the end of initViews; the TV mirror button uses it.
     */
    public TvMirrorClientManager mirrorManager;

    /**
     * Every callback except onError routes its work through handler. One instance is registered
     * via AppConstants in onCreate, and a fresh one is passed to each startDiscovery call.
     */
    public class DeviceSearchListener implements DiscoveryCallback {
        @Override
        public void onDeviceFound(final DeviceInfo deviceInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Duplicates are judged by DeviceInfo.equals; a device already listed is
                    // neither added again nor re-sorted.
                    if (devices.contains(deviceInfo)) return;
                    devices.add(deviceInfo);
                    // The list is re-sorted by DeviceComparator after every insert, so row
                    // positions can shift when a new device arrives.
                    DeviceComparator comparator = new DeviceComparator(0);
                    Collections.sort(devices, comparator);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDevicesUpdated(final HashSet<DeviceInfo> deviceSet) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A full update replaces the list with the given set, dropping entries not in
                    // it.
                    devices.clear();
                    devices.addAll(deviceSet);
                    DeviceComparator comparator = new DeviceComparator(0);
                    Collections.sort(devices, comparator);
                    adapter.notifyDataSetChanged();
                    // Receiving a full set also ends the scan animation without waiting for the
                    // 5-second timer set in onClick.
                    stopScanAnimation();
                }
            });
        }

        @Override
        public void onError(final String errorMessage) {
            ToastUtil.show(errorMessage, context);
        }

        @Override
        public void onDevicesLost(HashSet<DeviceInfo> deviceSet) {
            // The copy is taken on the calling thread; an empty set returns without posting
            // anything.
            final ArrayList<DeviceInfo> deviceList = new ArrayList<>(deviceSet);
            if (deviceSet.size() <= 0) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removal also goes by DeviceInfo.equals, so lost entries must compare equal
                    // to the listed ones.
                    devices.removeAll(deviceList);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onReset() {
            // A reset empties the list and stops the animation through the posted refresh.
            refreshDeviceList();
        }
    }

    public static int countOccurrences(String text, String word) {
        int count = 0;
        int startIndex = 0;
        while (startIndex < text.length()) {
            int wordIndex = text.indexOf(word, startIndex);
            if (wordIndex == -1) {
                break;
            }
            count++;
            startIndex = wordIndex + word.length();
        }
        return count;
    }

    /**
     * Reacts to EventBus client events: opens EshowActivity on connection, asks for a PIN, or
     * toasts an error. onConnected and onPinRequired both read the static selectedDevice, so it
     * must be set before a query goes out.
     */
    public class PinAndConnectListener implements ClientCallback {
        @Override
        public void onConnected() {
            Intent intent = new Intent(context, EshowActivity.class);
            intent.putExtra("deviceModel", selectedDevice);
            context.startActivity(intent);
        }

        @Override
        public void onPinRequired() {
            PinCodeInputDialog dialog = new PinCodeInputDialog(context);
            dialog.setTitle(getResources().getString(R.Strings.get_verfication_code));
            // The entered PIN is stored in AppConstants.pinCode before CMD_START is sent to
            // selectedDevice again, so the value is in place when the command goes out.
            dialog.listener = (alertDialog, pin) -> {
                AppConstants.pinCode = pin;
                EventBus.getInstance().sendCommand(selectedDevice, EventBus.CMD_START);
                return true;
            };
            dialog.show();
        }

        @Override
        public void onError(String connectError) {
            ToastUtil.show(connectError, context);
        }
    }

    /**
     * Opens the system overlay-permission page for this package; the return lands in
     * onActivityResult under ALERT_WINDOW_PERMISSION_CODE.
     */
    public final void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, ALERT_WINDOW_PERMISSION_CODE);
    }

    public boolean isValidIp(String ipText) {
        if (ipText.length() >= 7 && ipText.length() <= 15 && !"".equals(ipText)) {
            String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
            Pattern p = Pattern.compile(regex);
            if (p.matcher(ipText).find()) {
                String[] ips = ipText.split("\\.");
                if (ips.length != 4) return false;
                try {
                    for (String ip : ips) {
                        if (Integer.parseInt(ip) < 0 || Integer.parseInt(ip) > 255) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Its constructor assigns a new empty list to the activity's devices field, which getCount,
     * getItem and getView then read.
     */
    public class DeviceAdapter extends BaseAdapter {
        public DeviceAdapter() {
            devices = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list is re-sorted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            DeviceViewHolder holder;
            // Rows are recycled: a new view stores its DeviceViewHolder as its tag, and a reused
            // convertView gets it back, so findViewById runs once per view.
            if (convertView == null) {
                holder = new DeviceViewHolder();
                view = View.inflate(DeviceListActivity.this, R.Layout.device_item,
                        null);
                holder.ipText = (TextView) view.findViewById(R.Id.ip_string_id);
                holder.nameText = (TextView) view.findViewById(R.Id.name_string_id);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (DeviceViewHolder) convertView.getTag();
            }
            holder.ipText.setText(((DeviceInfo) getItem(position)).address);
            holder.nameText.setText(((DeviceInfo) getItem(position)).deviceName);

            // The listener is replaced on each bind because a recycled view may now show a
            // different position. It clears any PIN stored by onPinRequired for an earlier
            // connection and sets selectedDevice before connecting, since the client callbacks
            // read that field.
            view.setOnClickListener(v -> {
                AppConstants.pinCode = null;
                selectedDevice = (DeviceInfo) getItem(position);
                connectDevice(selectedDevice);
            });
            return view;
        }
    }

    public final void connectDevice(DeviceInfo selectedDevice) {
        // Command 6 is only sent once overlay permission is held; otherwise the user is sent to
        // settings, and onActivityResult sends it once the permission is held.
        if (canDrawOverlays(this)) {
            EventBus.getInstance().sendCommand(selectedDevice, EventBus.CMD_QUERY);
        } else {
            // The dialog cannot be cancelled and has only a positive button, so leaving it means
            // going to the settings page.
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceListActivity.this)
                    .setTitle(getResources().getString(R.Strings.open_window_permissions))
                    .setMessage(getResources().getString(R.Strings.permission_content))
                    .setPositiveButton(getResources().getString(R.Strings.open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestOverlayPermission();
                        }
                    })
                    .setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // AlertDialog creates its buttons on show(), so getButton would return null before
            // that call.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this, R.Color.head_color));
        }
    }

    /**
     * Rewinds to frame 0 before stopping, so the icon rests on its first frame; scanAnimation
     * stays null until the scan button is first pressed.
     */
    public void stopScanAnimation() {
        if (null != scanAnimation) {
            scanAnimation.selectDrawable(0);
            scanAnimation.stop();
        }
    }

    public class DeviceViewHolder {
        public TextView ipText;
        public TextView nameText;
    }

    /**
     * Permissions are asked one after another: a granted RECORD_AUDIO leads to a BLUETOOTH_CONNECT
     * request on API 31+, and a granted BLUETOOTH_CONNECT refreshes the sender name. A denied
     * audio request never reaches the Bluetooth step here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MY_PERMISSIONS_REQUEST_RECORD_AUDIO == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, MY_PERMISSIONS_REQUEST_BLUETOOTH_CONNECT);
                    }
                }
            }
        } else if (MY_PERMISSIONS_REQUEST_BLUETOOTH_CONNECT == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Until this grant, getLocalDeviceName returned "sender" on API 31+; now it can
                // read the adapter name.
                AppConstants.setSender(getLocalDeviceName());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A scan result is handled only when resultCode is RESULT_OK; a cancelled scan does
        // nothing.
        super.onActivityResult(requestCode, resultCode, intent);
        //处理二维码扫描结果
        if (requestCode == ALERT_WINDOW_PERMISSION_CODE) {
            // The settings screen always returns RESULT_CANCELED, so the permission itself is read.
            if (canDrawOverlays(this)) {
                // Uses the selectedDevice that was set before connectDevice opened the settings
                // page.
                EventBus.getInstance().sendCommand(selectedDevice, EventBus.CMD_QUERY);
            }
        } else if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            handleScanResult(intent);
        }
    }

    /**
     * Dispatches the four header icons by view id; the scan FAB has its own listener in initViews.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.Id.bn_setting_id) {
            ConnectDialogHelper.getInstance().show(v, this);
        } else if (id == R.Id.bn_scan_id) {
            // Without Wi-Fi the user is only warned; the scan still starts.
            if (!NetworkStatus.getInstance().isWifiConnected(this)) {
                ToastUtil.show(this.getResources().getString(R.Strings.wifistatus_text_title), this);
            }
            // The icon background must be an AnimationDrawable; with one-shot off it loops until
            // stopScanAnimation runs.
            scanAnimation = ((AnimationDrawable) scanIcon.getBackground());
            scanAnimation.setOneShot(false);//设置逐帧动画循环播放
            scanAnimation.start();

            // The list shows only what this search finds, so a box that went away is dropped.
            devices.clear();
            adapter.notifyDataSetChanged();
            DiscoveryManager.getInstance().startDiscovery(new DeviceSearchListener());

            // Stops the animation after 5 s even if no full update arrives; an earlier
            // onDevicesUpdated or reset may already have stopped it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //5000ms之后关闭动画动画
                    stopScanAnimation();
                }
            }, 5000);

        } else if (id == R.Id.iv_ip_enter) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View dialog = layoutInflater.inflate(R.Layout.ip_view, null);
            EditText ipStr = (EditText) dialog.findViewById(R.Id.et_setting_printer_edit_info_ip);
            ipStr.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.Strings.enter_ip_address))
                    .setView(dialog)
                    .setPositiveButton(getResources().getString(R.Strings.ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String text = String.valueOf(ipStr.getText());
                            if (TextUtils.isEmpty(text)) {
                                ToastUtil.show(getResources().getString(R.Strings.ip_match_null), DeviceListActivity.this);
                                return;
                            }
                            // The typed text only has to contain exactly three dots; it becomes
                            // the device address as typed.
                            if (countOccurrences(text, ".") != 3) {
                                ToastUtil.show(getResources().getString(R.Strings.ip_match_rule), DeviceListActivity.this);
                                return;
                            }
                            String receiverName = AppUtil.getAppName(context);
                            // An empty or missing app name falls back to "Eshow_RECV".
                            if (!TextUtils.isEmpty(receiverName)) {
                                // An app name of "Demo", for example, gives "Demo_RECV".
                                receiverName = receiverName.concat("_RECV");
                            } else receiverName = "Eshow_RECV";
                            selectedDevice = new DeviceInfo(text, receiverName);
                            AppConstants.pinCode = null;
                            // This path sends CMD_QUERY itself instead of calling connectDevice.
                            EventBus.getInstance().sendCommand(selectedDevice, EventBus.CMD_QUERY);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.Strings.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    })
                    .create();
            // Outside taps do not dismiss the dialog; the cancel button or back closes it without
            // action.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this, R.Color.head_color));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(this, R.Color.head_color));
        } else if (id == R.Id.iv_tv_mirror) {
            mirrorManager.startDiscovery();
        }
    }

    /**
     * handleMessage is empty because the activity only posts Runnables, which the Handler runs
     * directly without reaching handleMessage.
     */
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: handler must exist before initViews starts discovery, whose callbacks
        // post to it, and initViews builds devices and adapter before any callback uses them.
        super.onCreate(savedInstanceState);
        this.setContentView(R.Layout.activity_device_view);
        StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.Color.head_color), 0);
        context = this;
        handler = new UiHandler();
        EventBus.getInstance().init(this, R.Mipmap.ic_logo, 10000);
        initViews();
        AppConstants.setAppName(AppUtil.getAppName(context));
        // Registers the PIN/connect and discovery callbacks with AppConstants; the discovery one
        // is a second instance besides the one initViews passed to DiscoveryManager.
        AppConstants.addClientCallback(new PinAndConnectListener());
        AppConstants.addDiscoveryCallback(new DeviceSearchListener());
        AppConstants.init(this);
        // On API 29+ without RECORD_AUDIO, only the audio request is made here, and the Bluetooth
        // request follows from onRequestPermissionsResult. Otherwise, on API 31+,
        // BLUETOOTH_CONNECT is asked for directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, MY_PERMISSIONS_REQUEST_BLUETOOTH_CONNECT);
            }
        }
        // Sets the name at once even while a request is pending; on API 31+ without
        // BLUETOOTH_CONNECT it is "sender" until the grant updates it.
        AppConstants.setSender(getLocalDeviceName());
        // handleIntent only sets pendingConnect; the connect itself happens in onResume, which
        // runs after onCreate.
        handleIntent();
        // When EventBus already reports a connection, the activity forwards straight to
        // EshowActivity with the static selectedDevice.
        if (EventBus.getInstance().isConnected()) {
            Intent intent = new Intent(this, EshowActivity.class);
            intent.putExtra("deviceModel", selectedDevice);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConstants.stop();
        AppConstants.release();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because handleIntent reads getIntent(); without it the old intent
        // would be parsed again. onResume follows and consumes any new pendingConnect.
        setIntent(intent);
        handleIntent();
        if(EventBus.getInstance().isConnected()) {
            Intent intent1 = new Intent(this, EshowActivity.class);
            intent1.putExtra("deviceModel", selectedDevice);
            startActivity(intent1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the deep-link flag once; only ip and deviceName from the link are used here,
        // unlike connectFromQr, which also checks ssid and lanIp.
        if (pendingConnect) {
            pendingConnect = false;
            selectedDevice = new DeviceInfo(ip, deviceName);
            connectDevice(selectedDevice);
        }
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            // A URI whose scheme differs from AppConstants.castPrefix, or an intent without data,
            // leaves all fields and pendingConnect untouched.
            if (AppConstants.castPrefix.equals(scheme)) {
                String u = uri.getQueryParameter("u");
                // The payload in the "u" query parameter is decoded with QrParser.decode, the same
                // decoder the scan path uses, before the fields are read.
                String parsed = QrParser.decode(u);
                ip = QrParser.getParam(parsed, "ip");
                lanIp = QrParser.getParam(parsed, "lanip");
                deviceName = QrParser.getParam(parsed, "dev");
                ssid = QrParser.getParam(parsed, "ssid");
                pinKey = QrParser.getParam(parsed, "pkey");

                // Any one of four fields is enough to flag a connect, whereas connectFromQr needs
                // all four.
                if (ip != null || deviceName != null || ssid != null || pinKey != null) {
                    // 标记需要连接
                    pendingConnect = true;
                    AppConstants.pinCode = null;
                }
            }
        }
    }

    /**
     * On API 26+ the app-op mode is read directly and only MODE_ALLOWED counts, so MODE_DEFAULT or
     * MODE_IGNORED report false; below that, Settings.canDrawOverlays answers.
     */
    public boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (null == appOpsMgr) {
                return false;
            }
            int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    public void refreshDeviceList() {
        // Posted through handler like the discovery callbacks, so the list is cleared on the main
        // thread whichever thread calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (devices != null) devices.clear();
                adapter.notifyDataSetChanged();
                stopScanAnimation();
            }
        });
    }

    public final void connectFromQr(String qrText) {
        this.ip = QrParser.getParam(qrText, "ip");
        this.deviceName = QrParser.getParam(qrText, "dev");
        this.ssid = QrParser.getParam(qrText, "ssid");
        this.pinKey = QrParser.getParam(qrText, "pkey");
        this.lanIp = QrParser.getParam(qrText, "lanip");

        // Needs ip, dev, ssid and pkey all present, otherwise nothing happens; with Wi-Fi off it
        // only opens the Wi-Fi settings.
        if (this.ip != null && this.deviceName != null && this.ssid != null && this.pinKey != null) {
            AppConstants.pinCode = null;
            if (wifiManager.isWifiEnabled()) {
                // Already on the QR's network, so the QR's ip is used directly.
                if (WifiHelper.getInstance(getApplicationContext()).isConnectedTo(this.ssid)) {
                    selectedDevice = new DeviceInfo(this.ip, this.deviceName);
                    connectDevice(selectedDevice);
                } else {
                    // Not on that network: first look for a discovered device of the same name,
                    // skipping the lookup when the name is exactly "ESHOW_RECV", then fall back to
                    // lanip if it is a valid address. If neither works, no connection is tried.
                    if (!this.deviceName.equals("ESHOW_RECV")) {
                        selectedDevice = findDeviceByName(this.deviceName);
                        if (selectedDevice != null) {
                            connectDevice(selectedDevice);
                            return;
                        }
                    }
                    if (this.lanIp != null && isValidIp(this.lanIp)) {
                        selectedDevice = new DeviceInfo(this.lanIp, this.deviceName);
                        connectDevice(selectedDevice);
                    }
                }
            } else {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    }

    /**
     * Returns null when no device matches; a match comes back as a new DeviceInfo built from its
     * address and name, not as the list entry itself.
     */
    public final DeviceInfo findDeviceByName(String name) {
        DeviceInfo dev = null;
        for (DeviceInfo d : devices) {
            // When several entries match, the last one wins.
            if (d.deviceName.equals(name)) {
                dev = new DeviceInfo(d.address, d.deviceName);
            }
        }
        return dev;
    }

    public final String getLocalDeviceName() {
        String name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            name = "sender";
        } else {
            // Only reached below API 31 or with BLUETOOTH_CONNECT granted, because reading the
            // adapter name on API 31+ needs that permission; without it the fixed "sender" name is
            // used. A phone without Bluetooth has no adapter, and then no name.
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            name = bluetooth == null ? null : bluetooth.getName();
            if (name == null) return "";
        }
        int limit = 20;
        if (name.length() < 20) {
            limit = name.length();
        }
        // Cuts the name to at most 20 chars, then to at most 20 bytes in the default charset
        // (UTF-8 on Android), trying prefixes from the longest down to 5 chars. Ten 3-byte CJK
        // chars give 10→30 bytes, 9→27, 8→24, 7→21, 6→18, so six chars are returned. A 25-char
        // ASCII name gives its first 20 chars; names of 4 chars or fewer skip the loop and return
        // whole.
        for (int i = limit; i > 4; i--) {
            String truncated = name.substring(0, i);
            if (truncated.getBytes().length <= 20) {
                return truncated;
            }
        }
        return name;
    }

    /**
     * 处理二维码扫描结果
     */
    public final void handleScanResult(Intent data) {
        // A null intent or missing extras is ignored; only result_type 1 is handled, and a payload
        // QrParser.decode cannot read gives a toast instead of a connect.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            int resultType = bundle.getInt("result_type");
            if (resultType == 1) {
                String resultData = bundle.getString("result_data");
                String decoded = QrParser.decode(resultData);
                if (decoded == null) {
                    Toast.makeText(this.context, getResources().getString(R.Strings.connect_net), Toast.LENGTH_LONG).show();
                } else {
                    connectFromQr(decoded);
                }
            }
        }
    }

    public final void initViews() {
        // Must run before discovery callbacks fire, since it creates adapter and with it devices;
        // wifiManager is also set here, and connectFromQr needs it.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        settingIcon = (ImageView) findViewById(R.Id.bn_setting_id);
        settingIcon.setOnClickListener(this);
        scanIcon = (ImageView) findViewById(R.Id.bn_scan_id);
        scanIcon.setOnClickListener(this);
        ipEnterIcon = (ImageView) findViewById(R.Id.iv_ip_enter);
        ipEnterIcon.setOnClickListener(this);
        tvMirrorIcon = (ImageView) findViewById(R.Id.iv_tv_mirror);
        tvMirrorIcon.setOnClickListener(this);
        tvMirrorIcon.setVisibility(View.VISIBLE);
        deviceList = (ListView) findViewById(R.Id.main_display_list);
        adapter = new DeviceAdapter();
        deviceList.setAdapter(adapter);

        scanFab = (FloatingActionButton) findViewById(R.Id.fab_scanner);
        // The FAB opens the QR capture screen for REQUEST_CODE_SCAN; its result comes back through
        // onActivityResult to handleScanResult.
        scanFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });

        //检查Wifi是否打开
        if (!wifiManager.isWifiEnabled()) {
            // With Wi-Fi off, a non-cancelable dialog offers only the Wi-Fi settings page;
            // discovery below still starts either way.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.Strings.open_window_wifi_configure))
                    .setMessage(getResources().getString(R.Strings.wifi_configure_content))
                    .setPositiveButton(getResources().getString(R.Strings.open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.Color.head_color));
        }

        DiscoveryManager.getInstance().startDiscovery(new DeviceSearchListener());

        // 初始化TV Mirror客户端
        mirrorManager = new TvMirrorClientManager(this);
    }
}
