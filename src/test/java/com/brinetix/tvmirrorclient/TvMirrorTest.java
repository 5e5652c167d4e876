/*
 * Exercises the TV mirror client against a Receiver at BOX; SILENT is an address where no box
 * answers unless a test binds it itself. chooseBox runs discovery and picks the box from the
 * dialog list, and openRemote builds TvRemoteActivity from the intent the manager then starts.
 * Tests follow that path through the PIN dialog, video decoding, touch and key events, upload and
 * session end. Others drive MirrorRecvAgent and HeartBeatAgent over raw UDP and check the
 * manager's query and connect answers. tearDown ends any live remote session and stops the
 * receiver before the next test.
 */
package com.brinetix.tvmirrorclient;

import static medialoader.MediaFixtures.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brinetix.tvmirrorclient.TvMirrorResourceIds.StringResourceIds;
import com.brinetix.tvmirrorclient.TvMirrorResourceIds.ViewResourceIds;
import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;
import com.peldazo.eshowmedia.service.MediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import app.remote.ClientRegistry;
import medialoader.MediaFixtures;
import receiver.Receiver;
import receiver.TvSide;

@RunWith(RobolectricTestRunner.class)
public class TvMirrorTest {
    static final String BOX = "10.233.0.2", SILENT = "10.233.0.1";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Receiver box;
    /**
     * JUnit makes a new instance for each test, so each test gets its own host activity.
     */
    Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Before
    public void setUp() {
        MediaService.startMediaService(activity.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (TvRemoteActivity.current != null) TvRemoteActivity.current.stopSession();
        if (box != null) box.stop();
    }

    void awaitToast(int text) throws InterruptedException {
        // Polls until the latest toast shows that string, then resets the toast record so the next
        // call cannot match a stale toast.
        await(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Broadcasts for boxes, waits for the box in the list and chooses it. */
    TvMirrorClientManager chooseBox(String pin) throws Exception {
        box = new Receiver(BOX, "Box", pin).start();
        // Hosts known from earlier tests are cleared so the list can hold exactly this box.
        ClientRegistry.clear();
        TvMirrorClientManager manager = new TvMirrorClientManager(activity);
        // Discovery is sent straight to BOX instead of a broadcast address, and the choice
        // dialog's list must then show exactly one entry, named Box.
        manager.broadcastAddress = BOX;
        manager.startDiscovery();
        ListView list = ShadowDialog.getLatestDialog().findViewById(ViewResourceIds.deviceList);
        await(() -> list.getAdapter().getCount() == 1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(ViewResourceIds.name_string_id);
        assertEquals("Box", name.getText().toString());
        list.performItemClick(null, 0, 0);
        return manager;
    }

    /** Waits for the remote screen the manager starts and opens it. */
    TvRemoteActivity openRemote(String session) throws Exception {
        // peek waits without consuming; getNextStartedActivity then takes the intent, whose host
        // and sessionId extras must name the box and the expected session.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvRemoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(BOX, session), Arrays.asList(intent.getStringExtra("host"), intent.getStringExtra("sessionId")));
        return Robolectric.buildActivity(TvRemoteActivity.class, intent).setup().get();
    }

    @Test
    public void withoutPinTheRemoteShowsTheBoxSendsStrokesAndKeysAndExitEndsTheSession() throws Exception {
        List<byte[]> decoded = Collections.synchronizedList(new ArrayList<>());
        // Registers a video/avc decoder with 1 MiB input and output buffers that copies out every
        // input buffer it is given, so the test sees what the remote feeds it.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        }));
        chooseBox(null);
        TvRemoteActivity remote = openRemote("session-1");
        SurfaceView screen = remote.findViewById(ViewResourceIds.tvc_touch_view_main);
        // The test calls surfaceCreated itself with the view's holder to start the remote's
        // decoding.
        remote.surfaceCreated(screen.getHolder());
        // whole frames reach the decoder, among them the test picture's key frame (SPS first)
        await(() -> { synchronized (decoded) { return decoded.stream().anyMatch(f -> (f[4] & 0x1f) == 7); } });

        SyncPaintView paint = remote.findViewById(ViewResourceIds.tvc_paint_view);
        float w = paint.getWidth(), h = paint.getHeight();
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 4, h / 2, 0));
        // Draws a stroke from (w/4, h/2) to (w/2, h/2); the box gets the coordinates divided by
        // the view size, so the down point arrives as [0.25,0.5].
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, w / 2, h / 2, 0));
        String pen = box.waitFor("tv pen-style", 5000);
        // Before the touch, the box receives the pen style: width 4, no eraser, and the session
        // id.
        assertTrue(pen, pen.contains("\"width\":4") && pen.contains("\"eraser\":false") && pen.contains("\"ssession-id\":\"session-1\""));
        String down = box.waitFor("tv touch-event", 5000);
        assertTrue(down, down.contains("\"action\":0") && down.contains("[0.25,0.5]"));
        remote.findViewById(ViewResourceIds.tvc_btn_vol_up).performClick();
        String key = box.waitFor("tv key-event", 5000);
        // 24 is Android's KEYCODE_VOLUME_UP.
        assertTrue(key, key.contains("\"keycode\":24"));

        remote.findViewById(ViewResourceIds.tvc_btn_exit).performClick();
        assertTrue(remote.isFinishing());
        assertNotNull(box.waitFor("tv stop session-1", 5000));
        // Exit finishes the screen, and then the box sees the session stopped and a BYE.
        assertNotNull(box.waitFor("tv BYE", 5000));
    }

