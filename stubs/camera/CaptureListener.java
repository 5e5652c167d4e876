/* Stand-in for the camera library's CaptureListener (JCameraView's result callback). */
package camera;

import android.graphics.Bitmap;

public interface CaptureListener {
    void onCaptureSuccess(Bitmap bitmap, String url);

    void onRecordSuccess(String url, Bitmap firstFrame);
}
