/*
 * Receives a mirrored stream over UDP from host:port and passes decoded frames to a FrameListener.
 * startThreads runs two threads that share the socket and the stopped flag. One creates the
 * socket, sends GREETING, feeds each datagram of an accepted length to the FEC unpacker until
 * stopped, and then destroys the unpacker. The other sends SUBSCRIBE every two seconds. Frames
 * come back from the unpacker through onFrame, and stop sends BYE, sets the flag and closes the
 * socket.
 */
package com.brinetix.tvmirrorclient;

import com.brinetix.fec.FecUnpacker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MirrorRecvAgent implements FecUnpacker.OnFrameCallback {
    public String tag = "TvMirrorRecvAgent";

    public String host;
    public int port;

    public DatagramSocket socket;
    public DatagramPacket lastPacket;
    public volatile boolean stopped;

    public FrameListener frameListener;

    public FecUnpacker fecUnpacker;

    /**
     * Reused for every receive. A datagram longer than 8192 bytes is cut to this size and then
     * fails the length check in receiveFrame.
     */
    public byte[] receiveBuffer = new byte[8192];


    public MirrorRecvAgent(String host, int port) {
        this.host = host;
        this.port = port;
        stopped = false;

        fecUnpacker = new FecUnpacker();
        // The callback is registered through a static FecUnpacker method, not on the instance
        // created above.
        FecUnpacker.setOnFrameCallback(this);
    }

    @Override
    public void onFrame(byte[] data, int frameSize) {
        // frameListener must be set before frames arrive, or this throws. The unpacker reuses its
        // buffer, so the listener gets a copy of just this frame's bytes.
        frameListener.onFrame(java.util.Arrays.copyOf(data, frameSize));
    }

    public void startThreads() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (socket == null || socket.isClosed()) {
                    try {
                        // The socket is left unbound here; Java binds it to an ephemeral local
                        // port on the first send, and the peer sees that port as the source.
                        socket = new DatagramSocket(null);
                        socket.setReuseAddress(true);

                        int receiveBufferSize = socket.getReceiveBufferSize();
                        // Raised to 1 MiB (1048576 bytes) when smaller; the size is a request that
                        // the OS may adjust.
                        if (receiveBufferSize < 1024 * 1024) {
                            socket.setReceiveBufferSize(1024 * 1024);
                        }

                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        socket = new DatagramSocket(port);

                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }

                sendMessage("GREETING");

                while (!stopped) {
                    try {
                        receiveFrame();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }

                // Reached only after stop ends the loop; nulling the field makes the check in
                // receiveFrame skip any further writes.
                if (fecUnpacker != null) {
                    fecUnpacker.Destroy();
                    fecUnpacker = null;
                }
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                super.run();

                while (!stopped) {
                    try {
                        // Until the receiver thread has created the socket, sendMessage drops
                        // these sends at its null check.
                        sendMessage("SUBSCRIBE");

                        Thread.sleep(2000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * BYE is sent before the stop flag is set, while the socket is still usable; closing the
     * socket then ends the blocked receive, so the unpacker is released.
     */
    public void stop() {
        sendBye();
        stopped = true;
        if (socket != null) socket.close();
    }

    public final void sendGreeting() {
        sendMessage("GREETING");
    }

    public final void sendBye() {
        sendMessage("BYE");
    }

    public final void sendSubscribe() {
        sendMessage("SUBSCRIBE");
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    /**
     * Resolves host on every call and encodes with the platform default charset. A null socket, an
     * unknown host or a send error each end the call without sending; the last two print a stack
     * trace.
     */
    public void sendMessage(String message) {
        if (socket == null) {
            return;
        }

        DatagramPacket packet;
        try {
            InetAddress ia = InetAddress.getByName(host);

            packet = new DatagramPacket(message.getBytes(), message.getBytes().length, ia, port);

        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        }

        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on every path: after one accepted packet, or once stopped. The caller loops on
     * it, and frames arrive through onFrame.
     */
    public byte[] receiveFrame() throws SocketException {
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            int packetLen = packet.getLength();
            byte[] buffer = packet.getData();

            // packets outside 6..1006 bytes are ignored
            if (packetLen <= 1006 && packetLen >= 6) {
                if (fecUnpacker!=null) {
                    // Passes the shared receive buffer and the packet length; the next receive
                    // overwrites that buffer.
                    FecUnpacker.nativeFecUnpackerWriteDataUnit(buffer, packetLen);
                }
                return null;
            }
        }
        return null;
    }

    public interface FrameListener {
        void onFrame(byte[] data);
    }
}
