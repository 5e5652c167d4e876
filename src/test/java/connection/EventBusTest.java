/*
 * Runs EventBus against a local Receiver that has one ConnectSide and checks the message a
 * registered ClientCallback gets in reply to a command. setUp starts the box, initialises the bus
 * with the application context and registers the callback. tearDown stops the box and calls
 * AppConstants.release.
 */
package connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.mirror.DeviceInfo;
import app.settings.AppConstants;
import callback.ClientCallback;
import receiver.ConnectSide;
import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    Receiver box;
    final List<String> answers = new ArrayList<>();
    final DeviceInfo device = new DeviceInfo("10.233.0.2", "Box");

    @Before
    public void setUp() throws Exception {
        box = new Receiver("10.233.0.2", "Box", null);
        box.sides.add(new ConnectSide(box).start());
        EventBus.getInstance().init(RuntimeEnvironment.getApplication(), 0, 10000);
        AppConstants.pinCode = null;
        AppConstants.addClientCallback(new ClientCallback() {
            public void onConnected() { answers.add("connected " + AppConstants.mirrorSessionId); }
            public void onPinRequired() { answers.add("pin"); }
            public void onError(String message) { answers.add(message); }
        });
    }

    @After
    public void tearDown() {
        box.stop();
        AppConstants.release();
    }

    String answer(int command) throws InterruptedException {
        answers.clear();
        EventBus.getInstance().sendCommand(device, command);
        // Waits up to 100 rounds, about 5 seconds of real time. Each round advances the main
        // looper's clock by 50 ms, so callbacks and delayed timers posted to it get to run.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Only the first answer counts, and null means nothing arrived in time.
        return answers.isEmpty() ? null : answers.get(0);
    }

    String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void answersABusyBoxAndNoAnswer() throws InterruptedException {
        ((ConnectSide) box.sides.get(0)).busy = true;
        // When the side is marked busy, command 5 must be answered with the conn_overflow message.
        assertEquals(text(res.R.string.conn_overflow), answer(5));

        // Once the box is stopped nothing answers, so command 6 ends in the connect_net message.
        box.stop();
        assertEquals(text(res.R.string.connect_net), answer(6));
    }
}
