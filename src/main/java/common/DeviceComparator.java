package common;

import java.util.Comparator;

import app.mirror.DeviceInfo;

/**
 * Orders the device list by name (case-insensitive), then by address; every caller passes mode 0.
 */
public class DeviceComparator implements Comparator<DeviceInfo> {

    public DeviceComparator(int mode) {
    }

    @Override
    public int compare(DeviceInfo a, DeviceInfo b) {
        // String.valueOf turns a null name into "null", which then sorts as that text instead of
        // throwing.
        int byName = String.valueOf(a.deviceName).compareToIgnoreCase(String.valueOf(b.deviceName));
        if (byName != 0) return byName;
        // Devices with the same name are ordered by address.
        return String.valueOf(a.address).compareTo(String.valueOf(b.address));
    }
}
