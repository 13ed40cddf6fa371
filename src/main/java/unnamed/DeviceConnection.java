/*
 * Runs one GATT client for a PelbeDexBleDevice. connect opens the link through BleManager, and the
 * BluetoothGattCallback methods move it on from connection to service discovery to writes. Packets
 * wait in a queue ordered by priority. next writes the head only when no packet is in flight, no
 * pause is running, sending is enabled and the link is up. sent ends each write on confirmation,
 * failure, timeout or disconnect, then schedules the pause that leads to the next write. Timeouts,
 * pauses and reconnects are posted to a Handler on the main looper.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.pelbedex.ble.data.PelbeDexBleDevice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One GATT link to one device. Data waits in a queue and is written one packet at a time to the
 * write characteristic: the next packet goes when the device confirms the last one, or when that
 * packet's timeout passes. The settings below only change what the link does next.
 */
public class DeviceConnection extends BluetoothGattCallback {
    /**
     * The standard Client Characteristic Configuration descriptor, which notify writes so that the
     * device starts or stops sending.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * find accepts a characteristic that has any one of these bits, so write and
     * write-without-response both qualify.
     */
    static final int WRITABLE = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    static final int NOTIFYING = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;

    /** A queued packet; file packets also carry their transfer and how far it is after them. */
    private static class Outgoing {
        byte[] data;
        int timeout;
        int priority;
        FileTransfer transfer;
        /**
         * The file's byte count once this packet is confirmed: 1000 bytes in 400-byte chunks give
         * 400, 800 and 1000.
         */
        int sent;
    }

    private static class FileTransfer {
        String fileName;
        int total;
        FileTransferCallback callback;
    }

    /**
     * sent, reads, and RSSI and MTU answers all use this without a null check, so it must be set
     * before any of them fire.
     */
    DeviceCallback callback;
    private DeviceConnectCallback connectCallback;
    private DeviceEventListener listener;
    private PelbeDexBleDevice device;
    private BluetoothGatt gatt;
    private boolean connected;
    /** False once the caller ends the link, so a drop is neither retried nor reconnected. */
    private boolean wanted;
    private int retries;
    /**
     * Kept sorted by priority, highest first; packets of equal priority keep their order of
     * arrival.
     */
    private final List<Outgoing> queue = new ArrayList<>();
    /**
     * The packet being written; while it is set, next writes nothing else.
     */
    private Outgoing current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * An overdue write counts as a failure, which ends its packet and lets the queue go on.
     */
    private final Runnable writeTimeout = () -> sent(BluetoothGatt.GATT_FAILURE);
    /** True during the pause after a packet; no packet is written until it ends. */
    private boolean resting;
    private final Runnable rest = () -> {
        resting = false;
        next();
    };
    private final Runnable connectTimeout = this::connectTimedOut;
    private final Runnable reconnect = () -> {
        gatt.connect();
        watchConnect();
    };

    // Settings
    private UUID writeUuid;
    private int writeType;
    private int mtu = 512;
    private int priority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
    private int retryCount;
    private int delay;
    private int timeoutValue;
    private int connectionTimeout;
    private int sendInterval;
    private boolean enabled = true;
    private boolean autoConnect;

    public BluetoothGatt connect(PelbeDexBleDevice bleDevice, DeviceConnectCallback connectCallback) {
        // A previous link is closed and its pending reconnect cancelled, so it cannot come back
        // alongside the new one.
        if (gatt != null) {
            handler.removeCallbacks(reconnect);
            gatt.close();
        }
        device = bleDevice;
        this.connectCallback = connectCallback;
        wanted = true;
        retries = 0;
        gatt = BleManager.getInstance().connect(bleDevice, this);
        watchConnect();
        return gatt;
    }

    private void watchConnect() {
        // Any earlier timer is removed first, so at most one connect timeout is pending.
        handler.removeCallbacks(connectTimeout);
        if (connectionTimeout > 0 && !connected) {
            handler.postDelayed(connectTimeout, connectionTimeout);
        }
    }

