package utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One UDP socket (broadcast allowed) for a request and its replies.
 */
public class UdpClient {

    public DatagramSocket socket;

    public UdpClient() throws IOException {
        // Bound to any free local port, which is where replies arrive.
        socket = new DatagramSocket();
        socket.setBroadcast(true);
    }

    public void send(String host, int port, byte[] data) throws IOException {
        // Resolves host on every send, which can block on a DNS lookup.
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
    }

    /**
     * Waits for the next datagram, up to the socket's timeout.
     */
    public DatagramPacket receive() throws IOException {
        // Longer datagrams are cut to 4096 bytes; read getLength for the size received. Without a
        // timeout set, this blocks until a datagram comes.
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        socket.receive(packet);
        return packet;
    }

    public void close() {
        socket.close();
    }
}
