// Stand-in for the reactive BLE library's connection (RxAndroidBle's RxBleConnection): one GATT
// client link on the platform's BluetoothGatt, its callbacks turned into RxJava 3 types.
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.IOException;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

@SuppressLint("MissingPermission")
public class BluetoothConnector {
    public enum ConnectionState {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }

    static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final ObservableEmitter<BluetoothConnector> link;
    private final Consumer<ConnectionState> states;
    private final Map<UUID, Subject<byte[]>> notifications = new ConcurrentHashMap<>();
    /**
     * Writes are matched to onCharacteristicWrite in the order they were issued; the library runs
     * GATT operations one at a time through a queue, but this issues each at once, so the platform
     * may refuse one while another is in flight.
     */
    private final Queue<SingleEmitter<byte[]>> pendingWrites = new ConcurrentLinkedQueue<>();
    private volatile SingleEmitter<GattServices> pendingServices;
    private volatile SingleEmitter<Integer> pendingMtu;
    private volatile boolean released;
    private volatile BluetoothGatt gatt;

    final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            if (released) {
                return;
            }
            gatt = bluetoothGatt;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                states.accept(ConnectionState.CONNECTED);
                link.onNext(BluetoothConnector.this);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                states.accept(ConnectionState.DISCONNECTED);
                link.tryOnError(new IOException("GATT disconnected, status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            SingleEmitter<GattServices> emitter = pendingServices;
            if (emitter == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                emitter.onSuccess(new GattServices(bluetoothGatt.getServices()));
            } else {
                emitter.tryOnError(new IOException("service discovery failed, status " + status));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
            SingleEmitter<Integer> emitter = pendingMtu;
            if (emitter != null) {
                // The status is not checked, so a failed request still succeeds with the reported
                // value; the library's fails it.
                emitter.onSuccess(mtu);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            SingleEmitter<byte[]> emitter = pendingWrites.poll();
            if (emitter == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                emitter.onSuccess(characteristic.getValue());
            } else {
                emitter.tryOnError(new IOException("write failed, status " + status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            Subject<byte[]> subject = notifications.get(characteristic.getUuid());
            if (subject != null) {
                subject.onNext(value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(bluetoothGatt, characteristic, characteristic.getValue());
        }
    };

    BluetoothConnector(ObservableEmitter<BluetoothConnector> link, Consumer<ConnectionState> states) {
        this.link = link;
        this.states = states;
    }

    void release() {
        released = true;
    }

    public Single<GattServices> discoverServices() {
        // Each subscription discovers again, while the library caches the first result.
        return Single.create(emitter -> {
            pendingServices = emitter;
            if (!gatt.discoverServices()) {
                emitter.tryOnError(new IOException("service discovery not started"));
            }
        });
    }

    public Single<Integer> requestMtu(int mtu) {
        return Single.create(emitter -> {
            pendingMtu = emitter;
            if (!gatt.requestMtu(mtu)) {
                emitter.tryOnError(new IOException("MTU request not started"));
            }
        });
    }

    /**
     * Enables notifications (and the client configuration descriptor where the characteristic has
     * one) and emits the stream of notified values.
     */
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
        return Observable.create(emitter -> {
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                emitter.onError(new IOException("notification refused for " + characteristic.getUuid()));
                return;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
            // Without the descriptor the stream is still set up, where the library's default setup
            // fails.
            if (descriptor != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            Subject<byte[]> values = notifications.computeIfAbsent(characteristic.getUuid(),
                    uuid -> PublishSubject.<byte[]>create().toSerialized());
            emitter.setCancellable(() -> {
                notifications.remove(characteristic.getUuid());
                gatt.setCharacteristicNotification(characteristic, false);
            });
            // The stream is emitted before the descriptor write finishes, and cancelling never
            // writes the disabling value; the library does both.
            emitter.onNext(values);
        });
    }

    public Single<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        return Single.create(emitter -> {
            pendingWrites.add(emitter);
            boolean started;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                started = gatt.writeCharacteristic(characteristic, data, characteristic.getWriteType()) == BluetoothGatt.GATT_SUCCESS;
            } else {
                characteristic.setValue(data);
                started = gatt.writeCharacteristic(characteristic);
            }
            if (!started && pendingWrites.remove(emitter)) {
                emitter.tryOnError(new IOException("write not started"));
            }
        });
    }
}