    private void connectTimedOut() {
        // Clearing wanted first keeps the disconnect that this causes from starting a retry or a
        // reconnect.
        wanted = false;
        gatt.disconnect();
        connectCallback.onConnectFail(device, BluetoothGatt.GATT_FAILURE);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Success is reported before discovery; queued packets wait until onServicesDiscovered
            // calls next.
            connected = true;
            retries = 0;
            handler.removeCallbacks(connectTimeout);
            connectCallback.onConnectSuccess(device, g);
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean wasConnected = connected;
            connected = false;
            // A disconnect that BleManager reports as active also clears wanted.
            wanted &= !BleManager.getInstance().isActiveDisconnect(g);
            // A packet in flight ends as failed; with none in flight, sent does nothing.
            sent(BluetoothGatt.GATT_FAILURE);
            // There are three outcomes. A link that was up reports onDisconnected and reconnects
            // only with autoConnect. A failed attempt with retries left tries again after delay.
            // Otherwise failure is reported with the stack's status, so with retryCount 2 the
            // third failed attempt reports it.
            if (wasConnected) {
                connectCallback.onDisconnected(device);
                if (wanted && autoConnect) {
                    later(reconnect, delay);
                }
            } else if (wanted && retries < retryCount) {
                retries++;
                later(reconnect, delay);
            } else {
                handler.removeCallbacks(connectTimeout);
                connectCallback.onConnectFail(device, status);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        // The discovery status is ignored; this call writes packets that were queued while no
        // characteristic could be found yet.
        next();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        // Every confirmation ends the current packet, whether it succeeded or not; the status goes
        // to onWrite.
        sent(status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        callback.onRead(characteristic.getValue(), status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        if (listener != null) {
            listener.onNotify(characteristic.getValue());
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
        callback.onRssi(rssi);
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        callback.onMtuChanged(mtu);
    }

    /** The first discovered characteristic with one of these properties and, if given, this UUID. */
    private BluetoothGattCharacteristic find(int properties, UUID uuid) {
        // Services and characteristics are searched in the order the stack lists them, and the
        // first match wins.
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & properties) != 0 && (uuid == null || uuid.equals(c.getUuid()))) {
                    return c;
                }
            }
        }
        return null;
    }

    private void later(Runnable r, int millis) {
        // A delay of zero or less runs r at once on the calling thread, inside the current call.
        if (millis > 0) {
            handler.postDelayed(r, millis);
        } else {
            r.run();
        }
    }

    // Sending

    private void send(byte[] data, int timeout, int priority, FileTransfer transfer, int sent) {
        add(data, timeout, priority, transfer, sent);
        next();
    }

    private void add(byte[] data, int timeout, int priority, FileTransfer transfer, int sent) {
        Outgoing o = new Outgoing();
        o.data = data;
        o.timeout = timeout;
        o.priority = priority;
        o.transfer = transfer;
        o.sent = sent;
        int i = 0;
        // Skipping every entry of equal or higher priority keeps arrival order within a priority:
        // queue [5, 0, 0] gets a new 0 at index 3 and a new 5 at index 1.
        while (i < queue.size() && queue.get(i).priority >= priority) {
            i++;
        }
        queue.add(i, o);
    }

    private void next() {
        // Each guard is lifted by an event that calls next again: the pause ending after sent, a
        // new packet, setEnabled, or service discovery after connecting.
        if (current != null || resting || queue.isEmpty() || !enabled || !connected) {
            return;
        }
        BluetoothGattCharacteristic c = find(WRITABLE, writeUuid);
        // Without a characteristic the packet stays queued; writeCharacteristic, discovery or a
        // later packet calls next again.
        if (c == null) {
            BleLog.e("No write characteristic");
            return;
        }
        current = queue.remove(0);
        if (writeType != 0) {
            c.setWriteType(writeType);
        }
        c.setValue(current.data);
        if (current.timeout > 0) {
            handler.postDelayed(writeTimeout, current.timeout);
        }
        // A write that the stack refuses ends the packet as failed at once.
        if (!gatt.writeCharacteristic(c)) {
            sent(BluetoothGatt.GATT_FAILURE);
        }
    }

