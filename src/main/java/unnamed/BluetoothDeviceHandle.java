package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A handle to one Bluetooth device. Both connect variants return a Task that yields a
 * BluetoothConnector. connectWithOptions takes non-null options, and getName may return null, so
 * callers must handle a missing name.
 */
public interface BluetoothDeviceHandle {

    /**
     * Connect task.
     *
     * @return the task
     */
    Task<BluetoothConnector> connect(boolean force);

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
     * @return connector based task
     */
    Task<BluetoothConnector> connectWithOptions(boolean force, @NonNull ConnectOptions connectOptions);

    /**
     * Gets address.
     *
     * @return the address
     */
    String getAddress();

    /**
     * Observe state task.
     *
     * @return the task
     */
    Task<BluetoothConnector.ConnectionState> observeState();

    /**
     * Gets name.
     *
     * @return the name
     */
    @Nullable
    String getName();
}
