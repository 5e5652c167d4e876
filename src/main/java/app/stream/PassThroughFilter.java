/*
 * Buffered sink that passes each written buffer through transform to the wrapped sink, then
 * recycles the input buffer.
 */
package app.stream;

import com.koushikdutta.async.BufferedDataSink;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataSink;

public class PassThroughFilter extends BufferedDataSink {
    public PassThroughFilter(DataSink sink) {
        super(sink);
        setMaxBuffer(0);
    }

    public ByteBufferList transform(ByteBufferList bb) {
        return bb;
    }

    @Override
    public final void write(ByteBufferList bb) {
        // While earlier data is still buffered, a write returns without sending anything unless
        // the buffer limit is unlimited.
        if (isBuffering() && getMaxBuffer() != Integer.MAX_VALUE)
            return;
        super.write(transform(bb), true);

        if (bb != null)
            bb.recycle();
    }

}
