package app.socket;

import app.stream.h_2;

import p2.a_2;
import p2.d_2;

import s2.d0_2;

/**
 * Adapts the socket type to Connection; the socket outlives nothing here, since disconnect closes
 * it.
 */
public class SocketConnection implements Connection {
    public Connection.MessageListener listener;
    public d0_2 socket;
    public String id;

    public SocketConnection(d0_2 socket, String id) {
        this.socket = socket;
        this.id = id;
        // Installed once at construction, before any listener is set.
        socket.O(new d_2.a_2(0));
    }

    @Override
    public h_2 getSession() {
        return socket.a();
    }

    @Override
    public void setListener(Connection.MessageListener listener) {
        // Same listener again is a no-op, so the socket callback is not replaced needlessly.
        if (this.listener == listener) return;

        // A null listener clears the socket callback, so later messages are dropped.
        if (listener == null) socket.k0(null);
        else socket.k0(new d0_2.c_2() {
            @Override
            public void a(String message) {
                listener.onMessage(message);
            }
        });

        this.listener = listener;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void send(String message) {
        socket.d(message);
    }

    @Override
    public void disconnect() {
        socket.close();
    }

    @Override
    public boolean isPersistent()
    {
        return true;
    }

    @Override
    public void setErrorListener(a_2 errorListener) {
        socket.g(errorListener);
    }

    @Override
    public boolean isConnected() {
        return socket.isOpen();
    }
}