    /** Ends the current packet; a failed file packet ends its transfer and drops the rest of it. */
    private void sent(int status) {
        Outgoing done = current;
        if (done == null) {
            return;
        }
        // The timer is cancelled before the next packet can start, so a stale timeout never ends
        // that packet.
        handler.removeCallbacks(writeTimeout);
        current = null;
        callback.onWrite(done.data, status);
        FileTransfer t = done.transfer;
        if (t != null) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // The transfer is matched by reference, so only this file's remaining packets are
                // dropped, and its end is reported once.
                queue.removeIf(o -> o.transfer == t);
                t.callback.onTransferEnd(t.fileName, false);
            } else {
                // Progress is reported for each confirmed chunk; the chunk whose count equals
                // total also reports success.
                t.callback.onProgress(t.fileName, done.sent, t.total);
                if (done.sent == t.total) {
                    t.callback.onTransferEnd(t.fileName, true);
                }
            }
        }
        // The pause follows failures too. With sendInterval 0 the rest runnable runs here, and
        // next starts at once.
        resting = true;
        later(rest, sendInterval);
    }

    public void writeData(byte[] data, int timeOut, int priority) {
        send(data, timeOut, priority, null, 0);
    }

    /** enable switches sending on or off; force first drops what is still queued. */
    public void writeDataList(List<DataPacket> list, boolean enable, boolean force) {
        // force clears the queue first, so the new list is not queued behind leftovers.
        if (force) {
            beginOperation();
        }
        // enabled is set before queueing, so passing false stores the list without writing any of
        // it.
        enabled = enable;
        for (DataPacket packet : list) {
            send(packet.data, timeoutValue, 0, null, 0);
        }
    }

    public void writeFile(File file, String fileName, int maxCount, FileTransferCallback callback) {
        FileTransfer t = new FileTransfer();
        t.fileName = fileName;
        t.callback = callback;
        byte[] bytes;
        try {
            // The whole file is read into memory before any chunk is queued.
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            BleLog.e("Cannot read " + file);
            callback.onTransferEnd(fileName, false);
            return;
        }
        t.total = bytes.length;
        if (bytes.length == 0) {
            callback.onTransferEnd(fileName, true);
            return;
        }
        for (int from = 0; from < bytes.length; from += maxCount) {
            int to = Math.min(bytes.length, from + maxCount);
            // All chunks are added before next runs, so they sit together in the queue at priority
            // 0, behind queued packets of priority 0 or more.
            add(Arrays.copyOfRange(bytes, from, to), timeoutValue, 0, t, to);
        }
        next();
    }

    /** Writes go to the characteristic with this UUID, with this write type. */
    public void writeCharacteristic(int type, String uuid) {
        // The type is set before the UUID is parsed, and next then releases packets that were
        // waiting for a characteristic.
        writeType = type;
        writeUuid = UUID.fromString(uuid);
        next();
    }

    public void readData() {
        BluetoothGattCharacteristic c = find(BluetoothGattCharacteristic.PROPERTY_READ, null);
        if (c == null) {
            BleLog.e("No read characteristic");
            return;
        }
        gatt.readCharacteristic(c);
    }

    public void startNotify() {
        notify(true);
    }

    public void stopNotify() {
        notify(false);
    }

    private void notify(boolean on) {
        BluetoothGattCharacteristic c = find(NOTIFYING, null);
        if (c == null) {
            BleLog.e("No notify characteristic");
            return;
        }
        // Enabling on the local side alone does not make the device send; the descriptor write
        // below does.
        gatt.setCharacteristicNotification(c, on);
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            // Indication is chosen only when the characteristic lacks NOTIFY; with both bits set,
            // notifications are used.
            boolean indicate = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
            d.setValue(!on ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }
    }

    public void setListener(DeviceEventListener listener) {
        this.listener = listener;
    }

    // Link

    public void disconnect() {
        wanted = false;
        gatt.disconnect();
    }

    public void closeDevice() {
        wanted = false;
        // connected is cleared here directly, so next stops writing even if no disconnect callback
        // arrives.
        connected = false;
        gatt.close();
    }

    public void closeConnection() {
        disconnect();
        closeDevice();
    }

    /** Drops what is still queued and closes the link. */
    public void release() {
        // Queued transfers are told that they failed before the link closes.
        beginOperation();
        closeConnection();
    }

    public void readRssi() {
        gatt.readRemoteRssi();
    }

    public void requestMtu() {
        gatt.requestMtu(mtu);
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
        requestMtu();
    }

    public void discoverServices() {
        gatt.discoverServices();
    }

    public void requestConnectionPriority() {
        gatt.requestConnectionPriority(priority);
    }

    /**
     * BleDeviceManager.configure passes the MTU and connection priority here. Android's public API
     * sets no supervision timeout, so the third value is not used.
     */
    public void setParams(int mtu, int priority, int timeout) {
        this.priority = priority;
        setMtu(mtu);
        requestConnectionPriority();
    }

    /** Forgets the device's cached services and discovers them again. */
    public void refreshCache() {
        gatt.refresh();
        gatt.discoverServices();
    }

    /** Limits every following connection attempt (retries and reconnects, and a pending one). */
    public void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
        // Re-arming applies the new value to an attempt in progress, and 0 cancels the pending
        // timeout.
        watchConnect();
    }

    // Settings with no wire format of their own reach the device as plain packets.

    public void setPassword(String pw) {
        // The text bytes are queued as one priority-0 packet with no framing.
        send(pw.getBytes(StandardCharsets.UTF_8), timeoutValue, 0, null, 0);
    }

    public void setDeviceCode(String dc) {
        send(dc.getBytes(StandardCharsets.UTF_8), timeoutValue, 0, null, 0);
    }

    public void setRange(int startHour, int endHour) {
        // The casts keep the low eight bits, so hours 0 to 23 pass unchanged.
        send(new byte[] {(byte) startHour, (byte) endHour}, timeoutValue, 0, null, 0);
    }

    /** The connection priority requestConnectionPriority asks for. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** How often a failed connection attempt is tried again, setDelay milliseconds later. */
    public void setRetryCount(int retry) {
        retryCount = retry;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** The timeout of packets queued without one of their own (lists, files, settings). */
    public void setTimeoutValue(int timeout) {
        timeoutValue = timeout;
    }

    /** The pause between two packets. */
    public void setSendInterval(int interval) {
        sendInterval = interval;
    }

    /** Switches sending on or off; packets wait in the queue while it is off. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        next();
    }

    /** When on, a link that drops without the caller ending it is connected again. */
    public void setAutoConnect(boolean state) {
        autoConnect = state;
    }

    /** Starts a new operation: packets still queued from the last one are dropped. */
    public void beginOperation() {
        for (Outgoing o : queue) {
            // Only the queued packet that would complete a transfer reports it failed, so each
            // transfer is reported once; the packet in flight is not dropped.
            if (o.transfer != null && o.sent == o.transfer.total) {
                o.transfer.callback.onTransferEnd(o.transfer.fileName, false);
            }
        }
        queue.clear();
    }
}
