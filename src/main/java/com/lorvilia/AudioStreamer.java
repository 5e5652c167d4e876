package com.lorvilia;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Streams PCM to the receiver's audio port as UDP datagrams, sent from a thread of its own so the
 * audio source is never held up by the network.
 */
public class AudioStreamer {

    /**
     * Upper size of one datagram's payload. A write of 2500 bytes is queued as 1024, 1024 and 452.
     */
    public static final int MAX_DATAGRAM = 1024;

    public String host;
    public int port;
    public DatagramSocket socket;
    public Thread thread;
    public volatile boolean running;
    /**
     * Unbounded, so offer never fails and write never blocks the audio source.
     */
    public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();

    public AudioStreamer(Context context) {
    }

    public void setDestination(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized void start() {
        // A second start while running keeps the existing socket and thread.
        if (running) return;
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            e.printStackTrace();
            // If the socket cannot open, running stays false, and write then drops everything.
            return;
        }
        running = true;
        // The thread keeps its own reference, because stop sets the field to null.
        final DatagramSocket out = socket;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // host is resolved once, on the sender thread. setDestination must come before
                    // start.
                    InetAddress address = InetAddress.getByName(host);
                    while (running) {
                        // The timed poll lets the loop see running turn false within about 100 ms,
                        // even when nothing is queued.
                        byte[] data = queue.poll(100, TimeUnit.MILLISECONDS);
                        if (data != null) {
                            out.send(new DatagramPacket(data, data.length, address, port));
                        }
                    }
                } catch (Exception e) {
                    // stop closes the socket under a blocked send. The exception that follows is
                    // expected and not logged.
                    if (running) e.printStackTrace();
                }
            }
        }, "AudioStreamer");
        thread.start();
    }

    /**
     * Queues length bytes of PCM, cut into datagrams of at most MAX_DATAGRAM bytes.
     */
    public void write(byte[] samples, int length) {
        if (!running) return;
        // length must not exceed samples.length. A length of 0 queues nothing.
        for (int offset = 0; offset < length; offset += MAX_DATAGRAM) {
            byte[] chunk = new byte[Math.min(MAX_DATAGRAM, length - offset)];
            System.arraycopy(samples, offset, chunk, 0, chunk.length);
            queue.offer(chunk);
        }
    }

    /**
     * Drops what is queued and not yet sent, e.g. after a pause or a seek.
     */
    public void reset() {
        queue.clear();
    }

    public synchronized void stop() {
        // running is cleared first so the loop exits. Closing the socket then breaks a send in
        // progress.
        running = false;
        queue.clear();
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (thread != null) {
            try {
                // Waits at most one second. The reference is dropped even if the thread still
                // runs.
                thread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }
}
