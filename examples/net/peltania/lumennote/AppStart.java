/*
 * Launches MainActivity through Robolectric and prints every channel name that the activity's
 * Flutter engine messenger lists.
 */
package net.peltania.lumennote;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start: Robolectric launches MainActivity and prints the channels its engine serves. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The messenger comes from the engine that setup started, so it lists what was registered
        // during startup.
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        System.out.println("MainActivity started; its engine serves:");
        for (String channel : messenger.channels()) {
            System.out.println("  " + channel);
        }
    }
}
