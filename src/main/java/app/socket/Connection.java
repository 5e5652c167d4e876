/*
 * Common contract for a text message channel, implemented over a WebSocket and over HTTP polling;
 * isPersistent tells them apart and errors arrive through one callback.
 */
package app.socket;

import com.koushikdutta.async.AsyncServer;

import com.koushikdutta.async.callback.CompletedCallback;

public interface Connection {
    AsyncServer getServer();

    void setListener(MessageListener listener);

    String getId();

    void send(String message);

    void disconnect();

    boolean isPersistent();

    void setErrorListener(CompletedCallback errorListener);

    boolean isConnected();

    interface MessageListener {
        void onMessage(String message);
    }
}