    @Test
    public void aFileChosenInTheLibraryIsUploadedToTheBox() throws Exception {
        byte[] pdf = new byte[6000];
        // A fixed seed keeps the bytes, and so the expected CRC, the same on every run.
        new Random(5).nextBytes(pdf);
        File report = tmp.newFile("report.pdf"), note = tmp.newFile("note.doc");
        Files.write(report.toPath(), pdf);
        Files.write(note.toPath(), new byte[1000]); // under 5 KB: not offered
        MediaFixtures.install();
        MediaFixtures.file(report.getPath());
        MediaFixtures.file(note.getPath());
        box = new Receiver(BOX, "Box", null).start();

        TvRemoteActivity remote = Robolectric.buildActivity(TvRemoteActivity.class,
                new Intent().putExtra("host", BOX).putExtra("sessionId", "S1")).setup().get();
        remote.findViewById(ViewResourceIds.tvc_btn_file).performClick();
        Intent pick = shadowOf(remote).getNextStartedActivityForResult().intent;
        ActivityController<MediaStoreActivity> storeRun = Robolectric.buildActivity(MediaStoreActivity.class, pick).setup();
        MediaStoreActivity store = storeRun.get();
        await(() -> store.viewPager.getAdapter() != null);
        // Only the pdf is offered, because note.doc is too small and the document tab stays empty;
        // the order is images, documents, sheets, slides, pdfs, and tab 4 is the pdf one.
        assertEquals(Arrays.asList(0, 0, 0, 0, 1), Arrays.asList(store.imageFiles.size(), store.docFiles.size(),
                store.sheetFiles.size(), store.slideFiles.size(), store.pdfFiles.size()));
        store.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) store.fragments.get(4).getView();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row ends the store screen with the chosen file as its result.
        assertTrue(store.isFinishing());

        Intent chosen = shadowOf(store).getResultIntent();
        Object tabs = store.viewPager.getAdapter();
        storeRun.destroy();
        store.loadAllFiles(); // a scan that ends after the screen is gone builds no tabs on it
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter object must be the same one after loadAllFiles runs on a destroyed screen.
        assertSame(tabs, store.viewPager.getAdapter());
        shadowOf(remote).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals(remote.getString(StringResourceIds.tvc_file_uploading), ShadowToast.getTextOfLatestToast());
        CRC32 crc = new CRC32();
        crc.update(pdf);
        // The box reports the name, the length and the CRC32 in hex of what it received, so any
        // changed or lost byte fails the match.
        assertEquals("tv upload name=report.pdf 6000 bytes crc " + Long.toHexString(crc.getValue()), box.waitFor("tv upload", 5000));

