/*
 * Puts a RefreshableLayout holding a ListView into a plain activity and pulls it with synthetic
 * touch events, advancing the paused main looper by hand. It checks the header's resting offset,
 * the pull offset, the status a long pull reaches, the refresh callback and the header's return
 * once refreshing ends.
 */
package com.brinetix.sender.pullfresh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RefreshableLayoutTest {
    RefreshableLayout layout;

    void touch(int action, float y) {
        // Each event has down time 0, the current uptime as its event time, x fixed at 100 and the
        // given y.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    void idle(int ms) {
        // idleFor advances Robolectric's clock, so delayed posts and animations on the main looper
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pullPastTheHeaderRefreshesAndTheHeaderComesBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RefreshableLayout(activity, null);
        layout.addView(new ListView(activity));
        activity.setContentView(layout);
        idle(0);
        int h = layout.headerHeight;
        assertEquals(layout.hintView.getHeight(), h); // refreshing, the header rests at the circle's height: all of it shows
        // At rest the top margin hides half of the header.
        assertEquals(-h / 2, layout.headerLayoutParams.topMargin);
        CountDownLatch refreshed = new CountDownLatch(1);
        layout.setOnRefreshListener(new RefreshableLayout.OnRefreshListener() {
            public void onRefresh() { refreshed.countDown(); }
            public void onRefreshFinished() { layout.startRefreshing(); }
        });

        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 10);
        touch(MotionEvent.ACTION_MOVE, 20);
        touch(MotionEvent.ACTION_MOVE, 0);
        touch(MotionEvent.ACTION_MOVE, -10);
        touch(MotionEvent.ACTION_MOVE, -20);
        assertEquals(-20, layout.pullOffset, 0.01); // above where it started, the pull follows the finger
        // Moving to h + 10 and then to 2h + 10 below the start pulls beyond the header's height,
        // which must leave status at 3.
        touch(MotionEvent.ACTION_MOVE, 10 + h);
        touch(MotionEvent.ACTION_MOVE, 10 + 2 * h);
        assertEquals(3, layout.status);
        touch(MotionEvent.ACTION_UP, 10 + 2 * h);
        assertTrue(refreshed.await(5, TimeUnit.SECONDS));
        // Polls for at most 100 × 50 ms = 5 s of looper time until status returns to 0.
        for (int i = 0; i < 100 && layout.status != 0; i++) idle(50);
        assertEquals(0, layout.status);
        assertEquals(-h / 2, layout.headerLayoutParams.topMargin);
    }
}
