/*
 * Checks the device search against two in-process Receivers, each answering through a SearchSide
 * at its own address. The test makes the system report a connected Wi-Fi network and runs a search
 * that must find both boxes, in any order. A second search with a fresh callback must find both
 * again, while the first callback receives nothing more. into wraps a queue as a DiscoveryCallback
 * that records only found devices, and twoOf takes two of them, waiting up to 5 s for each.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldazo.eshowmedia.service.MediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.mirror.DeviceInfo;
import callback.DiscoveryCallback;
import receiver.Receiver;
import receiver.SearchSide;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearcherTest {

    /** A search callback that queues the devices found. */
    static DiscoveryCallback into(final LinkedBlockingQueue<DeviceInfo> found) {
        return new DiscoveryCallback() {
            public void onDeviceFound(DeviceInfo deviceInfo) { found.add(deviceInfo); }
            public void onDevicesUpdated(HashSet<DeviceInfo> deviceSet) {}
            public void onError(String errorMessage) {}
            public void onDevicesLost(HashSet<DeviceInfo> deviceSet) {}
            public void onReset() {}
        };
    }

    static Set<DeviceInfo> twoOf(LinkedBlockingQueue<DeviceInfo> found) throws InterruptedException {
        // A poll that times out adds null to the set, so the equality check fails rather than
        // hanging.
        return new HashSet<>(Arrays.asList(found.poll(5, TimeUnit.SECONDS), found.poll(5, TimeUnit.SECONDS)));
    }

    @Test
    public void multicastSearchFindsTheBoxesAndASecondSearchGetsItsOwnAnswers() throws Exception {
        MediaService.startMediaService(RuntimeEnvironment.getApplication());
        // Makes ConnectivityManager report a connected Wi-Fi network as the active one before
        // searching.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        Receiver box = new Receiver("10.233.0.2", "Box", null), other = new Receiver("10.233.0.1", "Box 2", null);
        box.sides.add(new SearchSide(box).start());
        other.sides.add(new SearchSide(other).start());
        Set<DeviceInfo> both = new HashSet<>(Arrays.asList(new DeviceInfo("10.233.0.2", "Box"), new DeviceInfo("10.233.0.1", "Box 2")));
        LinkedBlockingQueue<DeviceInfo> first = new LinkedBlockingQueue<>(), second = new LinkedBlockingQueue<>();
        DeviceSearcher.getInstance().search(into(first));
        assertEquals(both, twoOf(first));
        DeviceSearcher.getInstance().search(into(second));
        assertEquals(both, twoOf(second));
        // For half a second the first callback must get no more devices: the second search's
        // answers go only to its own callback.
        assertNull(first.poll(500, TimeUnit.MILLISECONDS));
        box.stop();
        other.stop();
    }
}
