// Stand-in for the receiver box's TV side, the "TV mirror" server the app's TvMirrorClientManager,
// MirrorRecvAgent, HeartBeatAgent and TvRemoteActivity talk to: UDP JSON commands on port 28886
// (query and start as on the connect port, heart_beat echo, stop), an H.264 test picture (encoded by the
// project's X264CodecHelper, packed by FecPacker) streamed to a client between SUBSCRIBE and BYE,
// the touch/pen/key messages of the remote screen, and an HTTP upload endpoint on port 28887.
package receiver;

import com.brinetix.fec.FecPacker;
import com.peldazo.eshowmedia.media.X264CodecHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

public class TvSide implements AutoCloseable {
    public static final int PORT = 28886, UPLOAD_PORT = 28887;
    /** The encoded test picture: a loop of frames, the first one SPS, PPS and IDR. */
    static List<byte[]> picture;

    final Receiver receiver;
    /** The box answers query and start (with its PIN or a session id it issued; 503 while busy) as on its connect port. */
    public final ConnectSide answers;
    final Set<SocketAddress> subscribers = ConcurrentHashMap.newKeySet();
    DatagramSocket socket;
    HttpServer http;
    FecPacker packer;

    public TvSide(Receiver receiver) {
        this.receiver = receiver;
        answers = new ConnectSide(receiver);
        answers.takesSessionIds = true;
    }

    public TvSide start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(receiver.host, PORT));
        http = HttpServer.create(new InetSocketAddress(receiver.host, UPLOAD_PORT), 0);
        http.createContext("/upload", this::upload);
        http.start();
        new Thread(this::serve, "tv-side").start();
        return this;
    }

    void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String text = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
            try {
                handle(text, packet.getSocketAddress());
            } catch (Exception e) {
                receiver.log("tv bad message " + text + ": " + e);
            }
        }
    }

    void handle(String text, SocketAddress from) throws Exception {
        switch (text) {
            case "GREETING":
                receiver.log("tv GREETING from " + from);
                return;
            case "SUBSCRIBE":
                if (subscribers.add(from)) new Thread(() -> stream(from), "tv-stream").start();
                return;
            case "BYE":
                subscribers.remove(from);
                receiver.log("tv BYE from " + from);
                return;
        }
        JSONObject message = new JSONObject(text);
        String cmd = message.getString("cmd"), session = message.optString("ssession-id");
        switch (cmd) {
            case "query-mirrorsrv-cmd":
            case "start-mirror-cmd":
                reply(from, answers.answer(message));
                break;
            case "heart_beat":
                reply(from, new JSONObject().put("cmd", "heart_beat").put("ssession-id", session));
                break;
            case "stop-mirror-cmd":
                receiver.log("tv stop " + session);
                break;
            default: // touch-event, pen-style, key-event
                receiver.log("tv " + cmd + " " + text);
        }
    }

    void reply(SocketAddress to, JSONObject message) throws IOException {
        byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }

    /** Sends the test picture's frames, ten a second, as FEC units until the client says BYE. */
    void stream(SocketAddress to) {
        try {
            List<byte[]> frames = picture();
            receiver.log("tv SUBSCRIBE from " + to + ", streaming " + frames.size() + " frames");
            for (int i = 0; subscribers.contains(to) && !socket.isClosed(); i = (i + 1) % frames.size()) {
                for (byte[] unit : pack(frames.get(i), i == 0)) socket.send(new DatagramPacket(unit, unit.length, to));
                Thread.sleep(100);
            }
        } catch (Exception e) {
            if (!socket.isClosed()) receiver.log("tv stream failed: " + e);
        }
    }

    List<byte[]> pack(byte[] frame, boolean key) {
        List<byte[]> units = new ArrayList<>();
        synchronized (FecPacker.class) { // the packer's callback and state are static
            if (packer == null) packer = new FecPacker(6, 4);
            FecPacker.setOnDataUnitCallback((b, n) -> units.add(Arrays.copyOf(b, n)));
            packer.nativeFecPackerWriteFrame(key ? 1 : 0, frame, frame.length);
        }
        return units;
    }

    /** Eight frames of colour bars moving one bar a frame, so the loop is seamless. */
    static synchronized List<byte[]> picture() throws InterruptedException {
        if (picture != null) return picture;
        int w = 320, h = 240;
        List<byte[]> frames = new ArrayList<>();
        X264CodecHelper codec = new X264CodecHelper(w, h, 400000, 10);
        codec.setCallback((buf, len) -> {
            synchronized (frames) {
                frames.add(Arrays.copyOf(buf, len));
            }
        });
        codec.start();
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < 200 && frames.size() < 8; i++) {
            for (int p = 0; p < w * h; p++) {
                int bar = (p % w * 8 / w + i) % 8;
                rgba[4 * p] = (byte) ((bar & 1) * 255);
                rgba[4 * p + 1] = (byte) ((bar & 2) * 127);
                rgba[4 * p + 2] = (byte) ((bar & 4) * 63);
                rgba[4 * p + 3] = (byte) 255;
            }
            codec.feedArgb(rgba, w * 4, w, h);
            Thread.sleep(20);
        }
        codec.stop();
        synchronized (frames) {
            return picture = new ArrayList<>(frames.subList(0, Math.min(8, frames.size())));
        }
    }

    void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        CRC32 crc = new CRC32();
        crc.update(body);
        receiver.log("tv upload " + exchange.getRequestURI().getQuery() + " " + body.length + " bytes crc "
                + Long.toHexString(crc.getValue()));
        exchange.sendResponseHeaders(200, 2);
        exchange.getResponseBody().write("ok".getBytes());
        exchange.close();
    }

    @Override
    public void close() {
        subscribers.clear();
        socket.close();
        http.stop(0);
        synchronized (FecPacker.class) {
            if (packer != null) packer.Destroy();
        }
    }
}
