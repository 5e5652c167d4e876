/*
 * End-to-end Robolectric tests of a cast session against an in-process Receiver with a CastSide at
 * a fixed box address. The phone side connects, handshakes and sends commands and video, and the
 * box records what arrives as text events that the tests wait for. setUp starts the box and
 * MediaService and registers a StatusListener that logs into status. tearDown stops playback,
 * waits until the box has seen the cast end, and resets AppConstants. The helpers
 * startMediaService, grantConsent, consentData, feedFrames and await are static, and each wait
 * drives the main looper, because the connection posts its results there.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peldazo.eshowmedia.media.ScreenRecorderSw;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.discovery.PlaybackController;
import app.remote2.RemoteConnection;
import app.settings.AppConstants;
import callback.StatusListener;
import connection.EventBus;
import receiver.CastSide;
import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class CastSessionTest {

    static final String BOX = "10.233.0.2";
    Receiver box;
    Application app;
    final List<String> status = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        box = new Receiver(BOX, "Box", null);
        // The box's events, read through waitFor and events, are what every assert here checks.
        box.sides.add(new CastSide(box).start());
        AppConstants.setSender("Phone");
        AppConstants.deviceId = "dev-1";
        startMediaService(app);
        AppConstants.addStatusListener(new StatusListener() {
            public void onConnected(String message) { status.add("connected"); }
            public void onDisconnected() { status.add("disconnected"); }
            public void onConnectionError(String error) { status.add("error " + error); }
            public void onStopped() { status.add("stopped"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Stopping playback must make the box log 'cast disconnected' before the box is stopped;
        // the second test logs that event itself, because its connection is already gone by then.
        PlaybackController.getInstance().stopPlayback();
        await("cast disconnected");
        box.stop();
        AppConstants.release();
        AppConstants.extendedMode = false;
    }

    @Test
    public void extendedModeSendsFecUnitsTheBoxUnpacks() throws Exception {
        // Set before playback starts, so that the handshake the box receives reports
        // extended=true.
        AppConstants.extendedMode = true;
        startPlaybackDirectly();
        assertEquals("handshake extended=true", await("handshake"));
        // Waiting for command 19 makes sure the connection is live before it is reused below.
        await("command 19");
        // the same target again keeps the live connection, and two commands in a row both go out
        RemoteConnection link = RemoteConnection.getInstance();
        java.nio.channels.SocketChannel channel = link.channel;
        link.connectTo(BOX, AppConstants.serverPort);
        assertSame(channel, link.channel);
        link.sendCommand(21);
        link.sendCommand(22);
        // Only command 22 is awaited, because by then command 21 has to be among the box's events
        // already, and a wait of 0 just checks for it.
        await("command 22");
        assertNotNull(box.events.toString(), box.waitFor("command 21", 0));
        // The three frames fed to the encoder must reach the box in extended mode as a parameter
        // set (NAL type 7) and an IDR slice (NAL type 5), both through FEC.
        feedFrames();
        await("video nal 7 via fec");
        await("video nal 5 via fec");
    }

    @Test
    public void aDroppedConnectionReachesTheStatusListenerAndEndsTheSession() throws Exception {
        // The bus starts out connected, so the final assert shows that the dropped link ended it.
        EventBus.getInstance().connected = true;
        startPlaybackDirectly();
        await("command 19");
        // Closing the box's side drops the connection from the box's end.
        box.sides.get(0).close();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper so that the posted error can reach the
        // listener.
        while (status.stream().noneMatch(s -> s.startsWith("error ")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        // The error text must be the app's connect_net string resource.
        assertTrue(status.toString(), status.contains("error " + app.getString(res.R.string.connect_net)));
        while (EventBus.getInstance().isConnected() && System.currentTimeMillis() < end) sleep(20);
        assertFalse(EventBus.getInstance().isConnected());
        // Logged by hand so that tearDown's wait for this event succeeds.
        box.log("cast disconnected");
    }

    /**
     * MediaService as EventBus.init starts it, created, with the broadcast manager of this test's application;
     * the captured sound comes at the pace of real time.
     */
    public static ServiceController<MediaService> startMediaService(Application app) throws Exception {
        // Each AudioRecord read waits 20 ms and reports the whole requested size as read, without
        // writing to the array.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                sleep(20);
                return size;
            }
        });
        // LocalBroadcastManager keeps a static instance tied to the first context it saw; clearing
        // that field by reflection lets the next getInstance bind to this test's application.
        java.lang.reflect.Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        MediaService.startMediaService(app);
        // The service is built and created directly, and the start request recorded earlier is
        // cleared, so later getNextStartedService calls see only what the code under test starts.
        ServiceController<MediaService> service = Robolectric.buildService(MediaService.class).create();
        shadowOf(app).clearStartedServices();
        return service;
    }

    void startPlaybackDirectly() {
        Intent data = consentData();
        MediaProjectionManager manager = app.getSystemService(MediaProjectionManager.class);
        // The projection goes straight to RecorderProxy, skipping the consent activity that
        // grantConsent drives.
        RecorderProxy.getInstance().setMediaProjection(manager.getMediaProjection(Activity.RESULT_OK, data));
        PlaybackController.getInstance().startPlayback(app, BOX, data);
    }

    public static void grantConsent(ServiceActivity consent) {
        // ServiceActivity must have asked for the consent screen; the shadow answers RESULT_OK
        // with the projection token, as if the user had agreed.
        Intent ask = shadowOf(consent).getNextStartedActivityForResult().intent;
        shadowOf(consent).receiveResult(ask, Activity.RESULT_OK, consentData());
        // The consent result must start CaptureScreenService, which is then created from that same
        // intent.
        Intent capture = shadowOf(consent).getNextStartedService();
        CaptureScreenService service = Robolectric.buildService(CaptureScreenService.class, capture).create().get();
        // the consent does not outlive the process: the system must not restart the service with no intent
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(capture, 0, 1));
    }

    /** What the system's consent screen returns: the projection token. */
    static Intent consentData() {
        Intent data = new Intent();
        // The extra carries the binder of the local Projection, which getMediaProjection wraps
        // into a MediaProjection.
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection().asBinder());
        return data;
    }

    /** The same RGBA buffers the ImageReader would hand over, fed to the recorder's encoder. */
    public static void feedFrames() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The encoder exists only once the recorder has started, so this waits up to 10 s while
        // idling the main looper.
        while (ScreenRecorderSw.getInstance().encoder == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        ScreenRecorderSw recorder = ScreenRecorderSw.getInstance();
        assertNotNull(recorder.encoder);
        // One RGBA frame takes width × height × 4 bytes; the stride passed is width × 4, so the
        // rows have no padding.
        byte[] rgba = new byte[recorder.width * recorder.height * 4];
        for (int i = 0; i < 3; i++) {
            // Each frame gets its own uniform value (0, 40, 80) and frames go 100 ms apart, so the
            // encoder sees changing content.
            java.util.Arrays.fill(rgba, (byte) (40 * i));
            recorder.encoder.feedArgb(rgba, recorder.width * 4, recorder.width, recorder.height);
            sleep(100);
        }
    }

    /** Waits for a box event while the main looper runs what the connection posts. */
    String await(String prefix) throws Exception {
        return await(box, prefix);
    }

    /** Waits for a box event while the main looper runs what the connection posts. */
    public static String await(Receiver box, String prefix) throws Exception {
        // Up to 200 rounds, each a real 50 ms wait plus a 50 ms looper idle, so about 10 s at most
        // before failing with every event seen so far.
        for (int i = 0; i < 200; i++) {
            String event = box.waitFor(prefix, 50);
            if (event != null) return event;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("no '" + prefix + "' in " + box.events);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrowing unchecked lets callers whose methods cannot throw checked exceptions,
            // such as the audio source above, use this.
            throw new RuntimeException(e);
        }
    }

    /**
     * A binder-side projection that grants everything asked of it except secure video: it can
     * capture audio and video, is always valid, and returns virtual display flags unchanged.
     */
    static class Projection extends IMediaProjection.Stub {
        public void start(IMediaProjectionCallback callback) {}
        public void stop() {}
        public boolean canProjectAudio() { return true; }
        public boolean canProjectVideo() { return true; }
        public boolean canProjectSecureVideo() { return false; }
        public int applyVirtualDisplayFlags(int flags) { return flags; }
        public void registerCallback(IMediaProjectionCallback callback) {}
        public void unregisterCallback(IMediaProjectionCallback callback) {}
        public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        public int getTaskId() { return -1; }
        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
        public void setTaskId(int taskId) {}
        public boolean isValid() { return true; }
        public void notifyVirtualDisplayCreated(int displayId) {}
    }
}
