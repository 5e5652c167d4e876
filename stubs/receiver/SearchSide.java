/*
 * Stand-in for the box's answer to the multicast device search (SearchDevice on 224.0.1.2:50000):
 * a SearchDeviceAck with its name and address, sent to the same group.
 */
package receiver;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

public class SearchSide implements AutoCloseable {

    public static final String GROUP = "224.0.1.2";
    public static final int PORT = 50000;

    public final Receiver receiver;
    public MulticastSocket socket;

    public SearchSide(Receiver receiver) {
        this.receiver = receiver;
    }

    public SearchSide start() throws IOException {
        socket = new MulticastSocket(PORT);
        socket.joinGroup(InetAddress.getByName(GROUP));
        Thread thread = new Thread(this::serve, "search-side");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void serve() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JSONObject request = new JSONObject(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                if (!"SearchDevice".equals(request.optString("MsgName"))) continue;
                receiver.log("search from " + request.optString("Odm_Name"));
                JSONObject ack = new JSONObject();
                ack.put("MsgName", "SearchDeviceAck");
                ack.put("Wifi_SSID", receiver.name);
                ack.put("Wired_IpAddr", receiver.host);
                byte[] data = ack.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(GROUP), PORT));
            } catch (Exception e) {
                if (socket.isClosed()) return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
