/*
 * Stand-in for the box's cast side: the TCP control connection on 10000 (4-byte big-endian length framing),
 * the media port it assigns (RTP H.264, or FEC units in the extended mode) and the audio port 39999.
 */
package receiver;

import com.brinetix.fec.FecUnpacker;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class CastSide implements AutoCloseable {

    public static final int CONTROL_PORT = 10000;
    public static final int AUDIO_PORT = 39999;

    public final Receiver receiver;
    public ServerSocket control;
    public DatagramSocket media;
    public DatagramSocket audio;
    public volatile Socket client;
    public volatile boolean extended;
    public final AtomicLong audioBytes = new AtomicLong();
    public final int[] nalCounts = new int[32];
    public int frames;
    public FecUnpacker unpacker;

    public CastSide(Receiver receiver) {
        this.receiver = receiver;
    }

    public CastSide start() throws IOException {
        InetAddress host = InetAddress.getByName(receiver.host);
        control = new ServerSocket();
        control.setReuseAddress(true);
        control.bind(new InetSocketAddress(host, CONTROL_PORT));
        media = new DatagramSocket(new InetSocketAddress(host, 0));
        audio = new DatagramSocket(new InetSocketAddress(host, AUDIO_PORT));
        thread("cast-control", this::acceptLoop);
        thread("cast-media", this::mediaLoop);
        thread("cast-audio", this::audioLoop);
        return this;
    }

    public void thread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    public void acceptLoop() {
        while (!control.isClosed()) {
            try (Socket socket = control.accept()) {
                client = socket;
                receiver.log("cast connected from " + socket.getInetAddress().getHostAddress());
                serve(socket);
            } catch (IOException e) {
                // the phone hung up, or the box stops
            }
            client = null;
            if (!control.isClosed()) receiver.log("cast disconnected");
        }
    }

    public void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            int type = body[0] & 0xff;
            if (type == 0x99) {
                extended = body[24] == (byte) 0xfe;
                receiver.log("handshake extended=" + extended);
                byte[] paired = message(153);
                int port = media.getLocalPort();
                for (int i = 0; i < 4; i++) paired[8 + i] = (byte) (port >> (24 - 8 * i));
                paired[16] = (byte) (extended ? 0xfe : 0);
                out.write(paired);
            } else if (type == 0x30) {
                receiver.log("size " + le(body, 1) + "x" + le(body, 5) + " name=" + text(body, 13, 43)
                        + " id=" + text(body, 43, 73));
            } else {
                receiver.log("command " + type);
                if (type == 20) out.write(message(25));
                if (type == 24) out.write(message(119));
            }
        }
    }

    /** A box message: length 16 after the header, the command at byte 4. */
    public static byte[] message(int command) {
        byte[] message = new byte[20];
        message[3] = 16;
        message[4] = (byte) command;
        return message;
    }

    public static int le(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    public static String text(byte[] data, int from, int to) {
        int end = from;
        while (end < to && data[end] != 0) end++;
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }

    public void mediaLoop() {
        byte[] buffer = new byte[2048];
        while (!media.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                media.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (extended) {
                if (unpacker == null) {
                    unpacker = new FecUnpacker();
                    FecUnpacker.setOnFrameCallback(this::onFrame);
                }
                FecUnpacker.nativeFecUnpackerWriteDataUnit(packet.getData(), packet.getLength());
            } else if (packet.getLength() > 12) {
                // RTP: the NAL type of a single NAL packet, or of the NAL a starting FU-A fragment opens
                int nal = buffer[12] & 0x1f;
                if (nal == 28) nal = (buffer[13] & 0x80) != 0 ? buffer[13] & 0x1f : -1;
                if (nal >= 0) countNal(nal, "rtp");
                if ((buffer[1] & 0x80) != 0) countFrame();
            }
        }
    }

    /** A whole frame the FEC units rebuilt (Annex-B). */
    public void onFrame(byte[] frame, int length) {
        for (int i = 0; i + 3 < length; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) countNal(frame[i + 3] & 0x1f, "fec");
        }
        countFrame();
    }

    public synchronized void countNal(int type, String how) {
        if (nalCounts[type]++ == 0) receiver.log("video nal " + type + " via " + how);
    }

    public synchronized void countFrame() {
        if (++frames == 1) receiver.log("video frames started");
    }

    public void audioLoop() {
        byte[] buffer = new byte[65536];
        while (!audio.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                audio.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (audioBytes.getAndAdd(packet.getLength()) == 0) receiver.log("audio started");
        }
    }

    @Override
    public void close() throws IOException {
        control.close();
        media.close();
        audio.close();
        Socket socket = client;
        if (socket != null) socket.close();
    }
}
