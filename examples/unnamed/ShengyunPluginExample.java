/*
 * Listens on the events channel and collects every event's text into one log. Against that log,
 * PenShadows.await waits first for the connection and later for the finished download. The scan,
 * connect, download and imports commands go out on the commands channel, and the test plays the
 * pen's side between them.
 */
package unnamed;

import com.selmetix.pnote.PenShadows;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import net.peltania.lumennote.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Dart against the recorder plugin of the running MainActivity, with the pen played through
 * Robolectric's Bluetooth shadows: listens to the events, scans, connects, imports a file the pen
 * sends and lists the imports.
 */
@RunWith(RobolectricTestRunner.class)
public class ShengyunPluginExample {
    private static final String COMMANDS = "auranote/shengyun/commands";
    private static final String EVENTS = "auranote/shengyun/events";

    @Test
    public void playDart() {
        PenShadows.startHost();
        PenShadows pen = new PenShadows(PenShadows.MAC, "PNote");
        pen.advertise();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        StringBuilder log = new StringBuilder();
        // Every event is appended to log, which the awaits below search for connect_state=1 and
        // kind=downloaded.
        dart.setDartHandler(EVENTS, (call, reply) -> {
            System.out.println("event " + call.arguments);
            log.append(call.arguments);
        });
        dart.call(EVENTS, "listen", null);
        PenShadows.await(() -> true);

        System.out.println("scan -> replied " + dart.call(COMMANDS, "scan", null).replied);
        System.out.println("connect -> replied "
                + dart.call(COMMANDS, "connect", Map.of("name", "PNote", "address", PenShadows.MAC)).replied);
        pen.acceptConnection();
        PenShadows.await(() -> log.indexOf("connect_state=1") >= 0);
        System.out.println("download -> replied " + dart.call(COMMANDS, "download", Map.of("name", "a.o", "size", 4)).replied);
        // Type 2 is the file type, and code 0x04 marks a file chunk whose four data bytes match
        // the size 4 requested.
        pen.send(pen.file, Packet.encode(2, new byte[]{0x04, 1, 2, 3, 4}));
        PenShadows.await(() -> log.indexOf("kind=downloaded") >= 0);
        System.out.println("imports -> " + dart.call(COMMANDS, "imports", null).result);
    }
}
