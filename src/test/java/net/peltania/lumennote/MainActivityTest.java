/*
 * Tests MainActivity's platform channels. The widget channel serves launch requests and
 * home-screen widget data, the app channel moves to the desktop and installs an APK, and the Wi-Fi
 * channel joins a network. launch builds the activity with an intent and takes the engine's
 * messenger. call sends a method and requires an immediate reply, while the connectWifi tests keep
 * the Reply to see it answered later from a network callback. Widget updates are checked as
 * broadcasts and then handed to their provider, and the API-level test forces SDK_INT and restores
 * it afterwards.
 */
package net.peltania.lumennote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String APP = "net.peltania.lumennote/channel";
    private static final String WIDGET = "net.peltania.lumennote/widget";
    private static final String WIFI = "net.peltania.lumennote/wifi";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BinaryMessenger dart;

    private void launch(Intent intent) {
        // setup runs create, start and resume, so the channels exist before any call.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Keys and values alternate; an odd count throws on the missing value, and a repeated key
     * replaces the earlier one.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Object call(String channel, String method, Object arguments) {
        // replied is checked at once, so this helper only suits methods that answer synchronously.
        BinaryMessenger.Reply reply = dart.call(channel, method, arguments);
        assertTrue(reply.replied);
        return reply.result;
    }

    @Test
    public void coldStartRequestsAreHeldUntilDartReadsThem() {
        launch(new Intent().putExtra("start_record", true).putExtra("open_page", "calendar"));

        // The record flag is consumed by the first check; the page stays for openPage.
        assertEquals(true, call(WIDGET, "checkWidgetLaunch", null));
        // Still true, because the page is still pending even though the record flag is gone.
        assertEquals(true, call(WIDGET, "checkWidgetLaunch", null));
        assertEquals("calendar", call(WIDGET, "openPage", null));
        assertNull(call(WIDGET, "openPage", null));
        // False once openPage has handed out the page.
        assertEquals(false, call(WIDGET, "checkWidgetLaunch", null));
        // Cold-start extras are not turned into a launch URI.
        assertNull(call(WIDGET, "getLaunchUri", null));
        assertTrue(dart.call(WIDGET, "unknown", null).notImplemented);
    }

    @Test
    public void newIntentsArePushedToDartAndAnsweredAsUris() {
        launch(new Intent());
        List<String> pushed = new ArrayList<>();
        // Records each push from the activity as method:arguments.
        dart.setDartHandler(WIDGET, (call, reply) -> pushed.add(call.method + ":" + call.arguments));

        controller.newIntent(new Intent().putExtra("start_record", true));
        // A new intent is pushed and also kept as a URI for one read; the next read gives null.
        assertEquals("auranote://startrecord", call(WIDGET, "getLaunchUri", null));
        controller.newIntent(new Intent().putExtra("open_page", "schedule"));
        assertEquals("auranote://schedule", call(WIDGET, "getLaunchUri", null));
        assertNull(call(WIDGET, "getLaunchUri", null));
        // Both extras together: the page wins and the record request is dropped.
        controller.newIntent(new Intent().putExtra("start_record", true).putExtra("open_page", "calendar"));
        assertEquals("auranote://calendar", call(WIDGET, "getLaunchUri", null));
        // Both extras were pushed in order, yet the record request no longer counts as pending.
        assertEquals(false, call(WIDGET, "checkWidgetLaunch", null));

        assertEquals(List.of("startRecord:null", "openPage:schedule", "startRecord:null", "openPage:calendar"), pushed);
    }

    @Test
    public void widgetDataIsStoredBroadcastAndDrawn() {
        launch(new Intent());
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        // Creates a widget for each provider with its layout; the ids later fetch the drawn views.
        int calendar = shadowOf(manager).createWidget(CalendarWidgetProvider.class, R.layout.widget_calendar);
        int schedule = shadowOf(manager).createWidget(ScheduleCalendarWidgetProvider.class, R.layout.widget_schedule_calendar);
        int today = shadowOf(manager).createWidget(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule);
        String calendarJson = WidgetJson.calendar(2026, 2, 42);

        // The JSON is stored verbatim under calendar_data in WidgetData, then broadcast to the
        // provider, which draws the file count.
        assertEquals(true, call(WIDGET, "updateCalendarData", args("data", calendarJson)));
        assertEquals(calendarJson, activity.getSharedPreferences("WidgetData", 0).getString("calendar_data", null));
        deliverLastBroadcast(new CalendarWidgetProvider(), calendar);
        assertEquals("3个文件", WidgetJson.text(shadowOf(manager).getViewFor(calendar), R.id.tv_file_count));

        assertEquals(true, call(WIDGET, "updateScheduleCalendarData", args("data", WidgetJson.schedule(2026, 2))));
        deliverLastBroadcast(new ScheduleCalendarWidgetProvider(), schedule);
        assertEquals("2个日程", WidgetJson.text(shadowOf(manager).getViewFor(schedule), R.id.tv_schedule_count));

        assertEquals(true, call(WIDGET, "updateTodayScheduleData", args("data", WidgetJson.today())));
        deliverLastBroadcast(new TodayScheduleWidgetProvider(), today);
        View todayView = shadowOf(manager).getViewFor(today);
        // A non-empty schedule shows the list and hides the empty text.
        assertEquals(View.VISIBLE, todayView.findViewById(R.id.schedule_list).getVisibility());
        assertEquals(View.GONE, todayView.findViewById(R.id.empty_text).getVisibility());

        // A key argument names the preference entry used instead of the default one.
        assertEquals(true, call(WIDGET, "updateCalendarData", args("data", "kept", "key", "other_key")));
        assertEquals("kept", activity.getSharedPreferences("WidgetData", 0).getString("other_key", null));
    }

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter matches its action, so
     * the update is checked as sent and then handed to its own provider.
     */
    private void deliverLastBroadcast(AppWidgetProvider provider, int widgetId) {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the update from the call just made.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(provider.getClass().getName(), update.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        // The update names only this widget's id.
        assertArrayEquals(new int[] {widgetId}, update.getIntArrayExtra("appWidgetIds"));
        provider.onReceive(activity, update);
    }

    @Test
    public void backDesktopRepliesThenMovesTheTaskBack() {
        launch(new Intent());
        assertEquals(true, call(APP, "backDesktop", null));
        // The call is answered first, then the task moves back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void installApkStartsTheInstallerWithAReadableContentUri() throws Exception {
        launch(new Intent());
        File apk = new File(activity.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());

        assertEquals(true, call(APP, "installApk", args("filePath", apk.getPath())));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The file in filesDir is exposed through the app's FileProvider under the files path.
        assertEquals(Uri.parse("content://net.peltania.lumennote.fileprovider/files/update.apk"), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets read permission on the URI and is started as a new task.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A path that does not exist is still answered true, but nothing starts.
        assertEquals(true, call(APP, "installApk", args("filePath", "/no/such.apk")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A missing filePath is an error, unlike a path that does not exist.
        assertEquals("INVALID_PATH", dart.call(APP, "installApk", args()).errorCode);
    }

    @Test
    public void connectWifiRepliesFromTheNetworkCallback() {
        launch(new Intent());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);

        BinaryMessenger.Reply joined = dart.call(WIFI, "connectWifi", args("ssid", "Pen", "password", "secret"));
        // connectWifi answers only when the registered network callback fires.
        assertFalse(joined.replied);
        Network network = ShadowNetwork.newInstance(7);
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(network);
        assertEquals(true, joined.result);
        // On success the process is bound to the new network.
        assertEquals(network, connectivity.getBoundNetworkForProcess());

        assertEquals(true, call(WIFI, "disconnectWifi", null));
        // disconnectWifi unregisters the callback and unbinds the process.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertNull(connectivity.getBoundNetworkForProcess());

        BinaryMessenger.Reply failed = dart.call(WIFI, "connectWifi", args("ssid", "Pen", "password", ""));
        // An empty password is still attempted; onUnavailable answers false and removes the
        // callback.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onUnavailable();
        assertEquals(false, failed.result);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        // A missing password is rejected before any request is registered.
        assertEquals("INVALID_ARGUMENT", dart.call(WIFI, "connectWifi", args("ssid", "Pen")).errorCode);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void beforeApi30AnEarlierRequestsTimeoutLeavesTheNewerOne() {
        launch(new Intent());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Q through reflection so the pre-API-30 path runs; the finally block
        // restores it for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            BinaryMessenger.Reply first = dart.call(WIFI, "connectWifi", args("ssid", "Pen", "password", "secret"));
            // Ten seconds pass before the second request and six after it, sixteen in all.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            BinaryMessenger.Reply second = dart.call(WIFI, "connectWifi", args("ssid", "Pen", "password", "secret"));
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            // By now the first request has been answered false by its timeout. The second is still
            // pending and holds the only callback left.
            assertEquals(false, first.result);
            assertFalse(second.replied);
            assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
            shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(8));
            assertEquals(true, second.result);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
