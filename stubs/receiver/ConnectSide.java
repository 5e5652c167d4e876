/*
 * Stand-in for the box's connect side: its jmDNS service "_eshow._tcp.local." and the UDP JSON query and
 * start on port 10000 (PIN when the receiver has one; 503 while busy).
 */
package receiver;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class ConnectSide implements AutoCloseable {

    public static final int PORT = 10000;
    public static final String SERVICE_TYPE = "_eshow._tcp.local.";

    public final Receiver receiver;
    public DatagramSocket socket;
    public JmDNS jmdns;
    public volatile boolean busy;
    /** Whether a session id the box issued passes as the PIN (the TV side's start). */
    public boolean takesSessionIds;

    public ConnectSide(Receiver receiver) {
        this.receiver = receiver;
    }

    public ConnectSide start() throws IOException {
        InetAddress host = InetAddress.getByName(receiver.host);
        socket = new DatagramSocket(new InetSocketAddress(host, PORT));
        Thread thread = new Thread(this::serve, "connect-side");
        thread.setDaemon(true);
        thread.start();
        jmdns = JmDNS.create(host, receiver.name);
        jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, receiver.name, PORT, "receiver"));
        receiver.log("registered " + SERVICE_TYPE + " " + receiver.name);
        return this;
    }

    public void serve() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                JSONObject request = new JSONObject(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                JSONObject reply = answer(request);
                byte[] data = reply.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            } catch (Exception e) {
                if (socket.isClosed()) return;
                receiver.log("connect bad request " + e.getMessage());
            }
        }
    }

    public JSONObject answer(JSONObject request) throws Exception {
        String cmd = request.optString("cmd");
        JSONObject reply = new JSONObject();
        if (cmd.equals("query-mirrorsrv-cmd")) {
            receiver.log("connect query");
            reply.put("cmd", "query-mirrorsrv-ack");
            reply.put("srv-name", receiver.name);
            reply.put("require_pincode", receiver.pin != null);
        } else if (cmd.equals("start-mirror-cmd")) {
            String pin = request.optString("pincode", null);
            boolean issued = takesSessionIds && pin != null && receiver.sessionIds.contains(pin);
            String code = busy ? "503" : receiver.pin != null && !receiver.pin.equals(pin) && !issued ? "404" : "200";
            receiver.log("connect start pin=" + pin + " -> " + code);
            reply.put("cmd", "start-mirror-ack");
            reply.put("result-code", code);
            if (code.equals("200")) {
                String session = "session-" + (receiver.sessionIds.size() + 1);
                receiver.sessionIds.add(session);
                reply.put("ssession-id", session);
            }
        }
        return reply;
    }

    @Override
    public void close() throws IOException {
        socket.close();
        jmdns.close();
    }
}
