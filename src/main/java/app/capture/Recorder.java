package app.capture;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * A screen recorder that encodes the projection and sends it to the receiver.
 */
public interface Recorder {
    boolean initialize(Context context, Intent projectionIntent, int quality);

    void setProjection(MediaProjection projection);

    void setAddress(String address);

    String getAddress();

    void setPort(int port);

    int getPort();

    void setUseFec(boolean useFec);

    void setResizeMode(int mode);

    int getVideoWidth();

    int getVideoHeight();

    void start();

    void stop();
}
