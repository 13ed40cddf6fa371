/*
 * Drives MainActivity's buttons against the simulated pen and checks what reaches the pen and what
 * the log view shows. setUp starts the service host before building the activity so the activity's
 * bind receives the binder. It lets the pen advertise, waits until the service's listener is set
 * and collects the SDK's log lines. press clicks a view and drains the main looper. connect
 * searches, connects and has the pen accept, then waits for connect_state 1 in the log.
 */
package com.selmetix.pnote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.selmetix.pnote.PenShadows;
import com.selmetix.pnote.R;
import com.selmetix.pnote.service.WindBluetoothService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.ByteUtils;
import unnamed.CommandFactory;
import unnamed.RecorderSdk;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ServiceController<WindBluetoothService> host;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private PenShadows pen;
    private final List<String> sdkLog = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        host = PenShadows.startHost();
        pen = new PenShadows(PenShadows.MAC, "PNote");
        pen.advertise();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // The bind completes asynchronously; the listener is set on the service once it does.
        PenShadows.await(() -> host.get().listener != null);
        RecorderSdk.setLogListener(sdkLog::add);
    }

    @After
    public void tearDown() {
        screen.destroy();
        host.destroy();
    }

    @Test
    public void launchBindsTheServiceWithTheScreenAsListener() {
        assertSame(activity, host.get().listener);
    }

    @Test
    public void searchReportsOnlyPensAdvertisingTheService() {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        // This device advertises only a different 16-bit service UUID, so it must not appear in
        // the log.
        byte[] otherRecord = {3, 0x03, 0x0F, 0x18};
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(other, ScanRecord.parseFromBytes(otherRecord), -40, 0));
        press(R.id.startSreachBtn);
        // Exactly one line, for the pen, with rssi 60 taken from its manufacturer byte and not the
        // -50 scan rssi.
        assertEquals("{\"cmd\":1,\"state\":0,\"data\":{\"name\":\"PNote\",\"address\":\"D1:A1:C2:00:01:2B\",\"rssi\":60}}",
                log().trim());
    }

    @Test
    public void connectDiscoversTheCharacteristicsAndReportsConnected() {
        connect();
        WindBluetoothService service = host.get();
        // Discovery must have bound the service to the pen's very characteristic instances.
        assertSame(pen.write, service.writeCharacteristic);
        assertSame(pen.notify, service.notifyCharacteristic);
        assertSame(pen.file, service.fileCharacteristic);
        // Waits for the SDK's log line that sets the MTU to 515 after connecting.
        PenShadows.await(() -> sdkLog.contains("设置MTU:515"));
        assertTrue(log().startsWith("{\"cmd\":2,\"state\":0,\"data\":{\"connect_state\":1,\"name\":\"PNote\""));
    }

    @Test
    public void everyCommandButtonSendsItsCommandToThePen() {
        connect();
        byte[] delete = CommandFactory.deleteFile("call 2026-01-27_12-09-00.opus".getBytes(StandardCharsets.UTF_8)).toBytes();
        // The delete command goes out masked, so the expected bytes are masked the same way.
        ByteUtils.applyMask(delete);
        // Pairs of button id and expected command, given as raw bytes or as a Command converted
        // with toBytes.
        Object[] buttons = {
                R.id.getCbcBtn, CommandFactory.getCbc(), R.id.deleteBtn, delete,
                R.id.startRecordBtn, CommandFactory.startRecord(), R.id.endRecordBtn, CommandFactory.stopRecord(),
                R.id.getFileListBtn, CommandFactory.getFileList(),
                R.id.transferBtn, CommandFactory.transferFileStart("call 2026-01-21_18-30-52.opus".getBytes(StandardCharsets.UTF_8), "0"),
                R.id.stopTransferBtn, CommandFactory.stopTransfer(),
                R.id.startBackRecordBtn, CommandFactory.startBtnRecord(), R.id.endBackRecordBtn, CommandFactory.stopBtnRecord(),
                R.id.pauseBackRecordBtn, CommandFactory.pauseBtnRecord(),
                R.id.continueBackBtn, CommandFactory.continueBtnRecord(), R.id.getSizeBtn, CommandFactory.getCapacity(),
                R.id.getSnBtn, CommandFactory.getSn(), R.id.getRecordStateBtn, CommandFactory.getRecordTime(),
                R.id.openWiFiBtn, CommandFactory.openWifi(), R.id.closeWiFiBtn, CommandFactory.closeWifi(),
                R.id.wifiStateBtn, CommandFactory.getDeviceState(),
        };
        // Each press is matched against the latest write before the next button, since only the
        // newest write is visible.
        for (int index = 0; index < buttons.length; index += 2) {
            press((Integer) buttons[index]);
            Object command = buttons[index + 1];
            pen.awaitReceived(command instanceof byte[] ? (byte[]) command : ((unnamed.Command) command).toBytes());
        }
        press(R.id.timeBtn);
        // The time command is 11 bytes with 0x01 at index 3; only the first timestamp byte, at
        // index 4, is compared.
        PenShadows.await(() -> pen.received()[3] == 0x01 && pen.received().length == 11);
        assertEquals(MainActivity.currentTimestampBytes()[0], pen.received()[4]);
    }

    @Test
    public void disconnectReportsDisconnected() {
        connect();
        press(R.id.disConnectBtn);
        assertTrue(log().startsWith("{\"cmd\":2,\"state\":0,\"data\":{\"connect_state\":0"));
        // Disconnecting closes the gatt and clears the connected state.
        assertTrue(shadowOf(pen.gatt).isClosed());
        assertFalse(host.get().deviceState.connected);
    }

    private void connect() {
        press(R.id.startSreachBtn);
        press(R.id.connectBtn);
        pen.acceptConnection();
        PenShadows.await(() -> log().contains("\"connect_state\":1"));
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        // An always-true condition just drains the main looper once.
        PenShadows.await(() -> true);
    }

    private String log() {
        // The latest report sits at the start of this text, which the startsWith checks rely on.
        return activity.logView.getText().toString();
    }
}
