/*
 * Static facade over WindBluetoothService. init starts the service, so it keeps running apart from
 * the binding, binds it through one shared ServiceConnection, and hands the listener over once
 * bound. Every other command becomes one BusEvent of an EventType, with optional byte data, posted
 * to the default EventBus. The service's subscriber carries the command out. Commands never check
 * whether service is set.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selmetix.pnote.service.WindBluetoothService;
import com.selmetix.pnote.ui.MainActivity;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;

/**
 * The recorder SDK's entry point. init starts and binds WindBluetoothService; every other call
 * posts one BusEvent that the service's handler carries out.
 */
public final class RecorderSdk {
    /**
     * Kept so that a service bound later, or bound again, is given the most recent listener in
     * onServiceConnected.
     */
    private static AudioDataListener dataListener;
    private static WindBluetoothService service;
    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any binder that is not this service's LocalBinder is skipped, which leaves service
            // unset.
            if (binder instanceof WindBluetoothService.LocalBinder) {
                service = ((WindBluetoothService.LocalBinder) binder).getService();
                service.setListener(dataListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service goes away; init sets the listener directly only while this
            // field is non-null.
            service = null;
        }
    };

    private RecorderSdk() {
    }

    public static void init(Context context, AudioDataListener listener) {
        dataListener = listener;
        // If the service is already bound, the listener is swapped at once; otherwise
        // onServiceConnected applies dataListener.
        if (service != null) {
            service.setListener(listener);
        }
        // The application context keeps the binding from holding on to the caller's activity.
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, WindBluetoothService.class);
        appContext.startService(intent);
        appContext.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE);
    }

    public static void setDebugMode(boolean enabled) {
        LogUtil.setDebug(enabled);
    }

    public static void setLogListener(LogListener listener) {
        LogUtil.setLogListener(listener);
    }

    public static void startSearch() {
        post(EventType.SCAN, null);
    }

    public static void stopSearch() {
        post(EventType.STOPSCAN, null);
    }

    public static void connect(String name, String mac) {
        // Only the MAC is posted, encoded with the platform default charset; name is not used.
        post(EventType.CONNECT, mac.getBytes());
    }

    public static void disconnect() {
        post(EventType.DISCONNECT, null);
    }

    public static void isConnected() {
        post(EventType.ISCONNECTBLE, null);
    }

    public static void syncTime() {
        // MainActivity produces the timestamp bytes when the event is posted, not when the service
        // handles it.
        post(EventType.SyncTime, MainActivity.currentTimestampBytes());
    }

    public static void getCbc() {
        post(EventType.GETCBC, null);
    }

    public static void getSn() {
        post(EventType.GetSn, null);
    }

    public static void getSize() {
        post(EventType.GETDEVICECAPACITY, null);
    }

    public static void getRecordState() {
        post(EventType.GETRECORDTIME, null);
    }

    public static void requestDeviceState() {
        post(EventType.GETDEVICESTATE, null);
    }

    public static void requestDeviceInfo() {
        post(EventType.GETDEVICEVERSION, null);
    }

    public static void setRecordMode(int mode) {
        // The int is narrowed to one byte, so only its low 8 bits reach the pen; for example, 257
        // becomes 1.
        post(EventType.SENDAPPSHOWSTATE, new byte[]{(byte) mode});
    }

    public static void getFileList() {
        post(EventType.GETFILELIST, null);
    }

    public static void deleteFile(String name) {
        post(EventType.DELETEFILE, name.getBytes(StandardCharsets.UTF_8));
    }

    public static void transferFile(String name, int fromIndex) {
        postTransfer(name, fromIndex, null);
    }

    public static void transferFileRange(String name, int fromIndex, int end) {
        // end travels as decimal text, so 4096 becomes "4096"; transferFile passes null instead,
        // so no end is set.
        postTransfer(name, fromIndex, String.valueOf(end));
    }

    public static void stopTransfer(String name) {
        post(EventType.STOPTRANSFERFILE, name.getBytes(StandardCharsets.UTF_8));
    }

    public static void startRecord() {
        post(EventType.STARTRECORD, null);
    }

    public static void pauseRecording() {
        post(EventType.PAUSERECORD, null);
    }

    public static void resumeRecording() {
        post(EventType.CONTINUERECORD, null);
    }

    public static void endRecord() {
        post(EventType.STOPRECORD, null);
    }

    public static void startBackRecord() {
        post(EventType.STARTBTNBACKRECORD, null);
    }

    public static void pauseBackRecord() {
        post(EventType.PAUSEBTNBACKRECORD, null);
    }

    public static void continueBackRecord() {
        post(EventType.CONTINUEBTNBACKRECORD, null);
    }

    public static void endBackRecord() {
        post(EventType.STOPBTNBACKRECORD, null);
    }

    /**
     * 1 asks the pen to open its Wi-Fi, 2 to close it.
     */
    public static void setWiFi(int state) {
        // Any other value posts nothing.
        if (state == 1) {
            post(EventType.OPENWIFI, null);
        } else if (state == 2) {
            post(EventType.CLOSEWIFI, null);
        }
    }

    public static void stopWiFi() {
        post(EventType.DISCONNECTWIFI, null);
    }

    /**
     * Posts the same GETDEVICESTATE event as requestDeviceState.
     */
    public static void getWiFiState() {
        post(EventType.GETDEVICESTATE, null);
    }

    /**
     * Built by hand because a transfer carries fromIndex and end besides the name bytes; fromIndex
     * is also sent as decimal text.
     */
    private static void postTransfer(String name, int fromIndex, String end) {
        BusEvent busEvent = new BusEvent(EventType.TRANSFERFILE);
        busEvent.setData(name.getBytes(StandardCharsets.UTF_8));
        busEvent.setFromIndex(String.valueOf(fromIndex));
        busEvent.setEnd(end);
        EventBus.getDefault().post(busEvent);
    }

    /**
     * Shared path for every other command: one BusEvent per call on the default EventBus, with
     * null data when the command carries none.
     */
    private static void post(EventType type, byte[] data) {
        BusEvent busEvent = new BusEvent(type);
        busEvent.setData(data);
        EventBus.getDefault().post(busEvent);
    }
}
