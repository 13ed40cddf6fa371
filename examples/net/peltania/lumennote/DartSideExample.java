/*
 * Plays the Dart side of the widget channel. The activity is launched with an open_page extra,
 * then the test calls the channel's methods and prints each result. A second intent, delivered
 * through newIntent to the running activity, shows how a tap changes what getLaunchUri returns.
 * The effect of the last call is read back from SharedPreferences.
 */
package net.peltania.lumennote;

import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Dart against the running MainActivity: a widget tap opens it, Dart polls the launch
 * request, listens for pushed requests and sends calendar data for the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    private static final String WIDGET = "net.peltania.lumennote/widget";

    @Test
    public void playDart() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("open_page", "calendar")).setup();
        BinaryMessenger dart = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Calls that the native side makes into Dart on this channel are printed rather than
        // handled.
        dart.setDartHandler(WIDGET, (call, reply) -> System.out.println("Dart received " + call.method + "(" + call.arguments + ")"));

        System.out.println("checkWidgetLaunch -> " + dart.call(WIDGET, "checkWidgetLaunch", null).result);
        System.out.println("getLaunchUri -> " + dart.call(WIDGET, "getLaunchUri", null).result);
        System.out.println("record widget tapped while running:");
        controller.newIntent(new Intent().putExtra("start_record", true));
        System.out.println("getLaunchUri -> " + dart.call(WIDGET, "getLaunchUri", null).result);
        String month = "{\"year\":\"2026\",\"month\":\"02\",\"days\":[]}";
        // The month is sent as a JSON string under the key data.
        System.out.println("updateCalendarData -> " + dart.call(WIDGET, "updateCalendarData", Map.of("data", month)).result);
        System.out.println("stored: " + controller.get().getSharedPreferences("WidgetData", 0).getString("calendar_data", null));
    }
}
