/*
 * Tests HttpHelper against a local JDK HttpServer on a free port. The server echoes each request
 * as its method, raw query, Content-Type and body. It serves a 40×20 PNG at /img.png, and at
 * /short it announces the PNG's full length but sends only 50 bytes before closing. Callbacks
 * store their outcome in result, and await idles the main looper until one arrives, so each
 * request is checked before the next is sent. The tests cover query and form encoding, JSON and
 * multipart posts with upload progress, downloads to a file and to a downsampled bitmap, a refused
 * connection, and bodies cut short.
 */
package app.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    HttpServer server;
    String base;
    byte[] png;
    final AtomicReference<Object> result = new AtomicReference<>();
    float lastProgress;
    long progressTotal;

    @Before
    public void startServer() throws Exception {
        // The image is encoded once, so the bytes served and the bytes a download is compared with
        // are the same array.
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port; base records the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            if (ex.getRequestURI().getPath().equals("/short")) { // promises more bytes than it sends
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png, 0, 50);
                ex.close();
                return;
            }
            // A missing query or header prints as null, which is why GET replies read "GET … null
            // " with an empty body at the end.
            byte[] reply = ex.getRequestURI().getPath().equals("/img.png") ? png : (ex.getRequestMethod() + " "
                    + ex.getRequestURI().getRawQuery() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes(UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    ResponseCallback.StringCallback strings() {
        return new ResponseCallback.StringCallback() {
            public void onFailure(Call call, Exception e) { result.set(e); }
            public void onSuccess(String s) { result.set(s); }
            public void onProgress(float p, long total) { lastProgress = p; progressTotal = total; }
        };
    }

    /** Idles the main looper (where callbacks land) until a result arrives. */
    Object await() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; getAndSet clears result for the next request,
        // and a timeout returns null.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getAndSet(null);
    }

    @Test
    public void requestsReachTheServerWithTheirBodies() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x");
        HttpHelper.get(base + "/echo", params, strings());
        // The parameters appear in the query in LinkedHashMap order; a GET sends no Content-Type
        // and an empty body.
        assertEquals("GET a=1&b=x null ", await());
        HttpHelper.get(base + "/echo", Collections.singletonMap("q", "x y&z=é"), strings());
        // A space becomes %20 rather than +, and &, = and the UTF-8 bytes of é are
        // percent-encoded, so the whole value stays one parameter.
        assertEquals("GET q=x%20y%26z%3D%C3%A9 null ", await());
        HttpHelper.post(base + "/echo", params, strings());
        // A form POST carries its parameters urlencoded in the body, not in the query.
        assertEquals("POST null application/x-www-form-urlencoded a=1&b=x", await());
        HttpHelper.postJson(base + "/echo", "{\"k\":2}", strings());
        assertEquals("POST null application/json; charset=utf-8 {\"k\":2}", await());

        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file body".getBytes(UTF_8));
        HttpHelper.postFile(base + "/echo", file, "file", HttpHelper.MIME_FILE, params, strings());
        String reply = (String) await();
        // The reply must show a generated boundary, the file part under the field name file with
        // its file name, and the other parameters as parts of their own.
        assertTrue(reply, reply.startsWith("POST null multipart/form-data; boundary="));
        assertTrue(reply.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(reply.contains("file body") && reply.contains("name=\"b\""));
        // Upload progress ends at 1, and its total counts the whole multipart body, which is
        // larger than the file alone.
        assertEquals(1f, lastProgress, 0);
        assertTrue(progressTotal > file.length());

        // Nothing is expected to listen on port 1 of localhost, so the failure must be an
        // IOException.
        HttpHelper.get("http://127.0.0.1:1/echo", strings());
        assertTrue(await() instanceof IOException);
    }

    @Test
    public void downloadsToFileAndBitmap() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // The sub directory does not exist yet, so the download has to create it before writing
        // a.png.
        HttpHelper.get(base + "/img.png", new ResponseCallback.FileCallback(dir.getPath() + "/sub", "a.png") {
            public void onFailure(Call call, Exception e) { result.set(e); }
            public void onSuccess(File f) { result.set(f); }
            public void onProgress(float p, long total) { lastProgress = p; }
        });
        File f = (File) await();
        assertArrayEquals(png, Files.readAllBytes(f.toPath()));
        // FileCallback's progress ends at 100, while StringCallback's above ends at 1.
        assertEquals(100f, lastProgress, 0);

        ResponseCallback.BitmapCallback bitmaps = new ResponseCallback.BitmapCallback(10, 10) {
            public void onFailure(Call call, Exception e) { result.set(e); }
            public void onSuccess(Bitmap b) { result.set(b); }
        };
        HttpHelper.get(base + "/img.png", bitmaps);
        Bitmap b = (Bitmap) await();
        assertEquals(10, b.getWidth()); // 40x20 sampled by max(40/10, 20/10) = 4
        assertEquals(5, b.getHeight());
    }

    @Test
    public void aBodyCutShortReachesOnFailure() throws Exception {
        HttpHelper.get(base + "/short", strings());
        // A body cut short must reach onFailure with an IOException as its cause, first for a
        // string.
        assertTrue(((Exception) await()).getCause() instanceof IOException);
        File dir = Files.createTempDirectory("dl").toFile();
        HttpHelper.get(base + "/short", new ResponseCallback.FileCallback(dir.getPath(), "a.png") {
            public void onFailure(Call call, Exception e) { result.set(e); }
            public void onSuccess(File f) { result.set(String.valueOf(f)); }
        });
        assertTrue(((Exception) await()).getCause() instanceof IOException);
        // A failed file download must also leave no partial file behind.
        assertFalse(new File(dir, "a.png").exists());
        HttpHelper.get(base + "/short", new ResponseCallback.BitmapCallback(10, 10) {
            public void onFailure(Call call, Exception e) { result.set(e); }
            public void onSuccess(Bitmap b) { result.set(b); }
        });
        // The same failure must reach a bitmap callback too.
        assertTrue(((Exception) await()).getCause() instanceof IOException);
    }
}
