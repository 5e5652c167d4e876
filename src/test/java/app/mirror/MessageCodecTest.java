/*
 * Checks that MessageCodec reads a boolean and a string field from a JSON acknowledgement, and
 * that parseCommand gives null for text that is not JSON and for an object with no cmd field.
 */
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
    public void readsAckFieldsAndRejectsBadMessages() {
        String ack = "{\"cmd\":\"query-mirrorsrv-ack\",\"require_pincode\":true,\"srv-name\":\"Box\"}";
        assertTrue(codec.readBoolean(ack, MirrorKeys.REQUIRE_PIN_CODE));
        assertEquals("Box", codec.readString(ack, MirrorKeys.SERVER_NAME));
        // A key that is absent from the message reads as false rather than failing.
        assertFalse(codec.readBoolean("{\"cmd\":\"x\"}", MirrorKeys.REQUIRE_PIN_CODE));
        // The ack carries no session id, so the string read gives null.
        assertNull(codec.readString(ack, MirrorKeys.SESSION_ID));
        assertNull(codec.parseCommand("not json"));
        assertNull(codec.parseCommand("{\"port\":1}"));
    }
}
