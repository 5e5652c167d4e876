package app.wifi;

/**
 * Wifi security types.
 */
public enum SecurityType {
    OPEN, WEP, PSK, EAP;

    /**
     * Get all the types
     * @return A fresh reference on every call
     */
    public static SecurityType[] getAllTypes() {
        // The constants are listed by hand, so a new constant must also be added here or it is
        // left out of the result.
        return new SecurityType[] {
                OPEN,
                WEP,
                PSK,
                EAP
        };
    }
}
