package callback;

import java.util.HashSet;

import app.mirror.DeviceInfo;

/**
 * Receives the devices a discovery finds.
 */
public interface DiscoveryCallback {
    void onDeviceFound(DeviceInfo deviceInfo);

    void onDevicesUpdated(HashSet<DeviceInfo> deviceSet);

    void onError(String errorMessage);

    void onDevicesLost(HashSet<DeviceInfo> deviceSet);

    void onReset();
}
