package app.remote;

import java.util.ArrayList;

import app.mirror.DeviceInfo;

/**
 * The TV-mirror servers a broadcast found, each listed once.
 */
public class ClientRegistry {

    public static ArrayList<DeviceInfo> clients = new ArrayList<>();

    public static void register(DeviceInfo deviceInfo) {
        if (!clients.contains(deviceInfo)) {
            clients.add(deviceInfo);
        }
    }

    public static ArrayList<DeviceInfo> getClients() {
        return clients;
    }

    public static void clear() {
        clients.clear();
    }
}
