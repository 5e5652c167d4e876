package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldazo.eshowmedia.service.MediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.mirror.DeviceInfo;
import callback.DiscoveryCallback;
import receiver.Receiver;
import receiver.SearchSide;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearcherTest {

    @Test
    public void multicastSearchFindsTheBox() throws Exception {
        MediaService.startMediaService(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        Receiver box = new Receiver("10.233.0.2", "Box", null);
        box.sides.add(new SearchSide(box).start());
        final LinkedBlockingQueue<DeviceInfo> found = new LinkedBlockingQueue<>();
        DeviceSearcher.getInstance().search(new DiscoveryCallback() {
            public void onDeviceFound(DeviceInfo deviceInfo) { found.add(deviceInfo); }
            public void onDevicesUpdated(HashSet<DeviceInfo> deviceSet) {}
            public void onError(String errorMessage) {}
            public void onDevicesLost(HashSet<DeviceInfo> deviceSet) {}
            public void onReset() {}
        });
        assertEquals(new DeviceInfo("10.233.0.2", "Box"), found.poll(5, TimeUnit.SECONDS));
        box.stop();
    }
}
