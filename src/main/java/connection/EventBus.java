/*
 * Holds one shared connector, created on first use. sendCommand queues work on a single worker
 * thread, so commands run one at a time in call order. A query reply either reports that a PIN is
 * needed, when the receiver wants one and none is stored, or goes straight on to the start
 * command. A start reply's result code picks connected, PIN error, overflow or network error.
 * connected is set only on a 200 reply and is read through isConnected.
 */
package connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peldazo.eshowmedia.service.MediaService;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.discovery.PlaybackController;
import app.mirror.DeviceInfo;
import app.mirror.MessageCodec;
import app.mirror.MirrorKeys;
import app.settings.AppConstants;
import callback.ClientCallback;
import res.R;
import utils.UdpClient;

/**
 * Connects to a receiver: its commands run on a thread of their own, speak the mirror JSON over UDP
 * to the receiver's port, and answer on the main thread through the registered ClientCallbacks.
 * Command 6 asks whether the receiver wants a PIN, command 5 starts the session.
 */
public class EventBus {

    public static final int CMD_START = 5;
    public static final int CMD_QUERY = 6;
    /**
     * Receive timeout for each exchange; one lost datagram fails the command, with no retry.
     */
    public static final int TIMEOUT_MS = 3000;

    public static EventBus instance;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MessageCodec codec = new MessageCodec();
    public volatile boolean connected;

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void init(Context context, int iconRes, int port) {
        MediaService.startMediaService(context);
        PlaybackController.getInstance().setIconResource(context, iconRes);
        // Stored globally; exchange sends every request to this port.
        AppConstants.serverPort = port;
    }

    public void sendCommand(final DeviceInfo device, final int command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runCommand(device, command);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void runCommand(DeviceInfo device, int command) {
        if (command == CMD_QUERY) {
            // A null reply means the send, the receive or the wait failed, and it is reported as
            // the network error.
            String reply = exchange(device, codec.buildQueryCommand());
            if (reply == null) {
                answerError(R.string.connect_net);
            } else if (codec.readBoolean(reply, MirrorKeys.REQUIRE_PIN_CODE) && AppConstants.pinCode == null) {
                answer(new Answer() {
                    public void to(ClientCallback callback) {
                        callback.onPinRequired();
                    }
                });
            } else {
                // Runs directly on the same worker thread rather than being queued again.
                runCommand(device, CMD_START);
            }
        } else if (command == CMD_START) {
            String reply = exchange(device, codec.buildStartCommand(AppConstants.pinCode, AppConstants.deviceId));
            String result = reply == null ? null : codec.readString(reply, MirrorKeys.RESULT_CODE);
            // The literal comes first, so a null result from a missing reply falls through to the
            // final network error.
            if ("200".equals(result)) {
                AppConstants.mirrorSessionId = codec.readString(reply, MirrorKeys.SESSION_ID);
                connected = true;
                answer(new Answer() {
                    public void to(ClientCallback callback) {
                        callback.onConnected();
                    }
                });
            } else if ("404".equals(result)) {
                answerError(R.string.tv_mirror_pincode_err);
            } else if ("503".equals(result)) {
                answerError(R.string.conn_overflow);
            } else {
                answerError(R.string.connect_net);
            }
        }
    }

    /**
     * Sends one request and waits for its reply; null when none came within the timeout.
     */
    public String exchange(DeviceInfo device, String request) {
        UdpClient udp = null;
        try {
            udp = new UdpClient();
            // Without a timeout, receive could block the single worker thread forever, and every
            // later command would wait behind it.
            udp.socket.setSoTimeout(TIMEOUT_MS);
            udp.send(device.address, AppConstants.serverPort, request.getBytes());
            DatagramPacket reply = udp.receive();
            // Only the received length is decoded, in the platform default charset, the same one
            // getBytes used for the request.
            return new String(reply.getData(), 0, reply.getLength());
        } catch (Exception e) {
            return null;
        } finally {
            if (udp != null) udp.close();
        }
    }

    public interface Answer {
        void to(ClientCallback callback);
    }

    public void answer(final Answer answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so a callback that adds or removes callbacks does not
                // disturb this loop.
                for (ClientCallback callback : new ArrayList<>(AppConstants.getClientCallbacks())) {
                    answer.to(callback);
                }
            }
        });
    }

    public void answerError(int message) {
        // The text is resolved on the worker thread before the answer is posted.
        final String text = MediaService.getAppContext().getString(message);
        answer(new Answer() {
            public void to(ClientCallback callback) {
                callback.onError(text);
            }
        });
    }
}
