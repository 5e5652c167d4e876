package model;

import android.net.wifi.ScanResult;

/** A scanned network and the password to join it with. */
public class WifiTarget {
    public ScanResult scanResult;
    public String password;

    /**
     * Neither argument is checked; a null scanResult or password is stored as given.
     */
    public WifiTarget(ScanResult scanResult, String password) {
        this.scanResult = scanResult;
        this.password = password;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public String getPassword() {
        return password;
    }
}
