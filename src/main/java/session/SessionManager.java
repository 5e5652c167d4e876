package session;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.peldazo.eshowmedia.service.CaptureScreenService;
import com.peldazo.eshowmedia.service.ServiceActivity;

import app.settings.AppConstants;

/**
 * One cast session of the session screen: asks for the screen-capture consent for its device and
 * shows a progress until the connection reports back.
 */
public class SessionManager {

    public Context context;

    /**
     * Must be an Activity, because start casts it to read the deviceModel extra.
     */
    public void init(Context context) {
        this.context = context;
    }

    public void start() {
        Intent intent = new Intent(context, ServiceActivity.class);
        // Forwards the device this screen was opened for to the consent activity.
        intent.putExtra("deviceModel", ((Activity) context).getIntent().getSerializableExtra("deviceModel"));
        context.startActivity(intent);
        ProgressDialog progress = new ProgressDialog(context);
        progress.setCancelable(true);
        progress.show();
        // Kept in AppConstants so that release can dismiss it through hideProgress.
        AppConstants.progressDialog = progress;
    }

    public void release() {
        AppConstants.hideProgress();
        // Also stops the capture service, which ends the cast instead of only hiding the dialog.
        context.stopService(new Intent(context, CaptureScreenService.class));
    }
}
