package common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The connect payload of a QR code or deep link: Base64 of a query string "ip=..&dev=..&ssid=..".
 */
public class QrParser {

    /**
     * Returns the decoded query string, or null when the text is missing or not valid Base64.
     */
    public static String decode(String encoded) {
        if (encoded == null) return null;
        try {
            // Invalid Base64 throws IllegalArgumentException, turned into null. Bytes that are not
            // valid UTF-8 are replaced, not rejected.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The value of key in a query string "k=v&k2=v2", or null when absent.
     */
    public static String getParam(String query, String key) {
        if (query == null) return null;
        // Values stay undecoded and the first match wins. A pair without "=" or with an empty key
        // is skipped. For "ip=1&dev=a=b", dev gives "a=b".
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
