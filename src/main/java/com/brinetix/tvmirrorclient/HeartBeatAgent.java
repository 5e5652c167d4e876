package com.brinetix.tvmirrorclient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import app.mirror.MessageCodec;

/**
 * Sends periodic UDP heartbeats to host:port and watches for replies. If no "heart_beat" reply
 * arrives for more than 8 seconds, the timeout listener fires once per second until a reply comes.
 */
public class HeartBeatAgent {
    public String tag = "HeartBeatAgent";

    public String host;

    public int port;

    public String sessionId;

    public DatagramSocket socket;

    public DatagramPacket packet;

    public MessageCodec codec;

    public volatile boolean stopped = false;

    /**
     * Written by the receive thread and read by the watchdog thread; it is reset when the watchdog
     * starts so the first check has a fresh baseline.
     */
    public long lastHeartBeatTime;

    public TimeoutListener listener;

    public byte[] receiveBuffer = new byte[128];

    public HeartBeatAgent(String host, int port, String sessionId) {
        this.host = host;
        this.port = port;
        this.sessionId = sessionId;
        codec = new MessageCodec();
    }

    public void setTimeoutListener(TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until start has created the socket. An unresolvable host drops the send; a
     * send failure is only logged.
     */
    public void sendStopCommand() {
        if (socket == null) {
            return;
        }

        DatagramPacket packet;
        try {
            InetAddress ia = InetAddress.getByName(host);
            String message = codec.buildStopCommand(sessionId);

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
     * Same as sendStopCommand, but the payload goes through buildHeartBeat instead of buildStopCommand.
     */
    public void sendHeartBeat() {
        if (socket == null) {
            return;
        }

        DatagramPacket packet;
        try {
            InetAddress ia = InetAddress.getByName(host);
            String message = codec.buildHeartBeat(sessionId);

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
     * Starts two threads that both run until stop() sets stopped: a receiver that records reply
     * times and a watchdog that checks for timeouts and sends beats.
     */
    public void start() {
        stopped = false;

        new Thread() {
            @Override
            public void run() {
                super.run();

                if (socket == null || socket.isClosed()) {
                    try {
                        socket = new DatagramSocket(null);
                        socket.setReuseAddress(true);

                    } catch (SocketException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // Only reached when an open socket already exists, and it replaces that
                        // socket with one bound to port.
                        socket = new DatagramSocket(port);

                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }

               while(!stopped) {
                     DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);

                    try {
                        socket.receive(packet);

                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }

                    byte[] buff = packet.getData();
                    // Decodes the whole 128-byte buffer, not just packet.getLength(), so bytes
                    // left over from an earlier, longer packet are part of the string passed to
                    // parseCommand.
                    String info = new String(buff, 0, buff.length);

                    info = codec.parseCommand(info);

                    if ("heart_beat".equals(info)) {
                        lastHeartBeatTime = System.currentTimeMillis();
                    }
                }


            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                super.run();
                lastHeartBeatTime = System.currentTimeMillis();

                while (!stopped) {
                    try {
                        Thread.sleep(1000);

                        // no heartbeat reply for more than 8 seconds
                        long current = System.currentTimeMillis();
                        // Checked every second, so a timeout is reported between 8 and about 9
                        // seconds after the last reply. Example: last reply at t=0 ms, check at
                        // t=9000 gives 9000 > 8000 and fires.
                        if (current - lastHeartBeatTime > 8000) {
                            if (listener != null) {
                                listener.onTimeout();
                            }
                        }

                        sendHeartBeat();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The stop command is sent before the flag is set, while the socket is still in use. Closing the
     * socket then ends the blocked receive; the watchdog notices stopped on its next loop check.
     */
    public void stop() {
        sendStopCommand();
        stopped = true;
        if (socket != null) socket.close();
    }

    public interface TimeoutListener {
        void onTimeout();
    }

}
