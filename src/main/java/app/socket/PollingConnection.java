/*
 * Emulates a message connection with plain HTTP: the constructor starts a GET poll, and each
 * successful poll passes its body to handleMessage and issues the next, so one poll is outstanding
 * at a time until a request fails. Outgoing messages are POSTed to the same URI; replies to
 * ordinary sends are parsed as incoming messages, while messages starting with "5" are sent
 * without reading a reply. Failures and disconnect both reach the error listener.
 */
package app.socket;

import android.net.Uri;

import com.koushikdutta.async.AsyncServer;

import com.koushikdutta.async.callback.CompletedCallback;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import com.koushikdutta.async.http.body.StringBody;

public class PollingConnection implements Connection {
    public Uri uri;
    public AsyncHttpClient client;
    public String id;
    public boolean connected;
    public CompletedCallback errorListener;
    public Connection.MessageListener listener;
    /**
     * The Unicode replacement character, used to split a response carrying several framed
     * messages.
     */
    public final static String SEPARATOR = "\uFFFD";

    public PollingConnection(AsyncHttpClient client, String uri, String id) {
        this.client = client;
        this.uri = Uri.parse(uri);
        this.id = id;
        poll();
        connected = true;
    }

    @Override
    public AsyncServer getServer() {
        return client.getServer();
    }

    @Override
    public void setListener(Connection.MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void send(String message) {
        // Messages starting with "5" go out without a reply handler, so no response is read as a
        // message.
        if (message.startsWith("5")) {
            sendData(message);
            return;
        }

        AsyncHttpRequest request = new AsyncHttpPost(buildUrl());
        request.setBody(new StringBody(message));
        client.executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
                if (e == null) handleMessage(result);
                else notifyError(e);
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
        // A null exception tells the listener this close came from disconnect rather than a
        // failure.
        notifyError(null);
    }

    @Override
    public boolean isPersistent()
    {
        return false;
    }

    @Override
    public void setErrorListener(CompletedCallback errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void notifyError(Exception e) {
        if(errorListener != null) errorListener.onCompleted(e);
    }

    public String buildUrl() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Adds t set to the current milliseconds so successive requests have different URLs;
        // existing query parameters on uri are kept.
        return uri.buildUpon().appendQueryParameter("t", timestamp).build().toString();
    }

    public void poll() {
        AsyncHttpGet request = new AsyncHttpGet(buildUrl());

        client.executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
                if (e == null) {
                    handleMessage(result);
                    // Re-polls only on success; after an error polling stops and nothing here
                    // restarts it.
                    poll();
                }
                else notifyError(e);
            }
        });
    }

    public void sendData(String data) {
        if (!data.startsWith("5")) return;

        AsyncHttpRequest request = new AsyncHttpPost(buildUrl());
        request.setBody(new StringBody(data));
        client.executeString(request, null);
    }

    public void handleMessage(String result) {
        // Without a listener incoming data is dropped, not queued.
        if (listener == null) return;

        if (!result.contains(SEPARATOR)) {
            // A body without the separator is one whole message.
            listener.onMessage(result);
            return;
        }

        // after the leading part, every second part is a message
        String[] parts = result.split(SEPARATOR);
        for (int i = 1; i < parts.length; i += 2)
            listener.onMessage(parts[i + 1]);
    }
}
