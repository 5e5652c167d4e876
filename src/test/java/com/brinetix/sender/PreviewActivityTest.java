/*
 * Runs the camera preview activity under Robolectric, clicks its capture control and checks that
 * exactly one file appears in a JCamera folder under the public Movies directory and that the
 * preview image view now holds a drawable; a home-key close-system-dialogs broadcast must then
 * finish the activity.
 */
package com.brinetix.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.cameralibrary.JCameraView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Test
    public void captureWritesItsPictureAndTheHomeKeyCloses() throws Exception {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        JCameraView camera = activity.findViewById(res.R.id.jcameraview);
        // The test relies on child 1 of the camera view being the capture control and child 0
        // being the ImageView that shows the result.
        camera.getChildAt(1).performClick();

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "JCamera");
        assertEquals(1, dir.listFiles().length);
        assertNotNull(((ImageView) camera.getChildAt(0)).getDrawable());

        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
