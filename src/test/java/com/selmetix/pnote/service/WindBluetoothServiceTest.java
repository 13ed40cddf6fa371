/*
 * Exercises WindBluetoothService through the RecorderSdk facade against the simulated pen. Tests
 * make SDK calls or send pen notifications, then watch the JSON events, file data and record data
 * that the SDK hands to its listener. setUp starts the host and initialises the SDK with
 * collecting lists. It waits until the service has its listener and only then lets the pen
 * advertise. Most tests call connect first so the GATT link is up; the Wi-Fi test also plays the
 * pen's side over a loopback socket.
 */
package com.selmetix.pnote.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.selmetix.pnote.PenShadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import unnamed.AudioDataListener;
import unnamed.BusEvent;
import unnamed.CommandFactory;
import unnamed.EventType;
import unnamed.Packet;
import unnamed.RecorderSdk;
import unnamed.WifiClient;

@RunWith(RobolectricTestRunner.class)
public class WindBluetoothServiceTest {
    /**
     * Events in arrival order; tests index into this list by the count taken before each step.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<byte[]> fileData = new CopyOnWriteArrayList<>();
    private final List<byte[]> recordData = new CopyOnWriteArrayList<>();
    private ServiceController<WindBluetoothService> host;
    private WindBluetoothService service;
    private PenShadows pen;

    @Before
    public void setUp() {
        host = PenShadows.startHost();
        service = host.get();
        // init binds the service, and the listener only appears on it once the bind completes,
        // hence the wait below.
        RecorderSdk.init(RuntimeEnvironment.getApplication(), new AudioDataListener() {
            @Override
            public void onDeviceDataEvent(String json) {
                events.add(json);
            }

            @Override
            public void onDeviceFileData(byte[] data) {
                fileData.add(data);
            }

            @Override
            public void onDeviceRecordData(byte[] data) {
                recordData.add(data);
            }
        });
        PenShadows.await(() -> service.listener != null);
        pen = new PenShadows(PenShadows.MAC, "PNote");
        // Advertising now puts the pen's result in place for the search each test starts.
        pen.advertise();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    @Test
    public void notifiedPacketsAreParsedIntoTheirEvents() {
        connect();
        // Row layout: the channel for Packet.encode, payload bytes in hex, then a substring the
        // next event must contain, or null when none is awaited. Multi-byte numbers are
        // little-endian: 02 E8 03 00 00 FA 00 00 00 gives total 1000 and free 250. In the list
        // row, 03 61 2E 6F is the 3-byte name a.o and 00 01 00 00 is size 256. A bare 16 10 gives
        // no event, while the 7-byte row gives speed 16 and total 100.
        String[][] cases = {
                {"0", "0B 56 31 2E 32", "{\"cmd\":13,\"state\":0,\"data\":{\"version\":\"V1.2\"}}"},
                {"0", "02 E8 03 00 00 FA 00 00 00", "\"data\":{\"total\":1000,\"free\":250}"},
                {"0", "04 07", "{\"cmd\":15,\"state\":0,\"data\":{\"gain\":7}}"},
                {"0", "0D 57", "{\"cmd\":16,\"state\":0,\"data\":{\"battery\":87}}"},
                {"0", "14 01 61", "{\"cmd\":17,\"state\":0,\"data\":{\"status\":1,\"detail\":\"a\"}}"},
                {"1", "01 09 09", null},
                {"3", "16 10", null},
                {"3", "16 10 00 64 00 00 00", "{\"cmd\":9,\"state\":0,\"data\":{\"speed\":16,\"total\":100}}"},
                {"1", "00 72", "\"cmd\":3,\"state\":0,\"data\":{\"message\":\"\",\"record_state\":0,\"file_name\":\"r\""},
                {"2", "01 03 61 2E 6F 00 01 00 00", "{\"cmd\":4,\"state\":0,\"data\":{\"list\":[{\"name\":\"a.o\",\"size\":256}],\"realtime\":0}}"},
                {"2", "0A 00", "{\"cmd\":6,\"state\":0,\"data\":{\"result\":0}}"},
                {"2", "03 61 2E 6F", "{\"cmd\":5,\"state\":0,\"data\":{\"name\":\"a.o\",\"record_file_state\":4"},
                {"2", "05 00", "\"data\":{\"name\":\"a.o\",\"record_file_state\":0"},
                {"2", "12", "\"data\":{\"list\":[],\"realtime\":1}"},
                {"3", "14 68 69", "{\"cmd\":7,\"state\":0,\"data\":{\"text\":\"hi\"}}"},
                {"3", "18 66", "{\"cmd\":10,\"state\":0,\"data\":{\"file_name\":\"f\"}}"},
                {"3", "1A 02", "{\"cmd\":11,\"state\":0,\"data\":{\"mode\":2}}"},
                {"3", "1C 01", "{\"cmd\":12,\"state\":0,\"data\":{\"setting\":1}}"},
                {"3", "03", "{\"cmd\":8,\"state\":0,\"data\":{\"event\":3}}"},
        };
        for (String[] item : cases) {
            // Only the first event after each send is checked.
            int before = events.size();
            pen.send(pen.notify, Packet.encode(Integer.parseInt(item[0]), hex(item[1])));
            if (item[2] != null) {
                PenShadows.await(() -> events.size() > before);
                String event = events.get(before);
                assertTrue(item[1] + " gave " + event, event.contains(item[2]));
            }
        }
        // Record data before the speed report (which switches recording on) was dropped.
        pen.send(pen.notify, Packet.encode(1, hex("01 0A 0B")));
        // A packet on the file characteristic becomes file data, also without its first byte.
        pen.send(pen.file, Packet.encode(2, hex("04 01 02 03")));
        PenShadows.await(() -> fileData.size() == 1 && recordData.size() == 1);
        assertArrayEquals(hex("0A 0B"), recordData.get(0));
        assertArrayEquals(hex("01 02 03"), fileData.get(0));
    }

    @Test
    public void rangedAndStartOnlyTransfersAndStopReachThePen() {
        connect();
        // From 10 and to 274 appear in the command as little-endian 0A 00 00 00 and 12 01 00 00,
        // before the name bytes.
        RecorderSdk.transferFileRange("a.opus", 10, 274);
        pen.awaitReceived(hex("02 0F 00 06 0A 00 00 00 12 01 00 00 61 2E 6F 70 75 73"));
        assertTrue(service.transferring);
        // A ranged transfer is staged under the name with a temp_ prefix.
        assertEquals("temp_a.opus", service.tempFileName);
        assertEquals(10, service.fromIndex);
        // A start-only transfer clears the flag the ranged one set.
        RecorderSdk.transferFile("a.opus", 0);
        pen.awaitReceived(hex("02 0B 00 03 00 00 00 00 61 2E 6F 70 75 73"));
        assertFalse(service.transferring);
        RecorderSdk.stopTransfer("a.opus");
        pen.awaitReceived(CommandFactory.stopTransfer().toBytes());
    }

    @Test
    public void sendQueueWritesOneCommandPerTickAndSplitsLongOnes() {
        connect();
        byte[] longCommand = new byte[300];
        Arrays.fill(longCommand, (byte) 7);
        // 300 bytes exceed one write, so the pen should see the 44-byte tail from offset 256, and
        // only after it the serial-number command.
        WindBluetoothService.sendCommand(longCommand);
        RecorderSdk.getSn();
        pen.awaitReceived(Arrays.copyOfRange(longCommand, 256, 300));
        pen.awaitReceived(CommandFactory.getSn().toBytes());
        assertTrue(service.sendQueue.isEmpty());
    }

    @Test
    public void wifiLinkIsParsedLikeNotificationsAndClosed() throws Exception {
        connect();
        // A loopback server on a free port plays the pen's Wi-Fi side; the 5-second timeouts keep
        // accept and read from hanging.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            // WifiClient connects to the address held in this property.
            System.setProperty(WifiClient.ADDRESS_PROPERTY, "127.0.0.1:" + server.getLocalPort());
            // The CONNECTWIFI bus event makes the service open the socket.
            EventBus.getDefault().post(new BusEvent(EventType.CONNECTWIFI));
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                OutputStream output = socket.getOutputStream();
                byte[] battery = Packet.encode(0, hex("0D 37"));
                byte[] text = Packet.encode(3, hex("14 6F 6B"));
                // Two packets in one write check that the stream is split like notifications: 0x37
                // gives battery 55 and 6F 6B the text ok.
                byte[] both = Arrays.copyOf(battery, battery.length + text.length);
                System.arraycopy(text, 0, both, battery.length, text.length);
                output.write(both);
                output.flush();
                PenShadows.await(() -> events.stream().anyMatch(e -> e.contains("\"text\":\"ok\"")));
                assertTrue(events.stream().anyMatch(e -> e.contains("\"battery\":55")));
                // Stopping Wi-Fi clears wifiClient and closes the socket, which the server reads
                // as end of stream.
                RecorderSdk.stopWiFi();
                PenShadows.await(() -> service.wifiClient == null);
                assertEquals(-1, socket.getInputStream().read());
            }
            EventBus.getDefault().post(new BusEvent(EventType.CONNECTWIFI));
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                // This one-byte packet makes the service close the link itself and report status 1
                // with empty detail.
                socket.getOutputStream().write(Packet.encode(0, hex("16")));
                InputStream input = socket.getInputStream();
                assertEquals(-1, input.read());
                PenShadows.await(() -> service.wifiClient == null);
                assertTrue(events.stream().anyMatch(e -> e.contains("{\"status\":1,\"detail\":\"\"}")));
            }
        } finally {
            // The property is cleared so later tests do not inherit the address.
            System.clearProperty(WifiClient.ADDRESS_PROPERTY);
        }
    }

    @Test
    @Config(shadows = ConnectedAdapter.class)
    public void connectBondedDeviceAdoptsAConnectedPnoteAndScans() {
        BluetoothDevice bonded = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(bonded).setName("PNote");
        shadowOf(bonded).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
        // With the adapter reporting connected, the bonded PNote device is adopted. Its name
        // becomes pnote plus the last three MAC bytes in lower case, and one LE scan starts.
        assertTrue(service.connectBondedDevice(true));
        assertEquals("pnote-ddeeff", service.bluetoothName);
        assertEquals("PNote", service.deviceName);
        assertTrue(service.deviceState.bonded);
        assertEquals("AA:BB:CC:DD:EE:FF", service.deviceState.mac);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void wrongMacReportsItDisconnectedWithoutOpeningGatt() {
        RecorderSdk.startSearch();
        // An empty name and a MAC that the pen does not use.
        RecorderSdk.connect("", "00:11:22:33:44:55");
        // The second event is the disconnect report for that address, and no GATT is opened on the
        // pen.
        PenShadows.await(() -> events.size() == 2);
        assertEquals("{\"cmd\":2,\"state\":0,\"data\":{\"connect_state\":0,\"address\":\"00:11:22:33:44:55\"}}", events.get(1));
        assertTrue(shadowOf(pen.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void commandsBeforeConnectionStayQueuedAndRecordStateStaysStopped() {
        // Without a link, commands wait in the queue in call order; startRecord sets recording
        // while the reported record state stays 0.
        RecorderSdk.getCbc();
        RecorderSdk.startRecord();
        PenShadows.await(() -> service.sendQueue.size() == 2);
        assertArrayEquals(CommandFactory.getCbc().toBytes(), service.sendQueue.getFirst());
        assertEquals(0, service.deviceState.recordState);
        assertTrue(service.recording);
        assertTrue(shadowOf(pen.device).getBluetoothGatts().isEmpty());
    }

    /**
     * Search precedes connect, and acceptConnection follows it so the service's gatt exists; done
     * once connect_state 1 is reported.
     */
    private void connect() {
        RecorderSdk.startSearch();
        RecorderSdk.connect("", PenShadows.MAC);
        pen.acceptConnection();
        PenShadows.await(() -> events.stream().anyMatch(e -> e.contains("\"connect_state\":1")));
    }

    /**
     * Parses hex bytes split on single spaces; an empty string fails in parseInt.
     */
    private static byte[] hex(String text) {
        String[] parts = text.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int index = 0; index < parts.length; index++) {
            bytes[index] = (byte) Integer.parseInt(parts[index], 16);
        }
        return bytes;
    }

    /**
     * Makes the adapter report a connected state; used only by the bonded-device test.
     */
    @Implements(BluetoothAdapter.class)
    public static class ConnectedAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected int getConnectionState() {
            return BluetoothAdapter.STATE_CONNECTED;
        }
    }
}
