/*
 * Stand-in for the camera library's com.cameralibrary.JCameraView (a camera preview with a shutter
 * button). There is no camera device: while resumed, the shutter renders a plain frame, writes it
 * as a JPEG picture under the save path and reports it to the CaptureListener. Recording is not
 * offered.
 */
package com.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import camera.CameraErrorListener;
import camera.CaptureListener;

public class JCameraView extends FrameLayout {
    private final ImageView preview;
    private final Button shutter;
    private String savePath;
    /** Feature bits as the library numbers them: 257 capture only, 258 record only, 259 both. */
    private int features = 259;
    private boolean resumed;
    private CaptureListener captureListener;
    private CameraErrorListener errorListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setBackgroundColor(Color.DKGRAY);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shutter = new Button(context);
        shutter.setText("Capture");
        shutter.setOnClickListener(v -> capture());
        addView(shutter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setSaveVideoPath(String path) {
        savePath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
        shutter.setVisibility((features & 1) != 0 ? VISIBLE : GONE);
    }

    /** Bit rate of recordings; this stand-in records nothing. */
    public void setMediaQuality(int bitRate) {
    }

    public void setJCameraLisenter(CaptureListener listener) {
        captureListener = listener;
    }

    public void setErrorLisenter(CameraErrorListener listener) {
        errorListener = listener;
    }

    /** Shows the picture saved at url in the preview. */
    public void D(String url) {
        preview.setImageBitmap(BitmapFactory.decodeFile(url));
    }

    /** The preview stops and the shutter does nothing. */
    public void onPause() {
        resumed = false;
    }

    /** The preview runs again. */
    public void onResume() {
        resumed = true;
        preview.setImageDrawable(null);
    }

    private void capture() {
        if (!resumed || (features & 1) == 0) {
            return;
        }
        int w = getWidth() > 0 ? getWidth() : 640, h = getHeight() > 0 ? getHeight() : 480;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        File dir = new File(savePath);
        File picture = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        if (captureListener != null) {
            captureListener.onCaptureSuccess(frame, picture.getPath());
        }
    }
}
