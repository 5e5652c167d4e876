/*
 * Drives WifiConnector and WifiOpen under Robolectric by sending fake system Wi-Fi broadcasts and
 * checking what their callbacks report. Each callback turns its event into a short string in one
 * shared queue, so the tests check order and content by polling it with timeouts. A test must not
 * broadcast until the worker thread is parked in the connector's or opener's condition wait:
 * awaitWaiter checks this through the ReentrantLock, and broadcast then runs the main looper so
 * the registered receivers see the intent at once.
 */
package com.syvara.wificonnhelperlib.utils;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;

import com.brinetix.sender.component.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.concurrent.*;
import java.util.concurrent.locks.*;

import model.WifiTarget;
import wifi.*;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    /**
     * Worker threads fill this queue and the test thread reads it; because it blocks, poll can
     * wait with a timeout instead of sleeping in a loop.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    final ConnectCallback cb = new ConnectCallback() {
        public void onConnectStart(String ssid, String bssid) { events.add("start " + ssid + " " + bssid); }
        // Success leaves out the BSSID, so assertions compare only "ok " followed by the SSID.
        public void onConnectSuccess(String ssid, String bssid) { events.add("ok " + ssid); }
        public void onConnectFailure(String ssid, String bssid, int code) { events.add("fail " + ssid + " " + code); }
    };

    /** Waits until the worker thread sits in condition.await. */
    static void awaitWaiter(Lock lock, Condition condition) throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms, about 5 seconds, before failing the test.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            lock.lock();
            // hasWaiters may only be called while holding the lock, so the lock is taken and
            // released around it; the cast requires that the code under test hands out a
            // ReentrantLock.
            boolean waiting = ((ReentrantLock) lock).hasWaiters(condition);
            lock.unlock();
            if (waiting) return;
        }
        fail("no waiter");
    }

    void broadcast(Intent intent) {
        ctx.sendBroadcast(intent);
        // In Robolectric, sendBroadcast only queues delivery on the main looper, so idling it runs
        // the receivers before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void networkState(NetworkInfo.State state, int supplicantError) {
        // The detailed state is the one with the same name as the coarse state, so CONNECTED gives
        // DetailedState.CONNECTED.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, supplicantError));
    }

    WifiConnector start(String password) throws Exception {
        ScanResult sr = new ScanResult();
        sr.SSID = "home";
        sr.BSSID = "aa:bb";
        // The capabilities mark a WPA2-PSK network, and the first test checks that the password is
        // saved, in quotes, as its pre-shared key.
        sr.capabilities = "[WPA2-PSK-CCMP][ESS]";
        WifiConnector c = WifiConnector.createInstance(ctx).setTarget(new WifiTarget(sr, password));
        c.setSsid("home");
        c.connectTargetWithCallback(cb);
        // The start event arrives before the connector begins waiting, so awaitWaiter is still
        // needed to keep later broadcasts from arriving too early.
        assertEquals("start home aa:bb", events.poll(1, SECONDS));
        awaitWaiter(c.lock, c.condition);
        return c;
    }

    @Test
    public void connectsWhenTheBroadcastConfirmsTheSsid() throws Exception {
        // Two existing entries with priority 7, one of them named with the target's quoted SSID,
        // set up the replacement and priority checks that follow.
        for (String ssid : new String[]{"\"office\"", "\"home\""}) {
            WifiConfiguration old = new WifiConfiguration();
            old.SSID = ssid;
            old.priority = 7;
            wm.addNetwork(old);
        }
        WifiConnector c = start("secret");
        // the old "home" entry went; the new one is saved above the others and enabled
        assertEquals(2, wm.getConfiguredNetworks().size());
        WifiConfiguration saved = shadowOf(wm).getWifiConfiguration(c.networkId);
        assertEquals("\"secret\"", saved.preSharedKey);
        // 8 is one above the highest existing priority, which is 7.
        assertEquals(8, saved.priority);
        assertEquals(c.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("other");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        networkState(NetworkInfo.State.CONNECTED, -1);
        // A CONNECTED broadcast while the connection info names a different SSID must produce no
        // event within 200 ms.
        assertNull(events.poll(200, MILLISECONDS));
        shadowOf(info).setSSID("home");
        networkState(NetworkInfo.State.CONNECTED, -1);
        assertEquals("ok home", events.poll(5, SECONDS));
    }

    @Test
    public void failsWithTheSupplicantErrorOnTimeout() throws Exception {
        start("wrong");
        // A second connect while the first is still pending shows the connecting toast and queues
        // no second start event.
        WifiConnector.instance.connectTargetWithCallback(cb);
        assertEquals(ctx.getString(AppResources.Strings.connecting), ShadowToast.getTextOfLatestToast());
        networkState(NetworkInfo.State.DISCONNECTED, 1);
        // Up to 15 s is allowed for the connector's timeout, and the failure carries supplicant
        // error 1 from the DISCONNECTED broadcast.
        assertEquals("fail home 1", events.poll(15, SECONDS));
        // Exactly one failure is reported, with nothing queued after it.
        assertTrue(events.isEmpty());
    }

    @Test
    public void openWifiWaitsForTheEnabledBroadcast() throws Exception {
        wm.setWifiEnabled(false);
        WifiOpen open = new WifiOpen(ctx);
        OpenCallback ocb = new OpenCallback() {
            public void onOpenSuccess() { events.add("open"); }
            public void onOpenFailure() { events.add("failed"); }
        };
        open.openWifi(ocb);
        // openWifi switches Wi-Fi on and then waits on the condition for a state broadcast.
        awaitWaiter(open.lock, open.condition);
        assertTrue(wm.isWifiEnabled());
        Intent state = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        broadcast(state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        // ENABLING does not release the waiter; only the ENABLED broadcast does.
        assertNull(events.poll(200, MILLISECONDS));
        broadcast(state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals("open", events.poll(5, SECONDS));
        while (open.opening) Thread.sleep(10);
        open.openWifi(ocb); // already on: success without waiting
        assertEquals("open", events.poll(1, SECONDS));
    }
}
