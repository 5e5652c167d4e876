/*
 * Wraps another DataEmitter: setDataEmitter makes this object the source's data and end callback,
 * and each buffer received is re-emitted to this object's own data callback through
 * Util.emitAllData. The number of bytes that downstream consumed is counted and passed to the
 * DataTracker after each delivery. Pausing, resuming, closing and the server all come from the
 * source.
 */
package app.stream;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataEmitterBase;
import com.koushikdutta.async.DataTrackingEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.wrapper.DataEmitterWrapper;

/**
 * A {@link DataEmitter} that forwards all of its data
 * to a {@link DataCallback}.
 */
public class ForwardingSource extends DataEmitterBase implements DataEmitter, DataCallback, DataEmitterWrapper, DataTrackingEmitter {
    public DataEmitter source;

    public ForwardingSource() {
    }

    @Override
    public String charset() {
        return source == null ? null : source.charset();
    }

    @Override
    public AsyncServer getServer() {
        // Needs a source to have been set; the server, chunked, paused, resume and pause calls all
        // dereference it without a null check.
        return source.getServer();
    }
    public boolean closed;
    @Override
    public void close() {
        closed = true;
        if (source != null)
            source.close();
    }

    public int position;
    @Override
    public int getBytesRead() {
        return position;
    }

    @Override
    public void onDataAvailable(DataEmitter from, ByteBufferList b) {
        // Once closed, arriving buffers are recycled and dropped and the tracker is not called.
        if (closed) {
            if (b != null)
                b.recycle();
            return;
        }

        if (b != null) {
            // Example: 100 bytes arrive and the handler leaves 40 of them, so position grows by
            // 60.
            position += b.remaining();
            Util.emitAllData(this, b);
            // The remaining count after emitting is subtracted back, so position only advances by
            // the bytes the handler actually consumed.
            position -= b.remaining();
        }

        // Called even when b is null, with the unchanged count.
        if (listener != null)
            listener.onData(position);
    }

    @Override
    public boolean isChunked() {
        return source.isChunked();
    }

    @Override
    public boolean isPaused() {
        return source.isPaused();
    }

    @Override
    public void setDataEmitter(DataEmitter source) {
        // The previous source is detached so that it stops delivering into this wrapper.
        if (this.source != null)
            this.source.setDataCallback(null);
        this.source = source;
        this.source.setDataCallback(this);
        this.source.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception e) {
                // The source's end or error is reported as the end of this emitter.
                report(e);
            }
        });
    }

    @Override
    public DataEmitter getDataEmitter() {
        return source;
    }

    public DataTrackingEmitter.DataTracker listener;
    @Override
    public void setDataTracker(DataTrackingEmitter.DataTracker listener) {
        this.listener = listener;
    }

    @Override
    public DataTrackingEmitter.DataTracker getDataTracker() {
        return listener;
    }

    @Override
    public void resume() {
        source.resume();
    }

    @Override
    public void pause() {
        source.pause();
    }
}
