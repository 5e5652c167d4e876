/*
 * Adapts an already-open WebSocket to the Connection contract, passing text frames to the message
 * listener and using the socket's closed callback as the error listener.
 */
package app.socket;

import com.koushikdutta.async.AsyncServer;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;

import com.koushikdutta.async.http.WebSocket;

public class SocketConnection implements Connection {
    public Connection.MessageListener listener;
    public WebSocket socket;
    public String id;

    public SocketConnection(WebSocket socket, String id) {
        this.socket = socket;
        this.id = id;
        // Binary frames are consumed and discarded; only text frames reach the listener.
        socket.setDataCallback(new DataCallback.NullDataCallback());
    }

    @Override
    public AsyncServer getServer() {
        return socket.getServer();
    }

    @Override
    public void setListener(Connection.MessageListener listener) {
        // Setting the same listener again changes nothing, so no second callback is installed;
        // null removes the string callback.
        if (this.listener == listener) return;

        if (listener == null) socket.setStringCallback(null);
        else socket.setStringCallback(new WebSocket.StringCallback() {
            @Override
            public void onStringAvailable(String message) {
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
        socket.send(message);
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
    public void setErrorListener(CompletedCallback errorListener) {
        // Replaces any closed callback set earlier on the socket.
        socket.setClosedCallback(errorListener);
    }

    @Override
    public boolean isConnected() {
        // State comes straight from the socket rather than from a stored flag.
        return socket.isOpen();
    }
}
