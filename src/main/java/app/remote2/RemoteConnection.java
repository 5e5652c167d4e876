/*
 * Keeps one TCP connection to a remote host, run by a worker thread over a non-blocking
 * SocketChannel and a Selector. connectTo sets the address and starts the thread, which opens the
 * socket, writes a fixed handshake, then loops sending commands and reading replies. Callers hand
 * over a command through pendingCommand under this object's monitor and wake the thread with
 * notify and selector wakeups, so only one command can wait at a time. Received bytes are cut into
 * length-prefixed frames whose commands become PlaybackController messages. Commands go out only
 * after a pairing reply; shutdown stops and joins the thread, while disconnectNow drops only the
 * socket, which the thread reopens while running stays true.
 */
package app.remote2;

import android.text.TextUtils;

import app.settings.AppConstants;
import app.discovery.PlaybackController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class RemoteConnection {
    public long connectTimeout = 10000;
    /**
     * Holds the object that getInstance creates on its first call and returns on every later call.
     */
    public static RemoteConnection instance;
    public InetSocketAddress address;
    public String host;
    /**
     * Command byte waiting for the worker, where 0 means none; callers store it under the monitor,
     * the worker clears it once the packet is built, and disconnectNow, shutdown and pulse discard
     * it.
     */
    public byte pendingCommand = 0;
    /**
     * Command the worker sent most recently; parseMessages uses it to route a reply of command 119
     * and resets it to 0 after every frame.
     */
    public byte lastCommand = 0;
    public Selector selector = null;
    public SocketChannel channel = null;
    /**
     * Holds outgoing handshake and command packets, but the worker also reads received bytes into
     * it, so a read replaces whatever packet it held.
     */
    public ByteBuffer writeBuffer = ByteBuffer.allocate(256);
    /**
     * Collects received bytes until a whole frame is present; the 256-byte capacity limits a frame
     * to 252 bytes after its 4-byte length.
     */
    public ByteBuffer readBuffer = ByteBuffer.allocate(256);
    /**
     * The worker loop runs while this is true, so clearing it is what ends the thread.
     */
    public boolean running = false;
    public boolean paired = false;
    public boolean connected = false;
    public Thread thread = null;
    /**
     * Sent inside command 19 packets; setSize stores them.
     */
    public int width, height;
    /**
     * Reset to 0 by every openChannel; while positive, writing command 19 also posts messages 4097
     * and 8194.
     */
    public int mediaPort = 0;

    /**
     * Creates a new RemoteConnection instance.
     */
    public RemoteConnection() {
        readBuffer.clear();
    }

    public static RemoteConnection getInstance() {
        if (instance == null) {
            instance = new RemoteConnection();
        }
        return instance;
    }

    /**
     * Stops the worker thread and closes the channel and selector.
     */
    public void shutdown() {
        // A connection that was never started, or is already stopped, has no thread or socket to
        // release.
        if (!running) return;
        pendingCommand = 0;
        //close the channels and connections
        running = false;
        paired = connected = false;
        synchronized (this) {
            this.notify();
        }
        try {
            if (selector != null) {
                selector.wakeup();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (Exception e) {
        }
        channel = null;

        try {
            // Waits for the worker to leave its loop before the selector is closed below.
            if (thread != null)
                thread.join();
            thread = null;
        } catch (InterruptedException e) {
        }
        thread = null;
        channel = null;
        if (selector != null) {
            try {
                // selectNow processes the key cancelled when the channel was closed before the
                // selector itself is closed.
                selector.selectNow();
                selector.close();
            } catch (IOException e) {
            }
            selector = null;

        }
    }

    public boolean connectTo(String ipaddress, int port) {
        if (ipaddress.contains("_"))
            ipaddress = ipaddress.substring(0, ipaddress.indexOf("_"));
        if (thread != null && (host == null || !ipaddress.equalsIgnoreCase(host) || port != address.getPort())) {
            shutdown();
            address = new InetSocketAddress(ipaddress, port);
            host = ipaddress;
        } else if (thread == null) {
            address = new InetSocketAddress(ipaddress, port);
            host = ipaddress;
        } else {
            synchronized (this) {
                this.notify();
            }
        }
        pendingCommand = 0;
        // Must be set before startThread, or the new thread would leave its loop at once;
        // startThread does nothing while a thread already exists.
        running = true;
        startThread();

        synchronized (this) {
            this.notify();
        }
        return true;
    }

    /**
     * Queues command 20. With no channel it only wakes the selector and returns; if an earlier
     * command is still pending it wakes the worker, allows 60 ms, then discards that command
     * before queueing 20.
     */
    public void pulse() {
        if (!running) return;
        if (channel == null) {
            try {
                if (selector != null)
                    selector.wakeup();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (pendingCommand != 0) {
            try {
                if (selector != null)
                    selector.wakeup();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(60);
            } catch (Exception e) {
            }
            pendingCommand = 0;
        }
        sendCommand(20);
    }

    /**
     * While a channel is open and an earlier command is still pending, notifies and waits up to 8
     * times 20 ms, about 160 ms, for the worker to take it; after that the new command overwrites
     * the old one whether or not it was sent.
     */
    public void sendCommand(int command) {
        synchronized (this) {
            if (channel != null) {
                for (int t = 0; t < 8 && pendingCommand != 0; t++) {
                    this.notify();
                    if (selector != null)
                        selector.wakeup();
                    try {
                        // Waiting gives up the monitor, so the worker can get in to send.
                        this.wait(20);
                    } catch (Exception e) {
                    }
                }
            }
            // Only the low 8 bits are kept, so 275 would be stored as 19.
            pendingCommand = (byte) (command & 0xFF);
            this.notify();
            if (selector != null)
                selector.wakeup();
        }
    }

    /**
     * Uses the same wait of about 160 ms for a pending command, then stores the size that the next
     * command 19 packet will carry.
     */
    public void setSize(int which, int width, int height) {
        synchronized (this) {
            int t;
            if (channel != null) {
                for (t = 0; t < 8 && pendingCommand != 0; t++) {
                    this.notify();
                    if (selector != null)
                        selector.wakeup();
                    try {
                        // Waiting gives up the monitor, so the worker can get in to send.
                        this.wait(20);
                    } catch (Exception e) {
                    }
                }
            }
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Fills writeBuffer with the 60-byte handshake that openChannel writes as soon as the socket
     * connects, then flips it so that it is ready to be written.
     */
    public void writeHandshake(ByteBuffer writeBuffer) {
        writeBuffer.clear();
        writeBuffer.put((byte) 0x00); //0
        writeBuffer.put((byte) 0x00); //1
        writeBuffer.put((byte) 0x00); //2
        writeBuffer.put((byte) 0x38); //3
        writeBuffer.put((byte) 0x99); //4
        writeBuffer.put((byte) 0x38); //5
        for (int i = 0; i < 22; i++) {
            writeBuffer.put((byte) 0x00);
        }
        // Offset 28 carries 0xFE only when AppConstants.extendedMode is set.
        if (AppConstants.extendedMode)
            writeBuffer.put((byte) 0xFE);
        else
            writeBuffer.put((byte) 0x00);

        writeBuffer.put((byte) 0x00);
        writeBuffer.put((byte) 0x00);
        writeBuffer.put((byte) 0x00);
        for (int i = 0; i < 12; i++) {
            writeBuffer.put((byte) 0x00);
        }

        for (int i = 0; i < 16; i++) {
            writeBuffer.put((byte) 0x00);
        }

        writeBuffer.flip();
    }

    /**
     * Every command gets a 21-byte block made of four header bytes, the command byte and 16 zeros;
     * command 19 is preceded by a 77-byte block holding width, height, a name and the device id,
     * 98 bytes in all, and both sizes fit the 256-byte buffer.
     */
    public void writePacket(ByteBuffer writeBuffer, byte command) {
        writeBuffer.clear();

        if (command == 19) {
            writeBuffer.put((byte) 0x00); //0
            writeBuffer.put((byte) 0x00); //1
            writeBuffer.put((byte) 0x00); //2
            writeBuffer.put((byte) 0x49); //3
            writeBuffer.put((byte) 0x30); //4

            // Written low byte first, so a width of 1920 (0x780) goes out as 0x80 0x07 0x00 0x00.
            writeBuffer.put((byte) (width & 0xFF));
            writeBuffer.put((byte) ((width >> 8) & 0xFF));
            writeBuffer.put((byte) ((width >> 16) & 0xFF));
            writeBuffer.put((byte) ((width >> 24) & 0xFF));

            writeBuffer.put((byte) (height & 0xFF));
            writeBuffer.put((byte) ((height >> 8) & 0xFF));
            writeBuffer.put((byte) ((height >> 16) & 0xFF));
            writeBuffer.put((byte) ((height >> 24) & 0xFF));

            writeBuffer.put((byte) 0x07);
            writeBuffer.put((byte) 0x00);
            writeBuffer.put((byte) 0x00);
            writeBuffer.put((byte) 0x00);

            // The padding loop below only adds zeros when the name ends before offset 47, and the
            // device id is then padded the same way up to offset 77.
            byte[] nameBytes = "android-".concat(AppConstants.getSender()).getBytes();
            writeBuffer.put(nameBytes);
            // fill the rest with zero
            int i = writeBuffer.position();
            for (; i < 47; i++) {
                writeBuffer.put((byte) 0x00);
            }

            //47
            if (!TextUtils.isEmpty(AppConstants.deviceId)) {
                byte[] phoneBytes = AppConstants.deviceId.getBytes();
                writeBuffer.put(phoneBytes);
            }
            i = writeBuffer.position();
            for (; i < 77; i++) {
                writeBuffer.put((byte) 0x00);
            }
        }
        //77

        writeBuffer.put((byte) 0x00); //0
        writeBuffer.put((byte) 0x00); //1
        writeBuffer.put((byte) 0x00); //2
        writeBuffer.put((byte) 0x11); //3
        writeBuffer.put(command); //4

        for (int i = 0; i < 16; i++) {
            writeBuffer.put((byte) 0x00);
        }

        writeBuffer.flip();
    }

    /**
     * Appends the newly read bytes to the field readBuffer, shadowed here by the parameter of the
     * same name, then handles each complete frame: a 4-byte big-endian length followed by that
     * many bytes, of which the first is the command. Overflow or a length outside 1 to 252
     * disconnects, and a partial frame stays buffered for the next read.
     */
    public final void parseMessages(ByteBuffer readBuffer) {
        while (readBuffer.hasRemaining()) {
            if (!this.readBuffer.hasRemaining()) {
                disconnectNow();
                return;
            }
            this.readBuffer.put(readBuffer.get());
        }
        while (this.readBuffer.position() > 4) {
            // Example: header bytes 00 00 00 05 give size 5, so the frame needs 9 bytes; with 7
            // buffered the method returns and waits, and with 12 buffered it handles the frame and
            // moves the 3 extra bytes to the front.
            int size = ((this.readBuffer.get(0) & 0xff) << 24) | ((this.readBuffer.get(1) & 0xff) << 16) | ((this.readBuffer.get(2) & 0xff) << 8) | (this.readBuffer.get(3) & 0xff);
            int cmdReadBufferPosition = this.readBuffer.position();
            if (size < 1 || size > this.readBuffer.capacity() - 4) {
                disconnectNow();
                return;
            }
            // From here size counts the header too, so the offsets below, such as the size > 16
            // test, refer to the whole frame.
            if ((size += 4) > cmdReadBufferPosition) {
                // not all data for command is available - return
                return;
            }
            int command = this.readBuffer.get(4) & 0xff;
            // Each known command becomes a PlaybackController message, some of them delayed; any
            // other command is still removed from the buffer.
            if (command == 25) {
                PlaybackController.getInstance().sendDelayedMessage(25, 25, 500L);
            } else if (command == 153) {
                //paired
                paired = true;
                PlaybackController.getInstance().sendDelayedMessage(102, 20L);
                // Reads bytes 8 to 11 as a big-endian port and bytes 12 to 15 as a big-endian
                // value; the extended flag is 1 only when the frame has a byte 16 equal to 0xFE
                // and AppConstants.extendedMode is also set, and message 8194 follows 300 ms after
                // message 4097.
                final int port = ((this.readBuffer.get(11) & 0xff) | ((this.readBuffer.get(10) & 0xff) << 8) | ((this.readBuffer.get(9) & 0xff) << 16) | ((this.readBuffer.get(8) & 0xff) << 24));
                boolean extended = false;
                if (size > 16) {
                    final int modeByte = this.readBuffer.get(16) & 0xff;
                    if (modeByte == 0xfe) {
                        extended = true;
                    }
                }
                final int assignedControlByte = this.readBuffer.get(15) & 0xff;
                int assignedControl = ((this.readBuffer.get(14) & 0xff) << 8) | ((this.readBuffer.get(13) & 0xff) << 16) | ((this.readBuffer.get(12) & 0xff) << 24) | assignedControlByte;
                PlaybackController.getInstance().sendDelayedMessage(4097, port, AppConstants.extendedMode && extended ? 1 : 0, assignedControl, 0L);
                PlaybackController.getInstance().sendDelayedMessage(8194, 300L);
            } else if (command == 20 || command == 23) {
                PlaybackController.getInstance().sendDelayedMessage(25, 0L);
            } else if (command == 119) {
                // The reply is routed by the command sent just before it, and since lastCommand is
                // reset after this frame a second 119 does nothing.
                if (lastCommand == 24)
                    PlaybackController.getInstance().sendMessage(24, null);
                else if (lastCommand == 20)
                    PlaybackController.getInstance().sendMessage(8198, null);
            } else if (command == 102) {
                PlaybackController.getInstance().sendDelayedMessage(102, 20L);
            } else if (command == 49) {
                PlaybackController.getInstance().sendMessage(0, null);
            } else if (command == 21) {
                PlaybackController.getInstance().sendMessage(21, null);
            } else if (command == 22) {
                PlaybackController.getInstance().sendMessage(22, null);
            } else if (command == 85) {
                PlaybackController.getInstance().sendMessage(85, null);
            } else if (command == 32) {
                // The byte right after the command is passed on as the message argument.
                int flag = this.readBuffer.get(5) & 0xFF;
                PlaybackController.getInstance().sendDelayedMessage(32, flag, 0L);
            }

            lastCommand = 0;

            // Bytes after the handled frame are copied to the front and the position is set to
            // their count, so the loop finds the next frame at offset 0.
            int i = 0;
            for (; i + size < cmdReadBufferPosition; i++) {
                this.readBuffer.put(i, this.readBuffer.get(i + size));
            }
            this.readBuffer.position(i);
        }
    }

    /**
     * Creates and starts the worker only if none exists; it keeps reconnecting and serving the
     * socket until running is cleared.
     */
    public void startThread() {
        if (thread != null) return;

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                int r;
                while (running) {
                    // When the connection attempt fails, the thread waits up to 2 s, or less if
                    // notified, before trying again.
                    if (channel == null)
                        openChannel();
                    if (!running)
                        break;
                    if (channel == null) {
                        try {
                            synchronized (RemoteConnection.this) {
                                RemoteConnection.this.wait(2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Until the pairing reply arrives, a queued command stays stored and is not
                    // sent.
                    if (pendingCommand != 0 && paired) {
                        // Taken under the monitor, so a command stored meanwhile is not cleared
                        // unsent.
                        synchronized (RemoteConnection.this) {
                            writePacket(writeBuffer, pendingCommand);
                            lastCommand = pendingCommand;
                            pendingCommand = 0;
                        }
                        try {
                            if (channel.write(writeBuffer) < 0)
                                disconnectNow();
                            else if (lastCommand == 19 && mediaPort > 0) {
                                // Posted only after a successful write of command 19, and only
                                // when a media port is known.
                                PlaybackController.getInstance().sendMessage(4097, mediaPort, null);
                                PlaybackController.getInstance().sendMessage(8194, null);
                            }
                        } catch (Exception ex) {
                            disconnectNow();
                        }
                    }
                    // A failed write above will have cleared the channel through disconnectNow.
                    if (channel == null) {
                        continue;
                    }
                    try {
                        // The 20 ms limit, and the further wait of up to 40 ms when nothing is
                        // ready, which notify can end early, let the loop return often enough to
                        // send queued commands.
                        r = selector.select(20);
                    } catch (IOException ex) {
                        continue;
                    } catch (CancelledKeyException ex) {
                        ex.printStackTrace();
                        continue;
                    }
                    if (r <= 0) {
                        try {
                            synchronized (RemoteConnection.this) {
                                RemoteConnection.this.wait(40);
                            }
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }
                    try {
                        for (Iterator<SelectionKey> i = selector.selectedKeys().iterator(); i.hasNext(); ) {
                            final SelectionKey key = i.next();
                            // Taken out of the selected set, or the next select would not report it again.
                            i.remove();
                            if (!key.isValid()) {
                                continue;
                            }
                            if (key.isReadable()) {
                                try {
                                    writeBuffer.clear();
                                    // Received bytes are read into writeBuffer, which is reused as
                                    // scratch space; only end of stream counts as a disconnect.
                                    if (channel.read(writeBuffer) < 0)
                                        disconnectNow();
                                    else {
                                        writeBuffer.flip();
                                        parseMessages(writeBuffer);
                                    }
                                } catch (Exception e) {
                                    disconnectNow();
                                }
                            } else if (key.isWritable()) {
                                // The write branch runs only while connected is false.
                                if (!connected) {
                                    try {
                                        if (channel.write(writeBuffer) < 0) {
                                            disconnectNow();
                                        }
                                    } catch (Exception ex) {
                                        disconnectNow();
                                    }
                                }
                            }
                            // After a disconnect the selector is closed, so the remaining selected
                            // keys are skipped.
                            if (channel == null)
                                break;
                        }
                    } catch (CancelledKeyException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    public boolean isPaired() {
        return paired;
    }

    /**
     * If a socket exists, posts message 0 to PlaybackController and closes the channel and
     * selector; it then always clears queued and last commands, flags and both buffers, discarding
     * partial frames, and returns true.
     */
    public final boolean disconnectNow() {
        if (channel != null) {
            PlaybackController.getInstance().sendMessage(0, null);
            try {
                if (channel != null) {
                    channel.socket().shutdownInput();
                    channel.close();
                }
            } catch (Exception ex) {
            }
            channel = null;
            try {
                if (selector != null) {
                    selector.selectNow();
                    selector.close();
                }
            } catch (Exception ex) {
            }
            selector = null;
        }
        pendingCommand = 0;
        lastCommand = 0;
        connected = paired = false;
        writeBuffer.clear();
        readBuffer.clear();
        return true;
    }

    /**
     * Opens a new non-blocking socket to address, creating the selector if needed, and polls up to
     * 300 times with 40 ms selects, about 12 s, for the connection to complete. The field channel
     * is set only after the handshake is written; on failure the socket and selector are closed
     * and, if still running, message 0 is posted.
     */
    public final boolean openChannel() {
        // This local shadows the field; the field is set only on success.
        boolean connected = false;
        // The media port is reset on each connection attempt.
        mediaPort = 0;
        try {
            if (selector == null)
                selector = Selector.open();
        } catch (IOException ex) {
            return false;
        }

        SocketChannel channel = null;
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.socket().setReuseAddress(true);
            channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
            channel.connect(address);

            int steps = 0;

            while (running && !connected && channel.isOpen()) {
                if (steps++ >= 300)
                    break;
                if (selector.select(40) > 0) {
                    Set<SelectionKey> keys = selector.selectedKeys();
                    for (SelectionKey key : keys) {
                        if (key.isValid()) {
                            if (!key.isConnectable()) {
                                continue;
                            }
                            final SocketChannel channel2 = (SocketChannel) key.channel();
                            if (channel2.isConnectionPending()) {
                                // An incomplete connect leaves the key loop, and the outer loop
                                // polls again.
                                if (!channel2.finishConnect()) {
                                    break;
                                }
                            }
                            writeHandshake(writeBuffer);
                            SocketChannel channel3 = channel2;
                            try {
                                channel2.write(writeBuffer);
                            } catch (Exception e) {
                                channel2.close();
                                channel3 = null;
                            }
                            if (channel3 != null) {
                                channel2.configureBlocking(false);
                                connected = true;
                                this.connected = true;
                                this.channel = channel;
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        // The selector is closed here as well, so the next attempt opens a new one.
        if (!connected) {
            try {
                if (channel != null && channel.isOpen()) {
                    channel.close();
                }
                selector.selectNow();
                selector.close();
                selector = null;
            } catch (Exception ex) {
            }
            if (running) {
                PlaybackController.getInstance().sendMessage(0, null);
            }
        }
        return connected;
    }
}
