package app.stream;

import callback.CompletionHandler;
import callback.DataHandler;
import core.Forwarder;

/**
 * A {@link DataSource} that forwards all of its data
 * to a {@link DataHandler}.
 */
public class ForwardingSource extends SourceBase implements DataSource, DataHandler, Forwarder, TrackingSource {
    public DataSource source;

    public ForwardingSource() {
        super(0);
    }

    @Override
    public String getPath() {
        return source == null ? null : source.getPath();
    }

    @Override
    public SourceState getState() {
        // Needs a source to have been set; the state, live, seekable, prepare and pause calls all
        // dereference it without a null check.
        return source.getState();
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
    public int getPosition() {
        return position;
    }

    @Override
    public void transfer(DataSource from, BufferList b) {
        // Once closed, incoming buffers are recycled and dropped instead of forwarded, and the
        // listener is not told.
        if (closed) {
            b.recycle();
            return;
        }

        if (b != null)
            position += b.remaining();
        Emitters.emitAll(this, b);
        // The remaining count after emitting is subtracted back, so position only advances by the
        // bytes the handler actually consumed; this line dereferences b even when it is null.
        position -= b.remaining();

        int pos = position;
        if (listener != null)
            listener.onPosition(pos);
    }

    @Override
    public boolean isLive() {
        return source.isLive();
    }

    @Override
    public boolean isSeekable() {
        return source.isSeekable();
    }

    @Override
    public void setSource(DataSource source) {
        // Detaches from the previous source first so it stops delivering data into this forwarder
        // after the swap.
        if (this.source != null)
            this.source.setDataHandler(null);
        this.source = source;
        this.source.setDataHandler(this);
        // Completion of the wrapped source is reported as completion of this forwarder.
        this.source.setCompletionHandler(new CompletionHandler() {
            @Override
            public void onComplete(Exception e) {
                notifyComplete(e);
            }
        });
    }

    @Override
    public DataSource getSource() {
        return source;
    }

    public TrackingSource.Listener listener;
    @Override
    public void setListener(TrackingSource.Listener listener) {
        this.listener = listener;
    }

    @Override
    public TrackingSource.Listener getListener() {
        return listener;
    }

    @Override
    public void prepare() {
        source.prepare();
    }

    @Override
    public void pause() {
        source.pause();
    }

    /**
     * The int argument is ignored; it behaves like the no-argument constructor.
     */
    public ForwardingSource(int i) {
        super(0);
    }
}
