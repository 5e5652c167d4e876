package app.capture;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.peldazo.eshowmedia.media.ScreenRecorderSw;

import app.settings.SettingsStore;

/**
 * The one recorder of the app: it sends to the receiver's address, on the media port the receiver
 * assigns.
 */
public class RecorderProxy {

    public static RecorderProxy instance;
    public Recorder recorder = ScreenRecorderSw.getInstance();
    public String address;

    public static RecorderProxy getInstance() {
        if (instance == null) {
            instance = new RecorderProxy();
        }
        return instance;
    }

    public void setAddress(String address) {
        this.address = address;
        recorder.setAddress(address);
    }

    public String getAddress() {
        return address;
    }

    public boolean init(Context context, Intent intent, int quality) {
        recorder.setResizeMode(SettingsStore.getInstance().isPropScale() ? 12 : -1);
        return recorder.initialize(context, intent, quality);
    }

    public void setMediaProjection(MediaProjection projection) {
        recorder.setProjection(projection);
    }

    public void setPort(int port) {
        recorder.setPort(port);
    }

    public void setUseFec(boolean useFec) {
        recorder.setUseFec(useFec);
    }

    public int getWidth() {
        return recorder.getVideoWidth();
    }

    public int getHeight() {
        return recorder.getVideoHeight();
    }

    public void start() {
        recorder.start();
    }

    public void stop() {
        recorder.stop();
    }
}
