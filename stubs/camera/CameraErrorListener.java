/* Stand-in for the camera library's ErrorListener (JCameraView's error callback). */
package camera;

public interface CameraErrorListener {
    void onError();

    void onAudioPermissionError();
}
