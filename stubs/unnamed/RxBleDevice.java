// Stand-in for the reactive BLE library's device (RxAndroidBle's RxBleDevice), implementing the
// project's BluetoothDeviceHandle on the platform's BluetoothDevice.connectGatt.
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

@SuppressLint("MissingPermission")
public class RxBleDevice implements BluetoothDeviceHandle {
    private final Context context;
    private final BluetoothDevice device;
    private final Subject<BluetoothConnector.ConnectionState> state =
            BehaviorSubject.createDefault(BluetoothConnector.ConnectionState.DISCONNECTED).toSerialized();
    private volatile BluetoothConnector.ConnectionState current = BluetoothConnector.ConnectionState.DISCONNECTED;

    public RxBleDevice(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    /**
     * Emits the connector once the link is up and fails when it drops. Disposing disconnects and
     * closes the GATT client; observers of the state learn of it afterwards, on the main thread.
     */
    @Override
    public Observable<BluetoothConnector> establishConnection(boolean autoConnect) {
        // Unlike the library's device, which fails with BleAlreadyConnectedException while a
        // connection is already open, this stub opens another GATT client on every subscription.
        return Observable.create(emitter -> {
            setState(BluetoothConnector.ConnectionState.CONNECTING);
            BluetoothConnector connector = new BluetoothConnector(emitter, this::setState);
            BluetoothGatt gatt = device.connectGatt(context, autoConnect, connector.callback);
            emitter.setCancellable(() -> {
                connector.release();
                gatt.disconnect();
                gatt.close();
                new Handler(Looper.getMainLooper()).post(() -> setState(BluetoothConnector.ConnectionState.DISCONNECTED));
            });
        });
    }

    @Override
    public Observable<BluetoothConnector> connectWithOptions(boolean autoConnect, @NonNull ConnectOptions connectOptions) {
        return establishConnection(autoConnect);
    }

    @Override
    public Observable<BluetoothConnector.ConnectionState> observeConnectionState() {
        return state.distinctUntilChanged();
    }

    @Override
    public BluetoothConnector.ConnectionState getState() {
        return current;
    }

    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String getMacAddress() {
        return device.getAddress();
    }

    @Override
    public String getName() {
        return device.getName();
    }

    private void setState(BluetoothConnector.ConnectionState connectionState) {
        current = connectionState;
        state.onNext(connectionState);
    }
}
