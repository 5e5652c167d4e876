package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.mirror.DeviceInfo;
import app.settings.AppConstants;
import app.remote.ClientRegistry;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void aDeviceFoundTwiceIsListedOnce() {
        HashSet<DeviceInfo> found = new HashSet<>();
        found.add(new DeviceInfo("10.233.0.2", "Box"));
        found.add(new DeviceInfo("10.233.0.2", "Box", false));
        found.add(new DeviceInfo("10.233.0.2", "Other"));
        assertEquals(2, found.size());

        ClientRegistry.clear();
        ClientRegistry.register(new DeviceInfo("10.233.0.2", "Box"));
        ClientRegistry.register(new DeviceInfo("10.233.0.2", "Box"));
        assertEquals(1, ClientRegistry.getClients().size());
    }

    @Test
    public void devicesSortByNameThenAddress() {
        DeviceInfo a = new DeviceInfo("10.0.0.9", "alpha");
        DeviceInfo b1 = new DeviceInfo("10.0.0.1", "Beta");
        DeviceInfo b2 = new DeviceInfo("10.0.0.2", "beta");
        List<DeviceInfo> devices = new ArrayList<>(Arrays.asList(b2, a, b1));
        Collections.sort(devices, new DeviceComparator(0));
        assertEquals(Arrays.asList(a, b1, b2), devices);
        Collections.sort(devices, new DeviceComparator(1));
        assertEquals(Arrays.asList(b1, b2, a), devices);
    }

    @Test
    public void qrPayloadDecodesToItsFields() {
        String payload = "ip=10.233.0.2&dev=Box&ssid=Home&pkey=77&lanip=10.233.0.1";
        String decoded = QrParser.decode(Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP));
        assertEquals(payload, decoded);
        assertEquals("10.233.0.2", QrParser.getParam(decoded, "ip"));
        assertEquals("Box", QrParser.getParam(decoded, "dev"));
        assertEquals("10.233.0.1", QrParser.getParam(decoded, "lanip"));

        String missing = QrParser.decode(Base64.encodeToString("ip=1.2.3.4&dev=Box".getBytes(), Base64.NO_WRAP));
        assertNull(QrParser.getParam(missing, "ssid"));
        assertNull(QrParser.decode("%%not base64%%"));
        assertNull(QrParser.getParam(QrParser.decode(null), "ip"));
    }

    @Test
    public void brandAndSenderNameRules() {
        String[][] brands = {{"YOMISender", "YOMIPAPA"}, {"Eshow", "ESHOW"}, {"Q-Share", "BJB"}, {"eshow", "eshow"}};
        for (String[] brand : brands) {
            AppConstants.setAppName(brand[0]);
            assertEquals(brand[1], AppConstants.getAppBrand());
        }
        AppConstants.setAppName("");
        AppConstants.setAppName(null);
        assertEquals("eshow", AppConstants.appName);
        AppConstants.appName = null;
        assertEquals("", AppConstants.getAppBrand());

        AppConstants.setSender("Phone");
        AppConstants.setSender("");
        AppConstants.setSender(null);
        assertEquals("Phone", AppConstants.getSender());
        AppConstants.senderName = null;
        assertEquals("", AppConstants.getSender());
        AppConstants.appName = "ESHOW";
        AppConstants.senderName = "sender";
    }
}
