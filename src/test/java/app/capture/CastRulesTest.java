/*
 * Robolectric unit tests of the casting rules that need no live receiver. They cover how
 * RemoteConnection parses incoming bytes, how RtpPacketSender packs H.264 NAL units into RTP
 * packets, how ServiceHandler maps codes 21 and 22 to the recorder listeners, and how
 * RecorderProxy's width and height follow a setting. setUp starts MediaService and clears
 * AppConstants before each test, and tearDown drops the PlaybackController and RecorderProxy
 * singletons so that no test inherits another's instance. The shared calls list collects what
 * handlers and listeners were told.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.peldazo.eshowmedia.service.MediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.discovery.PlaybackController;
import app.remote2.RemoteConnection;
import app.settings.AppConstants;
import app.settings.SettingsStore;
import receiver.CastSide;
import recorder.RecorderListener;

@RunWith(RobolectricTestRunner.class)
public class CastRulesTest {

    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // MediaService and AppConstants hold static state shared by every test in the sandbox, so
        // both are reset first.
        MediaService.startMediaService(RuntimeEnvironment.getApplication());
        AppConstants.release();
    }

    @After
    public void tearDown() {
        PlaybackController.instance = null;
        RecorderProxy.instance = null;
    }

    /** Records what the connection posts to the controller instead of acting on it. */
    void recordPosts() {
        // Swapping in this handler records each message the connection posts as what:arg1:arg2
        // instead of running it, so the asserts can inspect the posts after the main looper is
        // idled.
        PlaybackController.getInstance().handler = new ServiceHandler() {
            @Override
            public void handleMessage(Message msg) {
                calls.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
            }
        };
    }

    @Test
    public void connectionParsesSplitJoinedAndBadMessages() {
        recordPosts();
        AppConstants.extendedMode = true;
        RemoteConnection connection = new RemoteConnection();
        // CastSide.message builds the bytes, and the three patched here make the message that must
        // come out as the post 4097:5002:1 and set the paired flag.
        byte[] paired = CastSide.message(153);
        paired[10] = 0x13;
        paired[11] = (byte) 0x8a;
        paired[16] = (byte) 0xfe;
        // Only the first 9 bytes arrive, so the message is incomplete: the connection must keep
        // them and post nothing yet.
        connection.parseMessages(ByteBuffer.wrap(paired, 0, 9));
        // Posted messages run only when the main looper is idled, so every check of calls follows
        // an idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        // The remaining bytes complete the message, which is then parsed as one and posted.
        connection.parseMessages(ByteBuffer.wrap(paired, 9, paired.length - 9));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.toString(), calls.contains("4097:5002:1"));
        assertTrue(connection.paired);

        calls.clear();
        ByteBuffer joined = ByteBuffer.allocate(40);
        // Two messages in a single buffer must both be parsed, in order; flip turns the written
        // buffer around for reading.
        joined.put(CastSide.message(21)).put(CastSide.message(22)).flip();
        connection.parseMessages(joined);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("21:0:0", "22:0:0"), calls);

        // Twenty-one zero bytes are not a valid message: the asserts require the connection to
        // drop its pairing and empty its read buffer.
        connection.parseMessages(ByteBuffer.wrap(new byte[21]));
        assertFalse(connection.paired);
        assertEquals(0, connection.readBuffer.position());
        // extendedMode is static, so it is turned back off for the tests that follow.
        AppConstants.extendedMode = false;
    }

    @Test
    public void rtpSplitsLargeNalsIntoFuAFragments() throws Exception {
        // A UDP socket on a free local port receives what the sender sends; the 2 s timeout makes
        // a missing packet fail the test instead of hanging it.
        DatagramSocket box = new DatagramSocket(0);
        box.setSoTimeout(2000);
        RtpPacketSender sender = new RtpPacketSender();
        sender.open("127.0.0.1", box.getLocalPort());
        // The frame holds two Annex B units: a 4-byte start code and a 10-byte unit with header
        // 0x67, then a 3-byte start code at bytes 14 to 16 and a 3000-byte unit with header 0x65.
        // The 0x11 fill keeps any further start code out of the data.
        byte[] frame = new byte[4 + 10 + 3 + 3000];
        java.util.Arrays.fill(frame, (byte) 0x11);
        frame[0] = frame[1] = frame[2] = frame[14] = frame[15] = 0;
        frame[3] = 1;
        frame[4] = 0x67;
        frame[16] = 1;
        frame[17] = 0x65;
        sender.sendNal(frame, 0, frame.length);
        // Each row gives the payload's first byte (NRI and type bits), the FU header and the
        // payload length. The 10-byte unit goes out whole. The 3000-byte unit drops its 1-byte
        // header, and its 2999 bytes are split 1398 + 1398 + 203, each after a 2-byte FU indicator
        // and header: 1400, 1400 and 205. 0x7c is NRI 3 with type 28; 0x85 marks the start with
        // type 5, 0x05 the middle, 0x45 the end.
        int[][] expected = {{0x67, 0, 10}, {0x7c, 0x85, 1400}, {0x7c, 0x05, 1400}, {0x7c, 0x45, 205}};
        int sequence = -1;
        for (int i = 0; i < expected.length; i++) {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            box.receive(packet);
            byte[] data = packet.getData();
            // The RTP sequence number sits big-endian in header bytes 2 and 3 and must rise by one
            // per packet.
            int seq = (data[2] & 0xff) << 8 | data[3] & 0xff;
            if (sequence >= 0) assertEquals(sequence + 1, seq);
            sequence = seq;
            // Keeps the type and NRI bits of the payload's first byte and drops the F bit.
            assertEquals(expected[i][0], data[12] & 0x1f | (data[12] & 0x60));
            if (i > 0) assertEquals(expected[i][1], data[13] & 0xff);
            // Taking away the 12-byte RTP header leaves the payload length.
            assertEquals(expected[i][2], packet.getLength() - 12);
            // The marker bit must be set on the last packet of the frame and on no other.
            assertEquals(i == expected.length - 1, (data[1] & 0x80) != 0);
        }
        sender.close();
        box.close();
    }

    @Test
    public void serviceHandlerActsOnTheBoxCodes() {
        AppConstants.addRecorderListener(new RecorderListener() {
            public void resumeAudio() { calls.add("resume"); }
            public void detach() {}
            public void suspendAudio() { calls.add("suspend"); }
        });
        ServiceHandler handler = new ServiceHandler();
        // handleMessage is called directly, with no looper: code 21 must resume the listeners'
        // audio and code 22 must suspend it, in that order.
        handler.handleMessage(handler.obtainMessage(21));
        handler.handleMessage(handler.obtainMessage(22));
        assertEquals(List.of("resume", "suspend"), calls);
    }

    @Test
    public void theSizeFollowsThePropScaleSettingBothWays() {
        Context app = RuntimeEnvironment.getApplication();
        RecorderProxy proxy = RecorderProxy.getInstance();
        // The address is set before init. init reads the proportional-scale setting each time it
        // runs, so a second call after changing the setting gives the other size: 404 wide with
        // the setting on, 406 with it off, both 720 high.
        proxy.setAddress("10.233.0.2");
        SettingsStore.getInstance().setPropScale(true);
        proxy.init(app, new Intent(), 0);
        assertEquals("404x720", proxy.getWidth() + "x" + proxy.getHeight());
        SettingsStore.getInstance().setPropScale(false);
        proxy.init(app, new Intent(), 0);
        assertEquals("406x720", proxy.getWidth() + "x" + proxy.getHeight());
    }
}
