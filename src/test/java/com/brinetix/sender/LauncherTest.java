/*
 * End-to-end tests of the sender's launcher screen, DeviceListActivity, against Receiver instances
 * that stand in for boxes on the network. Each test starts on a faked Wi-Fi named "Home" with
 * singletons reset and one receiver "Box" running. It then drives the UI by clicking views and
 * answering dialogs and started intents. A test passes once the launcher opens EshowActivity for
 * BOX, or reaches the expected toast, dialog, settings screen or stored setting. The helpers wait
 * with MediaFixtures.await for discovery to finish, for intents to be started and for the session
 * to open.
 */
package com.brinetix.sender;

import static medialoader.MediaFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinetix.sender.component.AppResources;
import com.brinetix.sender.component.settingActivity;
import com.brinetix.tvmirrorclient.TvMirrorResourceIds.ViewResourceIds;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import app.discovery.DiscoveryManager;
import app.mirror.DeviceInfo;
import app.settings.AppConstants;
import app.settings.SettingsStore;
import connection.EventBus;
import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Address and name of the receiver started in setUp; awaitSession compares the session's
     * device with this value.
     */
    static final DeviceInfo BOX = new DeviceInfo("10.233.0.2", "Box");
    /**
     * other is started only by the test that needs two boxes, so tearDown stops it only when it is
     * set.
     */
    Receiver box, other;
    Context app = RuntimeEnvironment.getApplication();

    /** The phone is on the Wi-Fi "Home", with an address on the private test network. */
    public static void onWifi(Context app) throws Exception {
        // Reports an active, connected Wi-Fi network, so the launcher sees Wi-Fi rather than no
        // network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setInetAddress(InetAddress.getByName("10.233.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /**
     * Clears the EventBus, DiscoveryManager and WifiHelper singletons so that nothing carries over
     * from a previous test, then starts Box.
     */
    @Before
    public void setUp() throws Exception {
        onWifi(app);
        EventBus.instance = null;
        DiscoveryManager.instance = null;
        wifi.WifiHelper.instance = null;
        box = new Receiver(BOX.address, BOX.deviceName, null).start();
    }

    @After
    public void tearDown() {
        // Discovery is released before the receivers stop, and AppConstants is released last.
        AppConstants.releaseDiscovery();
        box.stop();
        if (other != null) other.stop();
        AppConstants.release();
    }

    /** Waits until the activity has started an intent that matches. */
    static Intent awaitStarted(Activity from, java.util.function.Predicate<Intent> matches) throws InterruptedException {
        // One-element array, so the lambda can hand the found intent out.
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains the started intents and keeps the first one that matches; intents that do not
            // match are consumed and discarded.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (matches.test(next)) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the session screen to be opened for the box. */
    static void awaitSession(Activity launcher) throws InterruptedException {
        // The session screen is recognised by its component class, EshowActivity.
        Intent session = awaitStarted(launcher, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(EshowActivity.class.getName()));
        // DeviceInfo equality means the session must carry the box's address and name.
        assertEquals(BOX, session.getSerializableExtra("deviceModel"));
    }

    DeviceListActivity launch(Intent intent) {
        // setup drives the activity through create, start and resume, so its views and discovery
        // are live on return.
        return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
    }

    static String payload(String query) {
        // NO_WRAP keeps the Base64 text on one line, as the QR code and the deep-link parameter
        // need it.
        return Base64.encodeToString(query.getBytes(), Base64.NO_WRAP);
    }

    /** Whether the launcher lists both boxes, each once, once the search has ended. */
    static boolean listsBoth(DeviceListActivity launcher) {
        // The search must have ended, and each name is counted so that a box listed twice fails
        // the check.
        return DiscoveryManager.getInstance().jmDNS == null
                && launcher.devices.stream().filter(d -> d.deviceName.equals("Box")).count() == 1
                && launcher.devices.stream().filter(d -> d.deviceName.equals("Box 2")).count() == 1;
    }

    @Test
    public void findsTheBoxAndConnectsWithAndWithoutPin() throws Exception {
        // A second box, so the list has two entries to tell apart.
        other = new Receiver("10.233.0.1", "Box 2", null).start();
        DeviceListActivity launcher = launch(null);
        await(() -> listsBoth(launcher));
        TextView name = launcher.adapter.getView(0, null, null).findViewById(R.Id.name_string_id);
        assertEquals("Box", name.getText().toString());
        // Box has no pin yet, so tapping its row opens the session directly.
        launcher.adapter.getView(0, null, null).performClick();
        awaitSession(launcher);

        // With a pin set, the next tap must show the pin dialog first.
        box.pin = "1234";
        launcher.adapter.getView(0, null, null).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A wrong pin ends in the pin-error toast, and the session does not open.
        enterPin(ShadowDialog.getLatestDialog(), "9999");
        await(() -> app.getString(res.R.string.tv_mirror_pincode_err).equals(ShadowToast.getTextOfLatestToast()));
        // The dialog is opened again for the retry.
        launcher.adapter.getView(0, null, null).performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        // The right pin opens the session.
        enterPin(ShadowDialog.getLatestDialog(), "1234");
        awaitSession(launcher);

        // a rescan lists what answers it: both boxes again, then only Box once Box 2 is switched off
        rescan(launcher);
        assertTrue(launcher.devices.toString(), listsBoth(launcher));
        other.stop();
        // Box 2 no longer answers, so the fresh search lists only Box.
        rescan(launcher);
        assertEquals("[Box]", launcher.devices.stream().map(d -> d.deviceName).collect(Collectors.toList()).toString());
    }

    /** Taps the scan button once the last search has ended, and waits for the new search to end. */
    static void rescan(DeviceListActivity launcher) throws InterruptedException {
        // Waits for any earlier search to end, then for the new one to start and end, so a single
        // wait on null could not be satisfied by the old search.
        await(() -> DiscoveryManager.getInstance().jmDNS == null);
        launcher.findViewById(R.Id.bn_scan_id).performClick();
        await(() -> DiscoveryManager.getInstance().jmDNS != null);
        await(() -> DiscoveryManager.getInstance().jmDNS == null);
        // Runs the main-looper work that applies the new list to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void enterPin(Dialog dialog, String pin) {
        // The digit buttons are taken to have consecutive ids from pin_code_0: digit '3' gives
        // pin_code_0 + 3.
        for (char c : pin.toCharArray()) dialog.findViewById(ViewResourceIds.pin_code_0 + c - '0').performClick();
        dialog.findViewById(ViewResourceIds.pin_code_ok).performClick();
    }

    @Test
    public void withoutBluetoothAndWithTheOverlayRightGrantedInSettingsTheRowConnects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // a phone without Bluetooth
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // The overlay right is refused at first, so connecting must go through the overlay
        // settings screen.
        ops.setMode("android:system_alert_window", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        DeviceListActivity launcher = launch(null);
        await(() -> launcher.devices.contains(BOX));
        launcher.adapter.getView(launcher.devices.indexOf(BOX), null, null).performClick();
        // Confirms the dialog that the row click raises, which leads to the permission requests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings; // the overlay settings screen, after the permission requests
        // Skips the intents started for results before it, until the overlay settings request
        // comes up.
        do settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.getAction()));
        // The right is granted while the settings screen is "open", before its result comes back.
        ops.setMode("android:system_alert_window", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The test expects the session to open even though the result code is RESULT_CANCELED, so
        // the outcome depends on the mode set above.
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_CANCELED, null); // what that screen returns
        awaitSession(launcher);
    }

    @Test
    public void ipDialogRefusesBadTextAndConnectsAGoodAddress() throws Exception {
        DeviceListActivity launcher = launch(null);
        // Each pair is the typed text and the name of the string resource expected as a toast, or
        // null when the address must be accepted: an empty field, then an address with only three
        // parts.
        String[][] inputs = {{"", "ip_match_null"}, {"10.233.2", "ip_match_rule"}, {"10.233.0.2", null}};
        for (String[] input : inputs) {
            launcher.findViewById(R.Id.iv_ip_enter).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.Id.et_setting_printer_edit_info_ip)).setText(input[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (input[1] != null) {
                // The toast text is found through the resource name, so the pairs need no numeric
                // ids.
                int id = app.getResources().getIdentifier(input[1], "string", app.getPackageName());
                assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals("10.233.0.2", DeviceListActivity.selectedDevice.address);
        // The accepted address ends in a live EventBus connection to Box.
        await(() -> EventBus.getInstance().isConnected());
    }

    @Test
    public void qrImageAndDeepLinkConnect() throws Exception {
        File image = File.createTempFile("qrcode", ".png");
        // The QR code carries the Base64 form of the query, the same payload format the deep link
        // uses.
        BitMatrix matrix = new QRCodeWriter().encode(payload("ip=10.233.0.2&dev=Box&ssid=Home&pkey=1"), BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Dark modules become black pixels (0) and light ones white (0xffffff).
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) picture.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        ImageIO.write(picture, "png", image);
        // The qr.image property names the image file while the scan runs and is cleared once the
        // session opens.
        System.setProperty("qr.image", image.getPath());

        DeviceListActivity launcher = launch(null);
        launcher.findViewById(R.Id.fab_scanner).performClick();
        Intent scan = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // The scanner is built from the very intent the launcher started, and its result intent is
        // handed back as the launcher's activity result.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(launcher).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        awaitSession(launcher);
        System.clearProperty("qr.image");

        // The deep link carries the same Base64 query in its u parameter; launching with it opens
        // the session without any tap.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eshwcast://connect?u=" + payload("ip=10.233.0.2&dev=Box")));
        DeviceListActivity linked = launch(link);
        awaitSession(linked);
    }

    @Test
    public void connectFromQrPicksTheAddressByNetwork() throws Exception {
        DeviceListActivity launcher = launch(null);
        // Cleared, so an unchanged null below shows that nothing was selected.
        DeviceListActivity.selectedDevice = null;
        launcher.connectFromQr("ip=10.233.0.9&dev=Box&ssid=Home");
        assertNull(DeviceListActivity.selectedDevice); // a field missing: nothing happens

        // The SSID differs from "Home", and a device named "Found" is already listed, so its
        // listed address wins over both ip and lanip.
        launcher.devices.add(new DeviceInfo("10.233.0.7", "Found"));
        launcher.connectFromQr("ip=10.233.0.9&dev=Found&ssid=Elsewhere&pkey=1&lanip=10.233.0.8");
        assertEquals(new DeviceInfo("10.233.0.7", "Found"), DeviceListActivity.selectedDevice);
        // The name is not in the list and the network differs, so lanip is used.
        launcher.connectFromQr("ip=10.233.0.9&dev=ESHOW_RECV&ssid=Elsewhere&pkey=1&lanip=10.233.0.8");
        assertEquals(new DeviceInfo("10.233.0.8", "ESHOW_RECV"), DeviceListActivity.selectedDevice);
        // The SSID matches the current Wi-Fi "Home", so ip is used as given.
        launcher.connectFromQr("ip=10.233.0.9&dev=Box&ssid=Home&pkey=1");
        assertEquals(new DeviceInfo("10.233.0.9", "Box"), DeviceListActivity.selectedDevice);

        // With Wi-Fi off, the same code sends the user to the Wi-Fi settings instead of
        // connecting.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        launcher.connectFromQr("ip=10.233.0.9&dev=Box&ssid=Home&pkey=1");
        awaitStarted(launcher, i -> Settings.ACTION_WIFI_SETTINGS.equals(i.getAction()));

        // A fresh launch with Wi-Fi still off raises the Wi-Fi configuration dialog.
        launch(null);
        assertEquals(app.getString(R.Strings.open_window_wifi_configure),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aboutShowsTheVersionAndFiveTapsOpenSettingsThatPersist() throws Exception {
        DeviceListActivity launcher = launch(null);
        launcher.findViewById(R.Id.bn_setting_id).performClick();
        // The about entry sits in the popup window that the settings button opens.
        common.ConnectDialogHelper.getInstance().popupWindow.getContentView().findViewById(res.R.id.about_us_id).performClick();
        Intent about = shadowOf(launcher).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TextView version = aboutScreen.findViewById(res.R.id.tv_version_text);
        assertEquals("V1.0_sw", version.getText().toString());
        // Five taps on the version text open the hidden settings screen.
        for (int i = 0; i < 5; i++) version.performClick();
        Intent settings = shadowOf(aboutScreen).getNextStartedActivity();
        assertEquals(settingActivity.class.getName(), settings.getComponent().getClassName());

        settingActivity screen = Robolectric.buildActivity(settingActivity.class, settings).setup().get();
        ((RadioButton) screen.findViewById(AppResources.Id.radio_settings_hw_acc_disabled)).setChecked(true);
        ((RadioButton) screen.findViewById(AppResources.Id.radio_settings_prop_always)).setChecked(true);
        ((RadioButton) screen.findViewById(AppResources.Id.radio_f_level_3)).setChecked(true);
        // Checking the level radio button stores the level in SettingsStore at once.
        assertEquals(3, SettingsStore.getInstance().getFLevel());
        // A second, freshly built settings screen shows all three choices still checked, so they
        // were stored and read back rather than kept in the first screen.
        settingActivity again = Robolectric.buildActivity(settingActivity.class, settings).setup().get();
        assertTrue(((RadioButton) again.findViewById(AppResources.Id.radio_settings_hw_acc_disabled)).isChecked());
        assertTrue(((RadioButton) again.findViewById(AppResources.Id.radio_settings_prop_always)).isChecked());
        assertTrue(((RadioButton) again.findViewById(AppResources.Id.radio_f_level_3)).isChecked());
    }
}
