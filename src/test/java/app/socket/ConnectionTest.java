/*
 * Exercises SocketConnection and PollingConnection against an AndroidAsync HTTP server that
 * listens on a loopback port before each test and stops after it. The server echoes WebSocket text
 * and closes the socket on "bye". It keeps each GET /poll unanswered in held so the test can
 * answer it later, and it answers each POST /poll with the body prefixed by "reply:". Both
 * connections report incoming text to the got queue, which the tests read with five-second
 * timeouts. Closes and errors are turned into marker strings on the same queue.
 */
package app.socket;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.koushikdutta.async.*;
import com.koushikdutta.async.http.*;
import com.koushikdutta.async.http.body.StringBody;
import com.koushikdutta.async.http.server.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.*;

/** Both transports against a local AndroidAsync server. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    final AsyncServer loop = new AsyncServer();
    final AsyncHttpServer http = new AsyncHttpServer();
    final AsyncHttpClient client = new AsyncHttpClient(loop);
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    /**
     * GET /poll responses wait here unanswered until a test sends on them; the list is written on
     * the server thread and read on the test thread.
     */
    final List<AsyncHttpServerResponse> held = new CopyOnWriteArrayList<>();
    final List<String> posted = new CopyOnWriteArrayList<>();
    String base;

    @Before
    public void listen() throws Exception {
        // "bye" closes the socket instead of echoing, so the test can watch a close that the
        // server starts.
        http.websocket("/ws", (ws, req) -> ws.setStringCallback(s -> {
            if (s.equals("bye")) ws.close();
            else ws.send("echo:" + s);
        }));
        http.get("/poll", (req, resp) -> held.add(resp));
        http.post("/poll", (req, resp) -> {
            String body = ((StringBody) req.getBody()).get();
            posted.add(body);
            resp.send("reply:" + body);
        });
        base = "127.0.0.1:" + loop.listen(InetAddress.getByName("127.0.0.1"), 0, http.getListenCallback()).getLocalPort();
    }

    @After
    public void stop() {
        http.stop();
        loop.stop();
    }

    @Test
    public void socketConnectionOverWebSocket() throws Exception {
        WebSocket ws = client.websocket("ws://" + base + "/ws", null, null).get(5, SECONDS);
        SocketConnection c = new SocketConnection(ws, "s1");
        c.setListener(got::add);
        c.setErrorListener(e -> got.add("closed"));
        assertTrue(c.isConnected());
        c.send("hi");
        assertEquals("echo:hi", got.poll(5, SECONDS));
        c.send("bye");
        assertEquals("closed", got.poll(5, SECONDS));
        assertFalse(c.isConnected());
    }

    /**
     * Waits up to about five seconds (500 × 10 ms) for the n-th poll request; if it never arrives,
     * held.get throws.
     */
    AsyncHttpServerResponse awaitPoll(int n) throws InterruptedException {
        for (int i = 0; i < 500 && held.size() < n; i++) Thread.sleep(10);
        return held.get(n - 1);
    }

    @Test
    public void pollingConnectionOverHttp() throws Exception {
        PollingConnection c = new PollingConnection(client, "http://" + base + "/poll", "p1");
        c.setListener(got::add);
        c.setErrorListener(e -> got.add(e == null ? "closed" : "error"));
        String sep = PollingConnection.SEPARATOR;
        AsyncHttpServerResponse first = awaitPoll(1);
        // Each message is framed as separator, length, separator, text: "5" is the length of
        // "hello" and of "world". The send is posted to the loop's thread, the thread the server's
        // responses are written on.
        loop.post(() -> first.send(sep + "5" + sep + "hello" + sep + "5" + sep + "world"));
        assertEquals("hello", got.poll(5, SECONDS));
        assertEquals("world", got.poll(5, SECONDS));
        AsyncHttpServerResponse second = awaitPoll(2); // the next poll follows each answer

        c.send("5:::event"); // fire and forget: the reply reaches nobody
        c.send("3:::hi");
        // The next item on the queue is the reply to this post, not to the event post before it.
        assertEquals("reply:3:::hi", got.poll(5, SECONDS));
        // The two posts can reach the server in either order, so wait for both before checking the
        // first.
        for (int i = 0; i < 500 && posted.size() < 2; i++) Thread.sleep(10);
        assertTrue(posted.contains("5:::event"));

        // a reply cut short: the client sees an error
        loop.post(() -> Util.writeAll(second.getSocket(),
                "HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\nabc".getBytes(), e -> second.getSocket().close()));
        // Content-Length promises 9 bytes but only 3 arrive before the socket closes, so the error
        // listener is called with a non-null exception.
        assertEquals("error", got.poll(5, SECONDS));
        // After disconnect the error listener is called with null, which the test maps to
        // "closed".
        c.disconnect();
        assertEquals("closed", got.poll(5, SECONDS));
        assertFalse(c.isConnected());
    }
}
