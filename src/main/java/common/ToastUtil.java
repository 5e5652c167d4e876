/*
 * Shows a short toast with the given text from the given context.
 */
package common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
