/*
 * Checks the cast session screen against a Receiver listening at the box's address: setUp puts the
 * app on Wi-Fi and starts MediaService and the Receiver, and tearDown undoes the shared singleton
 * state so one test does not leak into the next. Tests that need a live session call connect()
 * before open(). Each step of a cast is confirmed by waiting for the line the Receiver logs for
 * it, so the waits also check the order of the steps.
 */
package com.brinetix.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.GridView;

import com.brinetix.tvmirrorclient.TvMirrorResourceIds.ViewResourceIds;
import com.brinetix.tvmirrorclient.TvRemoteActivity;
import com.peldazo.eshowmedia.service.CaptureScreenService;
import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.service.ServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.capture.CastSessionTest;
import app.discovery.PlaybackController;
import app.settings.AppConstants;
import connection.EventBus;
import medialoader.MediaFixtures;
import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {

    Application app = RuntimeEnvironment.getApplication();
    Receiver box;
    ServiceController<MediaService> mediaService;

    @Before
    public void setUp() throws Exception {
        LauncherTest.onWifi(app);
        mediaService = CastSessionTest.startMediaService(app);
        box = new Receiver(LauncherTest.BOX.address, LauncherTest.BOX.deviceName, null).start();
    }

    @After
    public void tearDown() {
        PlaybackController.getInstance().stopPlayback();
        box.stop();
        // AppConstants is static and one test sets pinCode, so both are reset here; otherwise a
        // later test would start with a PIN and leftover state.
        AppConstants.release();
        AppConstants.pinCode = null;
    }

    EshowActivity open() throws Exception {
        Intent intent = new Intent(app, EshowActivity.class).putExtra("deviceModel", LauncherTest.BOX);
        // The deviceModel extra carries the box's details; open() returns only after the grid
        // holds four entries, and the taps by position (1 stop, 2 view mode, 3 TV mirror) depend
        // on that.
        ActivityController<EshowActivity> screen = Robolectric.buildActivity(EshowActivity.class, intent).setup();
        GridView grid = screen.get().findViewById(res.R.id.btn_gridview);
        MediaFixtures.await(() -> grid.getCount() == 4); // the box answers that it has a TV mirror
        return screen.get();
    }

    /** Connects to the box as the launcher does, so that a session is live. */
    static void connect() throws Exception {
        EventBus.getInstance().sendCommand(LauncherTest.BOX, 6);
        // Blocks until EventBus reports a connection, so the screen opened next finds a live
        // session.
        MediaFixtures.await(() -> EventBus.getInstance().isConnected());
    }

    static void tap(EshowActivity screen, int position) {
        GridView grid = screen.findViewById(res.R.id.btn_gridview);
        // The position doubles as the item id; getChildAt needs the grid already laid out, which
        // setup() in open() has done.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void sessionCastsToTheBoxAndStopEndsIt() throws Exception {
        connect();
        EshowActivity screen = open();
        // The screen asks for capture consent by starting ServiceActivity; the test builds that
        // activity from the same intent and grants consent as a user would.
        Intent consent = LauncherTest.awaitStarted(screen, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(ServiceActivity.class.getName()));
        CastSessionTest.grantConsent(Robolectric.buildActivity(ServiceActivity.class, consent).setup().get());
        CastSessionTest.await(box, "command 19");
        // Frames are fed only after the box has logged command 19; the waits that follow expect
        // H.264 SPS (7), PPS (8) and IDR (5) units, each in turn, and then audio.
        CastSessionTest.feedFrames();
        CastSessionTest.await(box, "video nal 7");
        CastSessionTest.await(box, "video nal 8");
        CastSessionTest.await(box, "video nal 5");
        CastSessionTest.await(box, "audio started");
        assertTrue(PlaybackController.getInstance().isRunning());

        tap(screen, 2); // view mode
        CastSessionTest.await(box, "command 24");
        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers alone only changes resources, so the service is handed a copy of the new
        // landscape configuration directly; the box must then be told of a 1920x1080 size.
        mediaService.get().onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        CastSessionTest.await(box, "size 1920x1080");
        tap(screen, 1); // stop
        CastSessionTest.await(box, "cast disconnected");
        assertTrue(screen.isFinishing());
        MediaFixtures.await(() -> !EventBus.getInstance().isConnected()); // the launcher shows its list again
    }

    @Test
    public void closingTheScreenOtherwiseStillEndsItsSession() throws Exception {
        Intent intent = new Intent(app, EshowActivity.class).putExtra("deviceModel", LauncherTest.BOX);
        ActivityController<EshowActivity> screen = Robolectric.buildActivity(EshowActivity.class, intent).setup();
        // There is no connect() here, so the screen shows a progress dialog while it waits;
        // tearing the activity down must dismiss that dialog and stop CaptureScreenService.
        MediaFixtures.await(() -> AppConstants.progressDialog != null);
        Dialog progress = AppConstants.progressDialog;
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        assertEquals(CaptureScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theTvMirrorButtonOpensTheRemoteOfABoxWithAPin() throws Exception {
        box.pin = "1234";
        AppConstants.pinCode = "1234";
        connect();
        EshowActivity screen = open();
        tap(screen, 3);
        Intent remote = LauncherTest.awaitStarted(screen, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(TvRemoteActivity.class.getName()));
        assertEquals(LauncherTest.BOX.address, remote.getStringExtra("host"));
        Dialog shown = ShadowDialog.getLatestDialog(); // the session id stands for the PIN: no prompt
        assertTrue(shown == null || shown.findViewById(ViewResourceIds.pin_code_ok) == null);
        assertTrue(screen.isFinishing());
    }
}
