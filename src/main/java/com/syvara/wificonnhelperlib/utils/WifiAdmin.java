/*
 * Wraps the system WifiManager for housekeeping on saved networks and for turning Wi-Fi on before
 * a connection attempt. prepareConnect asks for Wi-Fi to be enabled. waitForWifiReady then polls
 * the state every 100 ms for up to READY_TIMEOUT_MS, so it has to run off the main thread.
 */
package com.syvara.wificonnhelperlib.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import app.wifi.SecurityType;

public class WifiAdmin {
    public static final long READY_TIMEOUT_MS = 10000;
    public final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        // Uses the application context, so this object holds no activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Highest priority among the saved networks, 0 when none is saved. */
    public int getMaxPriority() {
        int max = 0;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            // Saved networks with negative priorities never lower the result below its starting 0.
            for (WifiConfiguration c : configs) max = Math.max(max, c.priority);
        }
        return max;
    }

    /** Removes every saved network with this (unquoted) SSID. */
    public void removeExistingConfig(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) return;
        for (WifiConfiguration c : configs) {
            // Saved SSIDs are stored in double quotes, such as "Home", so the quotes are stripped
            // before comparing with the plain name Home.
            if (c.SSID != null && c.SSID.replace("\"", "").equals(ssid)) wifiManager.removeNetwork(c.networkId);
        }
        wifiManager.saveConfiguration();
    }

    public SecurityType getSecurityType(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        // Checked in this order, so capabilities naming both WEP and PSK count as WEP, and PSK
        // wins over EAP.
        if (caps.contains("WEP")) return SecurityType.WEP;
        if (caps.contains("PSK")) return SecurityType.PSK;
        if (caps.contains("EAP")) return SecurityType.EAP;
        return SecurityType.OPEN;
    }

    /** Turns Wi-Fi on if it is off; waitForWifiReady then waits for it. */
    public void prepareConnect() {
        if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
    }

    /** Blocks (on a worker thread) until Wi-Fi reports enabled or READY_TIMEOUT_MS pass. */
    public boolean waitForWifiReady() {
        long end = System.currentTimeMillis() + READY_TIMEOUT_MS;
        while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            // Polling every 100 ms against a 10000 ms limit gives about 100 checks; an interrupt
            // ends the wait with false.
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