        // Reusing the result with a FileSize extra of 41943041 bytes must bring the too-large
        // message instead of an upload.
        shadowOf(remote).receiveResult(pick, Activity.RESULT_OK, chosen.putExtra("FileSize", 41943041L));
        assertEquals(remote.getString(StringResourceIds.tvc_file_too_larger), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAgentsKeepTheirPacketsApartEndWhenStoppedAndTheHeartBeatStartsAgain() throws Exception {
        // The test binds the UDP port at SILENT itself and plays the TV: the agent's first packet
        // tells it where to answer, and try-with-resources closes the socket even on failure.
        try (DatagramSocket tv = new DatagramSocket(new InetSocketAddress(SILENT, TvRemoteActivity.PORT))) {
            MirrorRecvAgent recv = new MirrorRecvAgent(SILENT, TvRemoteActivity.PORT);
            List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
            recv.setFrameListener(frames::add);
            recv.startThreads();
            DatagramPacket greeting = new DatagramPacket(new byte[64], 64);
            tv.receive(greeting);
            Thread.sleep(300); // the agent now waits for data
            recv.sendSubscribe();
            byte[] unit = {(byte) 0xfe, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 4, 0, 0, 0, 1}; // a whole frame in one unit
            tv.send(new DatagramPacket(unit, unit.length, greeting.getSocketAddress()));
            await(() -> frames.size() == 1);
            assertArrayEquals(new byte[]{0, 0, 0, 1}, frames.get(0));
            recv.stop(); // nothing more comes
            // fecUnpacker becoming null is taken as the sign that the stop has completed.
            await(() -> recv.fecUnpacker == null);
        }

        box = new Receiver(BOX, "Box", null).start();
        HeartBeatAgent beat = new HeartBeatAgent(BOX, TvRemoteActivity.PORT, "S1");
        for (int run = 0; run < 2; run++) {
            long start = System.currentTimeMillis();
            beat.start();
            // lastHeartBeatTime must pass start + 500, so at least one answer came in more than
            // half a second after start; the loop runs twice to show that an agent whose socket
            // stop closed can start again.
            await(() -> beat.lastHeartBeatTime > start + 500); // the box answered a beat
            beat.stop();
            assertTrue(beat.socket.isClosed());
        }
    }

    static void type(Dialog dialog, String digits) {
        // Relies on the digit button ids being consecutive from pin_code_0, so '7' maps to
        // pin_code_0 + 7.
        for (char c : digits.toCharArray()) dialog.findViewById(ViewResourceIds.pin_code_0 + c - '0').performClick();
    }

    @Test
    public void aWrongPinIsAskedAgainTheRightOneOpensTheRemoteAndASilentBoxClosesIt() throws Exception {
        chooseBox("1234");
        Dialog first = ShadowDialog.getLatestDialog();
        TextView code = first.findViewById(ViewResourceIds.pin_code_value);
        TextView ok = first.findViewById(ViewResourceIds.pin_code_ok);
        type(first, "12390"); // a fifth digit is dropped
        assertEquals("1239", code.getText().toString());
        // Only four digits are kept, and OK is enabled at four; a backspace down to three disables
        // it.
        assertTrue(ok.isEnabled());
        first.findViewById(ViewResourceIds.pin_code_backspace).performClick();
        assertEquals("123", code.getText().toString());
        assertFalse(ok.isEnabled());
        type(first, "9");
        ok.performClick();
        // 1239 does not match the box's 1234, so the error toast shows and a new PIN dialog
        // replaces the first.
        awaitToast(StringResourceIds.tv_mirror_pincode_err);

        await(() -> ShadowDialog.getLatestDialog() != first);
        Dialog again = ShadowDialog.getLatestDialog();
        type(again, "1234");
        again.findViewById(ViewResourceIds.pin_code_ok).performClick();
        TvRemoteActivity remote = openRemote("session-1");
        // With the right PIN the remote opens for session-1 and subscribes to the box within ten
        // seconds.
        assertNotNull(box.waitFor("tv SUBSCRIBE", 10000));

        box.stop();
        // The field is nulled so tearDown does not stop the box a second time; the remote must
        // then finish on its own and show the timeout toast.
        box = null;
        await(remote::isFinishing);
        awaitToast(StringResourceIds.tv_mirror_timeout);
    }

    @Test
    public void theManagerReportsWhatTheBoxAnswers() throws Exception {
        box = new Receiver(BOX, "Box", null).start();
        TvMirrorClientManager manager = new TvMirrorClientManager(activity);
        List<String> found = Collections.synchronizedList(new ArrayList<>());
        manager.setDiscoveryListener((ip, supported, name, pin) -> found.add(ip + " " + supported + " " + name + " " + pin));
        manager.queryServer(BOX);
        manager.queryServer(SILENT);
        await(() -> found.size() == 2);
        // Each answer reports the ip, support, name and whether a PIN is needed; SILENT, with
        // nobody listening, comes back unsupported and with no name.
        assertEquals(Arrays.asList(BOX + " true Box false", SILENT + " false null false"), found);

        // Marking every TV side busy makes connect report the connection limit, while SILENT gives
        // the network error.
        for (AutoCloseable side : box.sides) if (side instanceof TvSide) ((TvSide) side).answers.busy = true;
        manager.connect(BOX);
        awaitToast(StringResourceIds.tv_mirror_max_conn_limited);
        manager.connect(SILENT);
        awaitToast(StringResourceIds.tv_mirror_network_err);
    }
}
