package app.stream;

public class PassThroughFilter extends BufferedEmitter {
    public PassThroughFilter(Emitter emitter) {
        super(emitter);
        setBufferLimit(0);
    }

    public BufferList transform(BufferList bb) {
        return bb;
    }

    @Override
    public final void forward(BufferList bb) {
        // While buffering with a finite limit the buffer is dropped without being recycled; only
        // an unlimited limit lets data through.
        if (isBuffering() && getBufferLimit() != Integer.MAX_VALUE)
            return;
        super.emit(transform(bb), true);

        // The input is recycled after emitting even if transform returned the same list, so
        // transform must not keep it.
        if (bb != null)
            bb.recycle();
    }

}
