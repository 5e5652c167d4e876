/*
 * Stand-in for the receiver box the app casts to (a server this project doesn't own): a plain JVM program,
 * also started by tests. Each side of the box lives in its own class; every event is printed as one line
 * and kept in events so that tests can wait for it.
 * Run: java -cp target/classes:... receiver.Receiver [address] [name] [pin]
 */
package receiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Receiver {

    public final String host;
    public final String name;
    public volatile String pin;
    /** The session ids the box issued; a TV-mirror start takes one as its pincode. */
    public final Set<String> sessionIds = ConcurrentHashMap.newKeySet();
    public final List<String> events = new ArrayList<>();
    public final List<AutoCloseable> sides = new ArrayList<>();

    public Receiver(String host, String name, String pin) {
        this.host = host;
        this.name = name;
        this.pin = pin;
    }

    public Receiver start() throws Exception {
        sides.add(new CastSide(this).start());
        sides.add(new ConnectSide(this).start());
        sides.add(new SearchSide(this).start());
        sides.add(new TvSide(this).start());
        return this;
    }

    public void stop() {
        for (AutoCloseable side : sides) {
            try {
                side.close();
            } catch (Exception ignored) {
            }
        }
        sides.clear();
    }

    public void log(String event) {
        synchronized (events) {
            events.add(event);
            events.notifyAll();
        }
        System.out.println("receiver: " + event);
    }

    /**
     * Waits until an event starting with prefix has been logged; returns it, or null after timeoutMs.
     */
    public String waitFor(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (events) {
            while (true) {
                for (String event : events) {
                    if (event.startsWith(prefix)) return event;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                events.wait(left);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new Receiver(args.length > 0 ? args[0] : "10.233.0.2", args.length > 1 ? args[1] : "ESHOW_BOX",
                args.length > 2 ? args[2] : null).start();
        Thread.currentThread().join();
    }
}
