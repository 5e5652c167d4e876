/*
 * Builds and shows a focusable drop-down pop-up under an anchor view. One entry opens
 * AboutActivity; the other closes the tracked activities and then the calling activity. One shared
 * instance, created on first use, holds the window of the most recent show call.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brinetix.sender.AboutActivity;

import app.settings.AppConstants;
import res.R;

/**
 * The settings pop-up of the title bar: About and Exit.
 */
public class ConnectDialogHelper {

    public static ConnectDialogHelper instance;
    public PopupWindow popupWindow;

    public static ConnectDialogHelper getInstance() {
        if (instance == null) {
            instance = new ConnectDialogHelper();
        }
        return instance;
    }

    public void show(View anchor, final Activity activity) {
        View content = LayoutInflater.from(activity).inflate(R.layout.window_popup, null);
        // The last argument makes the window focusable, so it takes key and touch input, and
        // together with outside-touchable a touch outside dismisses it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        content.findViewById(R.id.about_us_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                activity.startActivity(new Intent(activity, AboutActivity.class));
            }
        });
        content.findViewById(R.id.quit_app_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Closes the activities AppConstants tracks before the calling activity itself is
                // finished.
                AppConstants.finishAllTracked();
                activity.finish();
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}
