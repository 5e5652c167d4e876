/*
 * Drives ForwardingSource and PassThroughFilter by hand, with no network. Upstream is an emitter
 * whose data the test pushes through Util.emitAllData, and whose pause, resume and close only set
 * the flags the assertions read. SlowSink accepts at most two bytes per write, so part of any
 * longer write is left pending. The first test checks forwarding, pause propagation, byte counting
 * and detaching. The second checks that PassThroughFilter keeps what the sink did not take and
 * flushes it when the sink becomes writable.
 */
package app.stream;

import static org.junit.Assert.*;

import com.koushikdutta.async.*;
import com.koushikdutta.async.callback.*;

import org.junit.Test;

import java.util.*;

public class StreamTest {
    /** An upstream emitter the test drives by hand. */
    static class Upstream extends DataEmitterBase {
        boolean paused, closed;
        public void pause() { paused = true; }
        public void resume() { paused = false; }
        public boolean isPaused() { return paused; }
        public boolean isChunked() { return false; }
        public AsyncServer getServer() { return null; }
        public void close() { closed = true; }
        void emit(String s) { Util.emitAllData(this, new ByteBufferList(s.getBytes())); }
    }

    @Test
    public void forwardingSourceForwardsAndTracksBytes() {
        Upstream up = new Upstream();
        ForwardingSource fs = new ForwardingSource();
        // Attaching makes fs the upstream's data and end callback, which is why up.getEndCallback
        // below reaches fs.
        fs.setDataEmitter(up);
        StringBuilder got = new StringBuilder();
        List<Object> seen = new ArrayList<>();
        fs.setDataCallback((em, bb) -> got.append(bb.readString()));
        fs.setDataTracker(seen::add);
        fs.setEndCallback(seen::add);
        up.emit("hello");
        assertEquals("hello", got.toString());
        // a consumer that takes two bytes and pauses: only those count
        fs.setDataCallback((em, bb) -> {
            // Consumes exactly two bytes ("wo") from the buffer and leaves "rld" in it.
            got.append(new String(bb.getBytes(2)));
            fs.pause();
        });
        up.emit("world");
        assertEquals("hellowo", got.toString());
        // Pausing fs also pauses the upstream emitter.
        assertTrue(fs.isPaused() && up.paused);
        // 5 bytes of "hello" plus the 2 consumed from "world" gives 7; the unread "rld" is not
        // counted.
        assertEquals(7, fs.getBytesRead());
        fs.onDataAvailable(up, null); // no buffer: nothing read, the tracker still told
        Exception end = new Exception("end");
        up.getEndCallback().onCompleted(end);
        // The tracker got the running total after each delivery (5, then 7, then 7 again for the
        // empty call), and the end callback forwarded the exception.
        assertEquals(List.of(5, 7, 7, end), seen);

        fs.close();
        assertTrue(up.closed);
        // Resume first, because Util.emitAllData hands data on only while the emitter is not
        // paused; without this the check below would pass for the wrong reason.
        up.resume();
        up.emit("late");
        fs.onDataAvailable(up, null);
        assertEquals("hellowo", got.toString());
        fs.setDataEmitter(new Upstream());
        // Attaching a new emitter clears the data callback on the old one.
        assertNull(up.getDataCallback());
    }

    /** A sink that takes at most two bytes per write. */
    static class SlowSink implements DataSink {
        final StringBuilder got = new StringBuilder();
        final AsyncServer server;
        WritableCallback writable;
        SlowSink(AsyncServer server) { this.server = server; }
        /**
         * Takes at most two bytes and leaves the rest in bb, which is how the sink signals a
         * partial write.
         */
        public void write(ByteBufferList bb) { got.append(new String(bb.getBytes(Math.min(2, bb.remaining())))); }
        public void setWriteableCallback(WritableCallback handler) { writable = handler; }
        public WritableCallback getWriteableCallback() { return writable; }
        public boolean isOpen() { return true; }
        public void end() { }
        public void setClosedCallback(CompletedCallback handler) { }
        public CompletedCallback getClosedCallback() { return null; }
        public AsyncServer getServer() { return server; }
    }

    @Test
    public void passThroughFilterWritesThrough() {
        AsyncServer server = new AsyncServer(); // BufferedDataSink writes on its server's thread
        SlowSink sink = new SlowSink(server);
        PassThroughFilter filter = new PassThroughFilter(sink);
        ByteBufferList ab = new ByteBufferList("ab".getBytes()), gh = new ByteBufferList("gh".getBytes());
        List<Object> seen = new ArrayList<>();
        server.run(() -> {
            // "ab" fits in one two-byte write, so it passes straight through and ab is drained.
            filter.write(ab);
            seen.add(sink.got.toString());
            // The sink takes "cd", and the filter keeps "ef" pending, so isBuffering becomes true.
            filter.write(new ByteBufferList("cdef".getBytes()));
            seen.add(filter.isBuffering());
            filter.write(gh); // refused while the rest is pending
            // Firing the writable callback lets the filter flush "ef", after which nothing is
            // pending.
            sink.writable.onWriteable();
            seen.add(filter.isBuffering());
        });
        server.stop();
        assertEquals(List.of("ab", true, false), seen);
        assertEquals("abcdef", sink.got.toString());
        assertEquals(0, ab.remaining());
        // The refused write took nothing, so gh still holds both its bytes.
        assertEquals(2, gh.remaining());
    }
}
