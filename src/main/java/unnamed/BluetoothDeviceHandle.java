package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

/**
 * A handle to one Bluetooth device. Both connect variants return an Observable that yields a
 * BluetoothConnector. connectWithOptions takes non-null options, and getName may return null, so
 * callers must handle a missing name.
 */
public interface BluetoothDeviceHandle {

    /**
     * Connect task.
     *
     * @return the task
     */
    Observable<BluetoothConnector> establishConnection(boolean force);

    /**
     * Gets device.
     *
     * @return the device
     */
    BluetoothDevice getDevice();


    /**
     * Gets state.
     *
     * @return the state
     */
    BluetoothConnector.ConnectionState getState();

    /**
     * Connect with options.
     *
     * @param force force config
     * @param connectOptions connect config object
     * @return connector based observable
     */
    Observable<BluetoothConnector> connectWithOptions(boolean force, @NonNull ConnectOptions connectOptions);

    /**
     * Gets address.
     *
     * @return the address
     */
    String getMacAddress();

    /**
     * Observe state task.
     *
     * @return the task
     */
    Observable<BluetoothConnector.ConnectionState> observeConnectionState();

    /**
     * Gets name.
     *
     * @return the name
     */
    @Nullable
    String getName();
}
