// Stand-in for the reactive BLE library's client (RxAndroidBle's RxBleClient): scans with the
// platform's BluetoothLeScanner and hands out one device handle per address.
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("MissingPermission")
public class RxBleClient {
    private final Context context;
    private final Map<String, RxBleDevice> devices = new ConcurrentHashMap<>();

    private RxBleClient(Context context) {
        this.context = context;
    }

    public static RxBleClient create(Context context) {
        return new RxBleClient(context.getApplicationContext());
    }

    public Observable<ScanResultItem> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
        return Observable.create(emitter -> {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothLeScanner scanner = manager.getAdapter() == null ? null : manager.getAdapter().getBluetoothLeScanner();
            if (scanner == null) {
                // Unlike the library, which fails with a BleScanException naming the reason, any
                // missing scanner gives an IllegalStateException, and permissions are not checked.
                emitter.onError(new IllegalStateException("Bluetooth is not available"));
                return;
            }
            List<android.bluetooth.le.ScanFilter> platformFilters = new ArrayList<>();
            for (ScanFilter filter : filters) {
                platformFilters.add(filter.toPlatform());
            }
            ScanCallback callback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    emitter.onNext(new ScanResultItem(deviceFor(result.getDevice()), result.getScanRecord(), result.getRssi()));
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // The library reports a scan failure as a BleScanException with its reason,
                    // not this IllegalStateException.
                    emitter.tryOnError(new IllegalStateException("scan failed: " + errorCode));
                }
            };
            emitter.setCancellable(() -> scanner.stopScan(callback));
            scanner.startScan(platformFilters, settings.toPlatform(), callback);
        });
    }

    private RxBleDevice deviceFor(BluetoothDevice device) {
        return devices.computeIfAbsent(device.getAddress(), address -> new RxBleDevice(context, device));
    }
}
