package app.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldazo.eshowmedia.service.MediaService;

import java.util.ArrayList;

import app.discovery.PlaybackController;
import app.remote2.RemoteConnection;
import app.settings.AppConstants;
import callback.StatusListener;
import recorder.RecorderListener;
import res.R;

/**
 * Carries out, on the main thread, what the connection to the receiver reports.
 */
public class ServiceHandler extends Handler {

    public ServiceHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AppConstants.MSG_CODE_0:
                // The connection dropped or could not be made.
                String error = MediaService.getAppContext().getString(R.string.connect_net);
                for (StatusListener listener : new ArrayList<>(AppConstants.getStatusListeners())) {
                    listener.onConnectionError(error);
                }
                PlaybackController.getInstance().stopPlayback();
                break;
            case AppConstants.MSG_CODE_4097:
                // The receiver assigned its media port; arg2 tells whether it takes FEC units.
                RecorderProxy.getInstance().setPort(msg.arg1);
                RecorderProxy.getInstance().setUseFec(msg.arg2 == 1);
                RecorderProxy.getInstance().start();
                for (StatusListener listener : new ArrayList<>(AppConstants.getStatusListeners())) {
                    listener.onConnected(null);
                }
                break;
            case AppConstants.MSG_CODE_8194:
                AudioRecorder.getInstance().setStreaming(true);
                break;
            case AppConstants.MSG_CODE_21:
                AudioRecorder.getInstance().setStreaming(true);
                for (RecorderListener listener : new ArrayList<>(AppConstants.getRecorderListeners())) {
                    listener.resumeAudio();
                }
                break;
            case AppConstants.MSG_CODE_22:
                AudioRecorder.getInstance().setStreaming(false);
                for (RecorderListener listener : new ArrayList<>(AppConstants.getRecorderListeners())) {
                    listener.suspendAudio();
                }
                break;
            case AppConstants.MSG_CODE_102:
            case AppConstants.MSG_CODE_25:
                RemoteConnection.getInstance().pulse();
                break;
            default:
                break;
        }
    }
}
