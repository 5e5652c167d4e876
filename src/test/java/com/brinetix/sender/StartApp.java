/*
 * Brings up the launcher against a running Receiver and waits until its adapter lists at least one
 * receiver before printing and rendering anything.
 */
package com.brinetix.sender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.mirror.DeviceInfo;
import medialoader.MediaFixtures;
import receiver.Receiver;

/**
 * The app's start (README): the launcher under Robolectric, on the private network with the receiver
 * stand-in running; prints the receivers it lists and saves a screenshot to target/launcher.png.
 * Not a test (no Test suffix): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LauncherTest.onWifi(RuntimeEnvironment.getApplication());
        // The receiver's name comes from the box.name system property, ESHOW_BOX by default, so a
        // run can show another name.
        Receiver box = new Receiver("10.233.0.2", System.getProperty("box.name", "ESHOW_BOX"), null).start();
        DeviceListActivity launcher = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // await polls until the discovery result has reached the launcher's adapter.
        MediaFixtures.await(() -> launcher.adapter.getCount() > 0);
        System.out.println("Screen: " + launcher.getString(res.R.string.app_name) + ", receivers found:");
        for (DeviceInfo device : launcher.devices) {
            System.out.println("  " + device.deviceName + "  " + device.address);
        }
        View root = launcher.getWindow().getDecorView();
        // The decor view is measured with EXACTLY specs and laid out by hand so that it draws at
        // the same 720×1280 as the bitmap; NATIVE graphics mode makes Robolectric render real
        // pixels into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream does not create directories, so target must already exist or this line
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
        box.stop();
    }
}
