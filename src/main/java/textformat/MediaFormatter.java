package textformat;

import java.util.Locale;

public class MediaFormatter {
    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on: 65000 gives "1:05", 3725000 "1:02:05". */
    public static String formatDuration(long millis) {
        // Negative input clamps to "0:00"; leftover milliseconds are dropped, so 1999 gives
        // "0:01".
        long seconds = Math.max(millis, 0) / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** Bytes in the largest unit that keeps the number at least 1, one decimal above bytes: 1536 gives "1.5 KB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Stops at TB, so bigger sizes keep growing the number: 2^51 bytes gives "2048.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot in every locale.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
