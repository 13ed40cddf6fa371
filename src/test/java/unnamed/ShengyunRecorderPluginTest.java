/*
 * Drives ShengyunRecorderPlugin end to end under Robolectric. PenShadows plays a pen that
 * advertises over Bluetooth and answers through a started WindBluetoothService, and MainActivity's
 * Flutter engine hosts the plugin. Each test sends method calls on COMMANDS from the Dart side of
 * the binary messenger. Every map the plugin sends back on EVENTS lands in events, and every
 * BusEvent on the default EventBus is logged by type in posted, so a test can check both what Dart
 * sees and which requests went towards the pen. setUp must finish, with the plugin installed as
 * the service's listener, before any command is sent.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.selmetix.pnote.PenShadows;
import com.selmetix.pnote.service.WindBluetoothService;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import net.peltania.lumennote.MainActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ShengyunRecorderPluginTest {
    /**
     * Copy-on-write because the Dart handler may append from another thread while awaitEvent
     * streams over the list; entries keep arrival order.
     */
    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    /**
     * Filled by onBusEvent; tests find CONNECT here and read the posts after it, or look only at
     * the posts made after a saved size.
     */
    private final List<EventType> posted = new CopyOnWriteArrayList<>();
    private ServiceController<WindBluetoothService> host;
    private ActivityController<MainActivity> app;
    private BinaryMessenger dart;
    private PenShadows pen;
    /**
     * Folder where downloads are expected to land; the failure tests assert that it stays empty.
     */
    private File imports;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        // The host service and the advertising pen both exist before the activity builds its
        // engine and plugins.
        host = PenShadows.startHost();
        pen = new PenShadows(PenShadows.MAC, "PNote");
        pen.advertise();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        imports = new File(app.get().getFilesDir(), "ShengyunImports");
        dart = app.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Collects the arguments of each EVENTS call; every event the tests look for is a map
        // keyed by kind.
        dart.setDartHandler(ShengyunRecorderPlugin.EVENTS, (call, reply) -> events.add((Map<String, Object>) call.arguments));
        assertTrue(dart.call(ShengyunRecorderPlugin.EVENTS, "listen", null).replied);
        // Polls until the hosted service's listener is the plugin, so pen traffic from the first
        // command on reaches the plugin and, through it, events.
        PenShadows.await(() -> host.get().listener instanceof ShengyunRecorderPlugin);
        // EventBus.getDefault is one process-wide bus, so tearDown must unregister or a finished
        // test object would keep collecting posts.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The activity goes first, because destroying it detaches the plugins and destroys the
        // engine; the service is stopped after that.
        app.destroy();
        host.destroy();
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        posted.add(event.getType());
    }

    @Test
    public void scanReportsSdkAndSystemResultsAsCmd1AndStopScanEndsBoth() {
        assertTrue(command("scan").replied);
        // The SDK's result carries the rssi from the maker data; the system scan's has none.
        assertEquals(60, data(awaitEvent(sdk(1, e -> e.containsKey("rssi")))).get("rssi"));
        assertEquals(PenShadows.MAC, data(awaitEvent(sdk(1, e -> !e.containsKey("rssi")))).get("address"));
        command("stopScan");
        // Robolectric's shadow lists the live BLE scans, so waiting for none shows that stopScan
        // ended the system scan as well as the SDK one.
        PenShadows.await(() -> shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void connectSetsThePenUpAndDisconnectReportsAtOnce() {
        // Both a missing name and a blank address are refused with the arguments code.
        assertEquals("arguments", command("connect", "address", PenShadows.MAC).errorCode);
        assertEquals("arguments", command("connect", "name", "PNote", "address", " ").errorCode);
        connect();
        int connect = posted.indexOf(EventType.CONNECT);
        // Waits for CONNECT plus the six posts after it, indexes connect through connect + 6, then
        // checks that they came in exactly this order.
        PenShadows.await(() -> posted.size() >= connect + 7);
        assertEquals(Arrays.asList(EventType.SyncTime, EventType.SENDAPPSHOWSTATE, EventType.GETDEVICEVERSION,
                EventType.GETDEVICECAPACITY, EventType.GETDEVICESTATE, EventType.GETRECORDTIME),
                posted.subList(connect + 1, connect + 7));
        // The pen itself must receive the record-time command, not only the bus post.
        pen.awaitReceived(CommandFactory.getRecordTime().toBytes());

        command("disconnect");
        // Read right after the call returns, with no wait: the disconnected event is already
        // there.
        assertEquals("disconnected", events.get(events.size() - 1).get("kind"));
        assertEquals("disconnected", command("status").errorCode);
    }

    @Test
    public void penCommandsReachThePen() {
        connect();
        // The delete name is masked on the wire, so the expected bytes are masked here; the other
        // rows compare against unmasked Command bytes.
        byte[] delete = CommandFactory.deleteFile("a.o".getBytes(StandardCharsets.UTF_8)).toBytes();
        ByteUtils.applyMask(delete);
        Object[][] cases = {
                {"files", CommandFactory.getFileList()},
                {"delete", delete},
                {"status", CommandFactory.getDeviceState()},
                {"start", CommandFactory.startRecord()},
                {"pause", CommandFactory.pauseRecord()},
                {"resume", CommandFactory.continueRecord()},
                {"stop", CommandFactory.stopRecord()},
        };
        for (Object[] item : cases) {
            int before = posted.size();
            // Every method gets name a.o; only delete needs it, and the others must still succeed
            // with it present.
            BinaryMessenger.Reply reply = command((String) item[0], "name", "a.o");
            assertTrue(reply.replied && reply.errorCode == null);
            pen.awaitReceived(item[1] instanceof Command ? ((Command) item[1]).toBytes() : (byte[]) item[1]);
            // status must also post GETRECORDTIME and GETDEVICESTATE, looked for only among the
            // posts made since this row began.
            if ("status".equals(item[0])) {
                assertTrue(posted.subList(before, posted.size()).containsAll(Arrays.asList(EventType.GETRECORDTIME, EventType.GETDEVICESTATE)));
            }
        }
        assertEquals("arguments", command("delete").errorCode);
        // An unknown method is answered as not implemented rather than with an error code.
        assertTrue(command("unknown").notImplemented);
    }

    @Test
    public void penOperationsAreAcknowledgedAndForwarded() {
        connect();
        Object[][] cases = {
                {1, CommandFactory.startBtnRecord()},
                {3, CommandFactory.pauseBtnRecord()},
                {5, CommandFactory.continueBtnRecord()},
                {7, CommandFactory.stopBtnRecord()},
        };
        for (Object[] item : cases) {
            int operation = (Integer) item[0];
            // A type-3 frame on the notify characteristic carries one operation byte; each of 1,
            // 3, 5 and 7 must draw its own acknowledgement to the pen and an sdk cmd-8 event whose
            // event value is that code.
            pen.send(pen.notify, Packet.encode(3, new byte[]{(byte) operation}));
            pen.awaitReceived(((Command) item[1]).toBytes());
            awaitEvent(sdk(8, e -> Integer.valueOf(operation).equals(e.get("event"))));
        }
    }

    @Test
    public void downloadSavesTheFileAsMillisMp3ListedByImports() throws Exception {
        connect();
        // Announces 5 bytes; the pen must then get the transfer-start command for a.o.
        assertNull(command("download", "name", "a.o", "size", 5).errorCode);
        pen.awaitReceived(CommandFactory.transferFileStart("a.o".getBytes(StandardCharsets.UTF_8), "0").toBytes());
        // Each 0x04 frame carries file bytes: 3 and then 2 make up the announced 5, and the
        // download finishes with no end frame.
        pen.send(pen.file, Packet.encode(2, new byte[]{0x04, 1, 2, 3}));
        pen.send(pen.file, Packet.encode(2, new byte[]{0x04, 4, 5}));
        Map<String, Object> done = awaitEvent(e -> "downloaded".equals(e.get("kind")));
        // The earliest progress event reports the first chunk: 3 of 5 bytes.
        Map<String, Object> progress = awaitEvent(e -> "progress".equals(e.get("kind")));
        assertEquals(3L, progress.get("received"));
        assertEquals(5L, progress.get("expected"));
        File file = new File((String) done.get("path"));
        // The saved file is named by digits plus .mp3, while the event keeps the pen's name a.o.
        assertTrue(file.getName().matches("\\d+\\.mp3"));
        assertEquals("a.o", done.get("name"));
        // The chunks are written in order, with the 0x04 markers stripped.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(file.toPath()));
        assertEquals(List.of(file.getAbsolutePath()), command("imports").result);
    }

    @Test
    public void failedImportsReportAndLeaveNoFile() {
        connect();
        pen.send(pen.file, Packet.encode(2, new byte[]{0x03, 'a', '.', 'o'}));
        // Finished by the pen short of the size, overrun, stopped with state 2.
        byte[][][] cases = {
                {{0x04, 1, 2, 3}, {0x05, 0}},
                {{0x04, 1, 2, 3, 4, 5}},
                {{0x05, 2}},
        };
        // One expected message per case, matched by index and by substring.
        String[] errors = {"字节数不符", "写入失败", "状态 2"};
        for (int index = 0; index < cases.length; index++) {
            // Cleared so that awaitEvent, which returns the earliest match, cannot pick up the
            // error from the previous case.
            events.clear();
            assertNull(command("download", "name", "a.o", "size", 4).errorCode);
            for (byte[] payload : cases[index]) {
                pen.send(pen.file, Packet.encode(2, payload));
            }
            String error = errors[index];
            awaitEvent(e -> "error".equals(e.get("kind")) && ((String) e.get("message")).contains(error));
            assertEquals(0, imports.list().length);
        }
        // A second download while one is open is refused, and the first one still completes.
        assertNull(command("download", "name", "a.o", "size", 4).errorCode);
        // The second request fails with the sdk code, not with arguments or disconnected.
        assertEquals("sdk", command("download", "name", "b.o", "size", 4).errorCode);
        // Four bytes meet the size of the first request, so it completes.
        pen.send(pen.file, Packet.encode(2, new byte[]{0x04, 1, 2, 3, 4}));
        // Deleted so the later checks can expect an empty folder and an empty import list.
        assertTrue(new File((String) awaitEvent(e -> "downloaded".equals(e.get("kind"))).get("path")).delete());
        assertNull(command("download", "name", "a.o", "size", 4).errorCode);
        command("cancelDownload");
        // Cancelling sends the stop-transfer command to the pen and leaves no partial file.
        pen.awaitReceived(CommandFactory.stopTransfer().toBytes());
        assertEquals(0, imports.list().length);
        assertEquals(List.of(), command("imports").result);
    }

    @Test
    public void decodeTurnsOpusPacketsIntoA16kHzMonoWav() throws Exception {
        // 16 kHz mono at a fixed 16 kbit/s makes each 320-sample (20 ms) frame exactly 16000 ×
        // 0.02 / 8 = 40 bytes, which the encode call below asserts.
        OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        encoder.setBitrate(16000);
        encoder.setUseVBR(false);
        imports.mkdirs();
        File raw = new File(imports, "123.mp3");
        short[] pcm = new short[320];
        byte[] packet = new byte[40];
        // Packets are written back to back with no length prefix: five 40-byte blocks, 200 bytes
        // in all.
        ByteArrayOutputStream packets = new ByteArrayOutputStream();
        for (int frame = 0; frame < 5; frame++) {
            for (int index = 0; index < pcm.length; index++) {
                // A 440 Hz sine at amplitude 8000; the sample index runs on across frames, so the
                // wave has no jumps between them.
                pcm[index] = (short) (8000 * Math.sin((frame * 320 + index) * 2 * Math.PI * 440 / 16000));
            }
            assertEquals(40, encoder.encode(pcm, 0, 320, packet, 0, 40));
            packets.write(packet);
        }
        Files.write(raw.toPath(), packets.toByteArray());
        // A longer file decoding at the same time shares the one decoder without breaking either.
        File longer = new File(imports, "124.mp3");
        // 100 copies make a 500-frame file whose decode is started first, so the two decodes
        // overlap.
        for (int copy = 0; copy < 100; copy++) {
            Files.write(longer.toPath(), packets.toByteArray(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        command("decode", "path", longer.getAbsolutePath());
        command("decode", "path", raw.getAbsolutePath());
        // Waits for the decoder threads, then drains the main looper so that events queued there
        // have reached the handler.
        awaitDecoding();
        awaitEvent(e -> "decoded".equals(e.get("kind")) && e.get("rawPath").equals(longer.getAbsolutePath()));
        assertTrue(events.stream().noneMatch(e -> "error".equals(e.get("kind"))));
        Map<String, Object> decoded = awaitEvent(e -> "decoded".equals(e.get("kind")) && e.get("rawPath").equals(raw.getAbsolutePath()));
        byte[] wav = Files.readAllBytes(new File((String) decoded.get("path")).toPath());
        // The WAV is written beside the raw file under the same base name.
        assertEquals(new File(imports, "123.wav").getAbsolutePath(), decoded.get("path"));
        // 5 frames × 320 samples × 2 bytes = 3200 bytes of PCM.
        int pcmBytes = 5 * 320 * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte PCM header: RIFF size 36 + 3200 = 3236, a fmt chunk of 16, format 1, one
        // channel, 16000 Hz, byte rate 16000 × 2 = 32000, block align 2, 16 bits, and data size
        // 3200.
        header.put("RIFF".getBytes()).putInt(36 + pcmBytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(pcmBytes);
        assertArrayEquals(header.array(), Arrays.copyOf(wav, 44));
        assertEquals(44 + pcmBytes, wav.length);
        // Sample 1500 falls in the last frame, so a nonzero value shows that decoded sound reaches
        // the end rather than silence.
        assertTrue(ByteBuffer.wrap(wav, 44, pcmBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(1500) != 0);
    }

    @Test
    public void badOpusLengthReportsAndKeepsTheRawFile() throws Exception {
        // A path that does not exist is refused at once with the arguments code.
        assertEquals("arguments", command("decode", "path", "/nowhere.mp3").errorCode);
        imports.mkdirs();
        File raw = new File(imports, "9.mp3");
        // 41 bytes is not a whole number of the 40-byte packets used above.
        Files.write(raw.toPath(), new byte[41]);
        command("decode", "path", raw.getAbsolutePath());
        awaitDecoding();
        // Besides the error event, the raw file stays on disk and is still listed by imports.
        awaitEvent(e -> "error".equals(e.get("kind")) && ((String) e.get("message")).contains("原始文件已保留"));
        assertTrue(raw.isFile());
        assertEquals(List.of(raw.getAbsolutePath()), command("imports").result);
    }

    @Test
    public void commandsNeedAnActivityAndPenCommandsAConnectedPen() {
        String[] penCommands = {"files", "download", "delete", "status", "start", "pause", "resume", "stop"};
        for (String method : penCommands) {
            // The method name is passed as the assertion message, so a failure names the command.
            assertEquals(method, "disconnected", command(method, "name", "a.o", "size", 4).errorCode);
        }
        // An operation the pen reports while not connected is forwarded but not acknowledged.
        BusEvent test = new BusEvent(EventType.TESTBUF);
        test.setData(Packet.encode(3, new byte[]{1}));
        EventBus.getDefault().post(test);
        awaitEvent(sdk(8, e -> true));
        assertFalse(posted.contains(EventType.STARTBTNBACKRECORD));

        // Once the plugins are detached, every method, even an unknown one, gets the activity
        // code, so that check comes before dispatch.
        app.get().getFlutterEngine().getPlugins().detachFromActivity();
        String[] all = {"scan", "stopScan", "connect", "disconnect", "files", "download", "delete",
                "cancelDownload", "status", "start", "pause", "resume", "stop", "imports", "decode", "unknown"};
        for (String method : all) {
            assertEquals(method, "activity", command(method).errorCode);
        }
    }

    private void connect() {
        // connect needs the pen to be found by the SDK scan first, which is recognised by a result
        // carrying rssi.
        command("scan");
        awaitEvent(sdk(1, e -> e.containsKey("rssi")));
        assertNull(command("connect", "name", "PNote", "address", PenShadows.MAC).errorCode);
        // The simulated pen completes the link; the cmd-2 event with connect_state 1 marks it as
        // up.
        pen.acceptConnection();
        awaitEvent(sdk(2, e -> Integer.valueOf(1).equals(e.get("connect_state"))));
    }

    /**
     * keysAndValues alternates key and value, so its length must be even; every call must be
     * answered.
     */
    private BinaryMessenger.Reply command(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int index = 0; index < keysAndValues.length; index += 2) {
            arguments.put((String) keysAndValues[index], keysAndValues[index + 1]);
        }
        BinaryMessenger.Reply reply = dart.call(ShengyunRecorderPlugin.COMMANDS, method, arguments);
        assertTrue(reply.replied);
        return reply;
    }

    private Map<String, Object> awaitEvent(Predicate<Map<String, Object>> match) {
        PenShadows.await(() -> events.stream().anyMatch(match));
        // Returns the earliest matching event, not the latest.
        return events.stream().filter(match).findFirst().get();
    }

    /**
     * Matches sdk events whose nested event map has this cmd and whose data map passes the given
     * test.
     */
    private static Predicate<Map<String, Object>> sdk(int cmd, Predicate<Map<?, ?>> data) {
        return e -> "sdk".equals(e.get("kind")) && Integer.valueOf(cmd).equals(((Map<?, ?>) e.get("event")).get("cmd"))
                && data.test(data(e));
    }

    private static Map<?, ?> data(Map<String, Object> event) {
        return (Map<?, ?>) ((Map<?, ?>) event.get("event")).get("data");
    }

    private static void awaitDecoding() throws InterruptedException {
        // Joins every live thread named shengyun-opus-decode for up to five seconds each; a thread
        // that has already ended is not listed, so nothing waits on it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("shengyun-opus-decode")) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
