/*
 * Wraps a string in double quotes, returning empty input as "" and already-quoted input, a lone
 * quote character included, unchanged.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class QuoteHelper {
    @NonNull
    public static String quote(@NonNull String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        int last = s.length() - 1;
        if (last < 0 || (s.charAt(0) == '"' && s.charAt(last) == '"')) {
            return s;
        }
        return "\"" + s + "\"";
    }

}
