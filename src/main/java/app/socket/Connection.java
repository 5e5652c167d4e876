package app.socket;

import app.stream.h_2;

import p2.a_2;

/**
 * Common contract over a persistent socket and an HTTP long-polling fallback; isPersistent tells
 * them apart.
 */
public interface Connection {
    h_2 getSession();

    void setListener(MessageListener listener);

    String getId();

    void send(String message);

    void disconnect();

    boolean isPersistent();

    void setErrorListener(a_2 errorListener);

    boolean isConnected();

    interface MessageListener {
        void onMessage(String message);
    }
}
