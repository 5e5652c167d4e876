package app.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {

    private final MessageCodec codec = new MessageCodec();

    @Test
    public void buildsAndParsesMirrorMessages() {
        String start = codec.buildStartCommand("1234", "client-1");
        assertEquals(MirrorKeys.START_MIRROR_CMD, codec.parseCommand(start));
        assertEquals("1234", codec.readString(start, MirrorKeys.PIN_CODE));
        assertEquals("client-1", codec.readString(start, MirrorKeys.CLIENT_ID));

        String beat = codec.buildHeartBeat("s9");
        assertEquals(MirrorKeys.HEART_BEAT, codec.parseCommand(beat));
        assertEquals("s9", codec.readString(beat, MirrorKeys.SESSION_ID));
        assertEquals(MirrorKeys.QUERY_MIRROR_CMD, codec.parseCommand(codec.buildQueryCommand()));
        assertEquals("{\"cmd\":\"stop-mirror-cmd\"}", codec.buildStopCommand(null));
    }

    @Test
    public void readsAckFieldsAndRejectsBadMessages() {
        String ack = "{\"cmd\":\"query-mirrorsrv-ack\",\"require_pincode\":true,\"srv-name\":\"Box\"}";
        assertTrue(codec.readBoolean(ack, MirrorKeys.REQUIRE_PIN_CODE));
        assertEquals("Box", codec.readString(ack, MirrorKeys.SERVER_NAME));
        assertFalse(codec.readBoolean("{\"cmd\":\"x\"}", MirrorKeys.REQUIRE_PIN_CODE));
        assertNull(codec.readString(ack, MirrorKeys.SESSION_ID));
        assertNull(codec.parseCommand("not json"));
        assertNull(codec.parseCommand("{\"port\":1}"));
    }
}
