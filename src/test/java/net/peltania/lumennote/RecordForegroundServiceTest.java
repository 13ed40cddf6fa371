/*
 * Drives the recording foreground service through Robolectric. A start intent carrying a callback
 * handle brings up a background Flutter engine and a foreground notification, and Dart then steers
 * the service over the foreground_service method channel. Each channel call only queues a start
 * intent, so the test must deliver that intent with another startCommand before the notification
 * changes or the service stops. Destroying the service drops the engine and channel held in the
 * companion, so a later call on the old messenger finds no handler.
 */
package net.peltania.lumennote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RecordForegroundServiceTest {
    private static final String CHANNEL = "net.peltania.lumennote/foreground_service";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRunsAnEngineWhoseChannelUpdatesAndStopsTheService() {
        // startService only sends an intent; the service itself is then built from that intent,
        // created and given start id 1.
        RecordForegroundService.Companion.startService(app, 42L);
        ServiceController<RecordForegroundService> controller =
                Robolectric.buildService(RecordForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        RecordForegroundService service = controller.get();
        assertEquals(RecordForegroundService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(RecordForegroundService.Companion.getBackgroundEngine().getDartExecutor().isExecutingDart());

        BinaryMessenger dart = RecordForegroundService.Companion.getBackgroundEngine().getDartExecutor().getBinaryMessenger();
        // Starting again keeps the running engine.
        FlutterEngine engine = RecordForegroundService.Companion.getBackgroundEngine();
        RecordForegroundService.Companion.startService(app, 42L);
        // A second start with the same handle reaches the running service as start id 2 and must
        // not replace the engine.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertSame(engine, RecordForegroundService.Companion.getBackgroundEngine());
        assertEquals(true, dart.call(CHANNEL, "updateNotification", Map.of("title", "录音中", "text", "00:05")).result);
        // The channel call has already answered true, but the notification changes only once the
        // intent it queued is delivered here.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        Notification updated = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(RecordForegroundService.NOTIFICATION_ID);
        assertEquals("录音中", updated.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("00:05", updated.extras.getString(Notification.EXTRA_TEXT));

        assertEquals(true, dart.call(CHANNEL, "stopService", null).result);
        // Delivering the queued stop intent makes the service leave the foreground and stop
        // itself.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());

        controller.destroy();
        assertNull(RecordForegroundService.Companion.getBackgroundEngine());
        assertNull(RecordForegroundService.Companion.getForegroundChannel());
        // With the engine torn down, nothing handles the channel any more, so the reply is not
        // implemented.
        assertTrue(dart.call(CHANNEL, "stopService", null).notImplemented);
    }

    @Test
    public void startWithoutAHandleStartsNothing() {
        // This ACTION_START intent is built by hand and, unlike the one from startService, carries
        // no handle, so neither a notification nor an engine may appear.
        Intent start = new Intent(app, RecordForegroundService.class).setAction(RecordForegroundService.ACTION_START);
        RecordForegroundService service = Robolectric.buildService(RecordForegroundService.class, start).create().startCommand(0, 1).get();

        assertNull(shadowOf(service).getLastForegroundNotification());
        assertNull(RecordForegroundService.Companion.getBackgroundEngine());
    }
}
