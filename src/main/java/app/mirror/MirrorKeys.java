/*
 * String constants for the JSON command protocol: the command values carried under CMD_KEY and the
 * field names that go with them.
 */
package app.mirror;

public class MirrorKeys {

    // Commands
    public static final String QUERY_MIRROR_CMD = "query-mirrorsrv-cmd";
    /**
     * MessageCodec builds the query, start, stop and heartbeat commands; neither ACK value has a
     * builder there.
     */
    public static final String QUERY_MIRROR_ACK = "query-mirrorsrv-ack";
    public static final String START_MIRROR_CMD = "start-mirror-cmd";
    public static final String START_MIRROR_ACK = "start-mirror-ack";
    public static final String STOP_MIRROR_CMD = "stop-mirror-cmd";
    public static final String HEART_BEAT = "heart_beat";

    // Key names
    public static final String CMD_KEY = "cmd";

    public static final String PIN_CODE = "pincode";
    public static final String SERVER_NAME = "srv-name";
    public static final String CLIENT_ID = "cli-id";
    public static final String SESSION_ID = "ssession-id";

    /**
     * No MessageCodec builder writes these fields; they can be read by passing the key to
     * readBoolean or readString.
     */
    public static final String REQUIRE_PIN_CODE = "require_pincode";
    public static final String RESULT_CODE = "result-code";

    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    public static final String PORT = "port";

}
