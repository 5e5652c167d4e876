/*
 * Tests SafeHandler, LocationHelper, QuoteHelper and OptionalValue under Robolectric, where idle()
 * runs the work queued on the main looper. The SafeHandler tests check that removeCallbacks drops
 * only the latest post of a runnable, and that the inner Handler stops delivering messages once
 * its callback has been garbage-collected. That shows the inner handler does not keep the callback
 * alive. The location test switches the location feature and the providers to reach each status.
 */
package app.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.OptionalValue;
import app.util.QuoteHelper;

@RunWith(RobolectricTestRunner.class)
public class WifiHelpersTest {
    final List<String> log = new ArrayList<>();

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void safeHandlerRunsPostsAndRemovesTheNewest() {
        SafeHandler h = new SafeHandler(Looper.getMainLooper());
        Runnable a = () -> log.add("a");
        h.post(a);
        h.post(() -> log.add("b"));
        h.post(a);
        // Of the two posts of a, only the later one is removed, so the log is a then b.
        h.removeCallbacks(a);
        idle();
        assertEquals(List.of("a", "b"), log);
        // After the queue has run, the head node of the handler's list has no prev link.
        assertNull(h.head.prev);
    }

    /** Returns the inner handler of a SafeHandler nobody keeps, and a weak reference to its callback. */
    Handler orphanHandler(List<WeakReference<Handler.Callback>> ref) {
        Handler.Callback cb = m -> log.add("msg " + m.what);
        ref.add(new WeakReference<>(cb));
        SafeHandler h = new SafeHandler(Looper.getMainLooper(), cb);
        h.sendEmptyMessage(1);
        idle();
        // Only the inner Handler escapes; the SafeHandler and the lambda go out of scope here,
        // leaving the callback reachable only through what the handler keeps.
        return h.handler;
    }

    @Test
    public void messagesReachTheCallbackOnlyWhileItLives() throws Exception {
        List<WeakReference<Handler.Callback>> ref = new ArrayList<>();
        Handler inner = orphanHandler(ref);
        assertEquals(List.of("msg 1"), log);
        // Asks for garbage collection up to 50 times, about one second in all, until the weak
        // reference clears.
        for (int i = 0; i < 50 && ref.get(0).get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(ref.get(0).get());
        // The callback is gone, so this message must not reach the log.
        inner.sendEmptyMessage(2);
        idle();
        assertEquals(List.of("msg 1"), log);
    }

    @Test
    public void locationStatus() {
        Context ctx = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(LocationHelper.LOCATION_DISABLED, LocationHelper.getLocationStatus(ctx));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Network location alone is enough: GPS is still off here.
        assertEquals(LocationHelper.LOCATION_ENABLED, LocationHelper.getLocationStatus(ctx));
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, false);
        // Without the location feature, the status is NO_LOCATION_FEATURE whatever the providers
        // say.
        assertEquals(LocationHelper.NO_LOCATION_FEATURE, LocationHelper.getLocationStatus(ctx));
    }

    @Test
    public void quoteAndOptionalValue() {
        assertEquals("\"net\"", QuoteHelper.quote("net"));
        // An already quoted string is not quoted twice; a lone quote mark and the empty string
        // come back unchanged.
        assertEquals("\"net\"", QuoteHelper.quote("\"net\""));
        assertEquals("\"", QuoteHelper.quote("\""));
        assertEquals("", QuoteHelper.quote(""));

        // Mapping to null gives an empty value, so orElse supplies the fallback.
        assertEquals("none", OptionalValue.of("x").map(s -> (String) null).orElse("none"));
    }
}
