package common;

import java.util.Comparator;

import app.mirror.DeviceInfo;

/**
 * Orders the device list: mode 0 by name (case-insensitive, then address), any other mode by address.
 */
public class DeviceComparator implements Comparator<DeviceInfo> {

    public int mode;

    public DeviceComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(DeviceInfo a, DeviceInfo b) {
        if (mode == 0) {
            int byName = String.valueOf(a.deviceName).compareToIgnoreCase(String.valueOf(b.deviceName));
            if (byName != 0) return byName;
        }
        return String.valueOf(a.address).compareTo(String.valueOf(b.address));
    }
}
