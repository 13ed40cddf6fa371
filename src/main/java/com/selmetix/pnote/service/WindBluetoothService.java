/*
 * Runs as a bound Android service that links an in-process event bus to a BLE recording device.
 * Bus events arrive on the main thread and are turned into command bytes appended to sendQueue. A
 * 100 ms timer writes the head of that queue to the write characteristic. Packets from two notify
 * characteristics collect in receiveQueue, and a 5 ms timer passes them one at a time to
 * parseResponse, which decodes each one and reports it to the single AudioDataListener. Scanning,
 * connecting, GATT discovery and disconnect teardown create and dispose the Rx subscriptions that
 * keep this pipeline running.
 */
package com.selmetix.pnote.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

import unnamed.AudioDataListener;
import unnamed.BatteryResponse;
import unnamed.BluetoothConnector;
import unnamed.BluetoothDeviceHandle;
import unnamed.BusEvent;
import unnamed.ByteUtils;
import unnamed.CommandFactory;
import unnamed.ConnectFlags;
import unnamed.ConnectionState;
import unnamed.ControlResponse;
import unnamed.ControlResponseFactory;
import unnamed.DataResponse;
import unnamed.DataSource;
import unnamed.DeviceState;
import unnamed.EventFactory;
import unnamed.EventType;
import unnamed.FileNameResponse;
import unnamed.GainResponse;
import unnamed.ListItem;
import unnamed.ListenerEvent;
import unnamed.Logger;
import unnamed.ManagedListener;
import unnamed.ModeResponse;
import unnamed.Packet;
import unnamed.ProgressResponse;
import unnamed.RecordStateResponse;
import unnamed.RequestCallback;
import unnamed.RxBleClient;
import unnamed.ScanResultItem;
import unnamed.TimeRecordResponse;
import unnamed.VersionResponse;
import unnamed.WifiClient;

/**
 * Also serves as the data, request and managed-state callback for other components: onDataReceived
 * feeds the same receiveQueue the notifications use, onMessage forwards text to the listener, and
 * onStateEvent lets every event proceed.
 */
public class WindBluetoothService extends Service implements DataSource.DataListener, RequestCallback, ManagedListener
{
    public static final String TAG = "BluetoothService";
    /**
     * Returned from onBind; in-process clients call getService on it to reach this instance, for
     * example to call setListener or connectBondedDevice.
     */
    public final IBinder binder = new LocalBinder();
    
    /**
     * Filled from bus events on the main thread. The head is removed once it has been written.
     * Both queues are shared with the timer and notification threads, so both are thread-safe.
     */
    public LinkedBlockingDeque<byte[]> sendQueue = new LinkedBlockingDeque<>();// 待发送的数据
    /**
     * startQueueTimers replaces this field with a new list, so producers must read the field each
     * time they add rather than keep a reference to the old list.
     */
    public List<byte[]> receiveQueue = Collections.synchronizedList(new ArrayList<>());// 待解析的数据
    /**
     * Created by startQueueTimers and disposed by disconnect or by the DISCONNECTED branch of the
     * state subscription; while either is disposed, queued commands are not written or incoming
     * packets are not parsed.
     */
    public Disposable sendSubscription, receiveSubscription;
    public List<byte[]> pendingQueue = new ArrayList();
    public Disposable connectSubscription, stateSubscription;// 连接和监听连接状态
    public Disposable notifySubscription, fileNotifySubscription;// 两个通知特征的订阅
    public Disposable scanSubscription;// 扫描蓝牙
    public boolean scanning;// 正在扫描标志位
    public boolean transferring;// 正在传输文件标志位
    /**
     * recordPaused and recording are set by the record bus events; recording also gates
     * dispatchRecordData and the file-name update in parseResponse, and control code 0x16 sets it
     * to true without any start event.
     */
    public boolean recordPaused;
    public boolean recording;
    /**
     * Holds one entry per MAC seen since the last startScan, which clears it; CONNECT can only
     * reach a device that is in this list.
     */
    public List<ScanResultItem> scanResults;
    public String deviceName;// 设备名
    public String currentFileName;// 录音文件名
    public String transferFileName;// 传输的文件名
    /**
     * Built only by connectBondedDevice as the lower-case device name plus, when the name has no
     * dash, a dash and the last six address characters.
     */
    public String bluetoothName;// 蓝牙名
    public String tempFileName;// 临时文件名
    public boolean saveEnabled;
    /**
     * Created in onCreate and read by almost every handler; recordState is 0 when stopped, 1 when
     * recording and 2 when paused, as the record handlers set it.
     */
    public DeviceState deviceState;// 连接状态
    public WifiClient wifiClient;// wifi client对象
    /**
     * Set to -1 at the start of every TRANSFERFILE and replaced by the parsed start index only
     * when the event also carries an end.
     */
    public int fromIndex;// 传输起始位置
    /**
     * May be null; every call site checks it first, so events raised with no listener set are
     * dropped.
     */
    public AudioDataListener listener;// 回调实例
    public RxBleClient bleClient;// 扫描对象
    public BluetoothConnector connection;// 连接对象
    /**
     * writeCharacteristic, notifyCharacteristic and fileCharacteristic are filled during service
     * discovery in connectDevice; writeData does nothing while either connection or
     * writeCharacteristic is null.
     */
    public BluetoothGattCharacteristic writeCharacteristic;// 写属性
    public BluetoothGattCharacteristic notifyCharacteristic;// 通知属性
    public BluetoothGattCharacteristic fileCharacteristic;// 通知属性
    /**
     * Incremented after each write in the send timer and reset to 0 at once, since reaching 1 is
     * enough to remove the head.
     */
    public int sendCount = 0;
    public StringBuffer dataBuffer = new StringBuffer();
    public StringBuffer textBuffer = new StringBuffer();
    public Gson gson;
    /**
     * transferPosition and transferSize are zeroed on TRANSFERFILE and on the file-name reply
     * (file code 0x03); transferPosition is passed along in transfer events.
     */
    public int transferPosition = 0;
    public int transferSize = 0;
    public String info;
    /**
     * Handles UI and app requests on the main thread. Most cases only append bytes to sendQueue,
     * so the command reaches the device on a later send-timer tick, and only if a connection and
     * write characteristic exist by then; otherwise the timer removes it unwritten.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent busEvent) {
        switch (busEvent.getType())
        {
            // Restarting the scan also clears scanResults, so devices found earlier must be seen
            // again before CONNECT can find them.
            case SCAN:
                scanning = false;
                startScan();
                break;
            // When already connected the listener only gets the current connection state again; a
            // scan starts only when disconnected.
            case BACKSCAN:
                if (this.deviceState.connected)
                {
                    if (this.listener != null)
                    {
                        this.listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                    }
                }
                else
                {
                    scanning = false;
                    startScan();
                }
                break;
            // STOPSCAN and CANCLESCAN both end the scan but keep scanResults, so a following
            // CONNECT can still use the devices already found.
            case STOPSCAN:
                if (scanSubscription != null && !scanSubscription.isDisposed())
                {
                    scanSubscription.dispose();
                }
                break;
            case CANCLESCAN:
                if (scanSubscription != null && !scanSubscription.isDisposed())
                {
                    scanSubscription.dispose();
                }
                break;
            // Resets transfer and record flags before checking the link, so they are cleared even
            // when the device is already connected and the method returns early.
            case CONNECT:
                transferring = false;
                recording = false;
                recordPaused = false;
                if (deviceState.connected)
                {
                    if (listener != null)
                    {
                        listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                    }
                    return;
                }
                // The event data holds the MAC as text decoded with the platform default charset;
                // it must match getMacAddress exactly, including case and separators.
                String mack = new String(busEvent.getData());
                for (int j = 0; j < scanResults.size(); j++)
                {
                    ScanResultItem item = scanResults.get(j);
                    BluetoothDeviceHandle device = item.getDevice();
                    if (device.getMacAddress() != null && device.getMacAddress().equals(mack))
                    {
                        connectDevice(item);
                        return;
                    }
                }
                // No scan result matched: the listener gets the requested MAC with the current
                // (not connected) state, which tells the caller the connect did not start.
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, mack, deviceState.connected));
                }
                break;
            case DISCONNECT:
                disconnect();
                break;
            case WRITE:
                // 任何数据都通过WRITE入队
                sendQueue.addLast(busEvent.getData());
                break;
            case ISCONNECTBLE:
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                }
                break;
            case GETFILELIST:
                sendQueue.addLast(CommandFactory.getFileList().toBytes());
                break;
            // Only this command has ByteUtils.applyMask applied to its bytes, in place, before it
            // is queued.
            case DELETEFILE:
                byte[] deleteCommand = CommandFactory.deleteFile(busEvent.getData()).toBytes();
                ByteUtils.applyMask(deleteCommand);
                sendQueue.addLast(deleteCommand);
                break;
            case DELETEALLFILE:
                sendQueue.addLast(CommandFactory.deleteAllFiles().toBytes());
                break;
            // The event data must hold at least one byte; only the first byte is sent, and an
            // empty array throws on the main thread.
            case SENDAPPSHOWSTATE:
                byte[] showState = busEvent.getData();
                sendQueue.addLast(CommandFactory.appShowState(showState[0]).toBytes());
                break;
            // The three start events share the same state changes, but STARTRECORDONLYAPP queues
            // no device command and only sets the local flags and file name.
            case STARTRECORDONLYAPP:
            case STARTBTNBACKRECORD:
            case STARTRECORD:
                recordPaused = false;
                recording = true;
                byte[] filenamebt = busEvent.getData();
                if (filenamebt != null)
                {
                    currentFileName = new String(filenamebt);
                }
                else
                {
                    currentFileName = "";
                }
                // recordState becomes 1 only while connected; with no link the file name is
                // cleared again, so a missing name in the event and a missing link both leave it
                // empty.
                if (deviceState.connected)
                {
                    deviceState.recordState = 1;
                }
                else
                {
                    deviceState.recordState = 0;
                    currentFileName = "";
                }
                if (busEvent.getType() == EventType.STARTBTNBACKRECORD)
                {
                    byte[] data = CommandFactory.startBtnRecord().toBytes();
                    sendQueue.addLast(data);
                }
                else if (busEvent.getType() == EventType.STARTRECORD)
                {
                    byte[] data = CommandFactory.startRecord().toBytes();
                    sendQueue.addLast(data);
                }
                break;
            // The listener is told the paused state (2) before recordPaused is set;
            // currentFileName is left as it was so the event still carries it.
            case PAUSEBTNBACKRECORD:
            case PAUSERECORD:
                deviceState.recordState = 2;
                byte[] data;
                if (busEvent.getType() == EventType.PAUSEBTNBACKRECORD)
                {
                    data = CommandFactory.pauseBtnRecord().toBytes();
                }
                else
                {
                    data = CommandFactory.pauseRecord().toBytes();
                }
                sendQueue.addLast(data);
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.recordEvent(this, "", deviceState.recordState, currentFileName));
                }
                recordPaused = true;
                break;
            case CONTINUEBTNBACKRECORD:
            case CONTINUERECORD:
                recordPaused = false;
                deviceState.recordState = 1;
                byte[] data2;
                if (busEvent.getType() == EventType.CONTINUEBTNBACKRECORD)
                {
                    data2 = CommandFactory.continueBtnRecord().toBytes();
                }
                else
                {
                    data2 = CommandFactory.continueRecord().toBytes();
                }
                sendQueue.addLast(data2);
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.recordEvent(this, "", deviceState.recordState, currentFileName));
                }
                break;
            // The stop event sends state 0 with the current file name; currentFileName is not
            // cleared, so later events keep showing it until a new start replaces it.
            case STOPBTNBACKRECORD:
            case STOPRECORD:
                recordPaused = false;
                recording = false;
                deviceState.recordState = 0;
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.recordEvent(this, "", 0, currentFileName));
                }
                if (busEvent.getType() == EventType.STOPBTNBACKRECORD)
                {
                    sendQueue.addLast(CommandFactory.stopBtnRecord().toBytes());
                }
                else
                {
                    sendQueue.addLast(CommandFactory.stopRecord().toBytes());
                }
                break;
            // Two forms: with an end value the transfer covers a range and the local transfer
            // fields are set; without one, only the start command is queued and tempFileName keeps
            // its previous value. For example, data "a.wav" with an end gives tempFileName
            // "temp_a.wav".
            case TRANSFERFILE:
                transferPosition = 0;//开始传输文件时清空
                transferSize = 0;
                transferring = false;
                fromIndex = -1;

                if (busEvent.getEnd() != null)
                {
                    transferring = true;
                    try
                    {
                        String nameb = new String(busEvent.getData(), "UTF-8");
                        tempFileName = new String("temp_" + nameb);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // UTF-8 is a charset every Java platform must support, so this branch does
                        // not run in practice.
                        throw new RuntimeException(e);
                    }
                    // fromIndex must be decimal text; anything else throws NumberFormatException
                    // on the main thread before the command is queued.
                    fromIndex = Integer.parseInt(busEvent.getFromIndex());
                    Logger.info("TRANSFERFILE:" + "name" + tempFileName + ",fromIndex:" + fromIndex + ",end:" + busEvent.getEnd());
                    byte[] data3 = CommandFactory.transferFile(busEvent.getData(), busEvent.getFromIndex(), busEvent.getEnd()).toBytes();
                    sendQueue.addLast(data3);
                }
                else
                {
                    Logger.info("TRANSFERFILE1:" + "name" + tempFileName);
                    byte[] data3 = CommandFactory.transferFileStart(busEvent.getData(), busEvent.getFromIndex()).toBytes();
                    sendQueue.addLast(data3);
                }
                break;
            case STOPTRANSFERFILE:
                transferring = false;
                sendQueue.addLast(CommandFactory.stopTransfer().toBytes());
                break;
            case GETCBC:
                sendQueue.addLast(CommandFactory.getCbc().toBytes());
                break;
            case GETDEVICEVERSION:
                sendQueue.addLast(CommandFactory.getDeviceVersion().toBytes());
                break;
            case SyncTime:
                sendQueue.addLast(CommandFactory.syncTime(busEvent.getData()).toBytes());
                break;
            case GetSn:
                sendQueue.addLast(CommandFactory.getSn().toBytes());
                break;
            case GETDEVICESTATE:
                sendQueue.addLast(CommandFactory.getDeviceState().toBytes());
                break;
            case GETRECORDTIME:
                sendQueue.addLast(CommandFactory.getRecordTime().toBytes());
                break;
            case GETRECORDFILENAME:
                sendQueue.addLast(CommandFactory.getRecordFileName().toBytes());
                break;
            case OPENWIFI:
                sendQueue.addLast(CommandFactory.openWifi().toBytes());
                break;
            case CLOSEWIFI:
                sendQueue.addLast(CommandFactory.closeWifi().toBytes());
                break;
            case CONNECTWIFI:
                if (wifiClient != null)
                {
                    wifiClient.close();
                }
                wifiClient = WifiClient.create(this);
                wifiClient.connect("192.168.1.1:27689");
                // A fresh client replaces the last one on every CONNECTWIFI and is pointed at the
                // pen's address, which the client's address setting may replace.
                break;
            // Setting the field to null after closing means later close calls (here, on device
            // code 0x16 or in onDestroy) skip it.
            case DISCONNECTWIFI:
                if (wifiClient != null)
                {
                    wifiClient.close();
                    wifiClient = null;
                }
                break;
            // Feeds the event bytes straight to parseResponse on the main thread, bypassing
            // receiveQueue and the receive timer.
            case TESTBUF:
                parseResponse(busEvent.getData());
                break;
            case GETDEVICECAPACITY:
                sendQueue.addLast(CommandFactory.getCapacity().toBytes());
                break;
            case GETDEVICEGAIN:
                sendQueue.addLast(CommandFactory.getGain().toBytes());
                break;
            // Only the first byte of the event data is used as the gain value; an empty array
            // throws.
            case SETDEVICEGAIN:
                byte[] gainData = busEvent.getData();
                sendQueue.addLast(CommandFactory.setGain(gainData[0]).toBytes());
                break;
            default:
                break;
        }
    }
    /**
     * Receives the states that the state subscription in connectDevice posts to the bus, so this
     * runs on the main thread even though the Rx source does not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onMessageEvent(BluetoothConnector.ConnectionState connectionState) {
        switch (connectionState)
        {
            case CONNECTED:
                deviceState.connected = true;
                scanning = false;
                // Clears packets left from an earlier link so that stale bytes are not parsed as
                // replies from the new connection.
                receiveQueue.clear();
                // The connected event reaches the listener about 1.5 s later on a new plain
                // thread, not the main thread, giving discovery and notification setup time to
                // start first.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try
                        {
                            Thread.sleep(1500);
                        }
                        catch (InterruptedException e)
                        {
                            Logger.info(e.getMessage());
                        }
                        if (listener != null)
                        {
                            Logger.info("连接成功");
                            listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                        }
                    }
                }.start();
                break;
            // A lost link is reported as not connected, and scanning starts again at once, which
            // clears scanResults.
            case DISCONNECTED:
                scanning = false;
                deviceState.connected = false;
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, false));
                }
                startScan();
                break;
            default:
                break;
        }
    }
    /**
     * Any component can queue raw bytes this way; they go in unchanged, with no mask applied, and
     * reach the device only if a registered service instance is connected.
     */
    public static void sendCommand(byte[] data) {
        BusEvent busEvent = new BusEvent(EventType.WRITE);
        busEvent.setData(data);
        EventBus.getDefault().post(busEvent);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    /**
     * Installs a process-wide RxJava error handler: any error that reaches it restarts both queue
     * timers and re-reports the connection state. That discards unparsed received packets, because
     * startQueueTimers replaces receiveQueue.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RxJavaPlugins.setErrorHandler(throwable -> {
            startQueueTimers();
            if (listener != null)
            {
                listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
            }
        });
        x.Ext.init(getApplication());
        transferring = false;
        saveEnabled = true;
        scanResults = new ArrayList<>();
        bleClient = RxBleClient.create(this);
        EventBus.getDefault().register(this);
        // deviceState is needed by every bus handler; onCreate and the MAIN-mode handlers both run
        // on the main thread, so no handler runs before this line.
        deviceState = new DeviceState();
    }
    /**
     * disconnect reports the not-connected state to the listener; unregistering last stops the bus
     * from delivering more events to this destroyed instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
        if (wifiClient != null)
        {
            wifiClient.close();
            wifiClient = null;
        }
        EventBus.getDefault().unregister(this);
    }
    /**
     * Returns the outer service so bound clients in the same process can call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public WindBluetoothService getService() {
            return WindBluetoothService.this;
        }
    }
    /**
     * Stops scanning and any earlier connection, then connects and discovers the device's GATT
     * services. It picks out the write and two notify characteristics, starts both notification
     * streams and requests a larger MTU. The queue timers start at the end of the call, before the
     * connection completes; writeData skips writes until the characteristics are found.
     */
    public final void connectDevice(ScanResultItem scanResultItem) {
        if (scanSubscription != null && !scanSubscription.isDisposed())
        {
            scanSubscription.dispose();
        }
        if (connectSubscription != null && !connectSubscription.isDisposed())
        {
            connectSubscription.dispose();
        }
        deviceState.name = scanResultItem.getDevice().getName();
        deviceState.mac = scanResultItem.getDevice().getMacAddress();
        // connected is set true as soon as the link is up, before the CONNECTED state event
        // arrives on the bus.
        connectSubscription = scanResultItem.getDevice().establishConnection(false).subscribe(new Consumer<BluetoothConnector>() {
            @SuppressLint("CheckResult")
            @Override
            public void accept(BluetoothConnector bluetoothConnector) {
                deviceState.connected = true;
                connection = bluetoothConnector;
                bluetoothConnector.discoverServices().subscribe(gattServices -> {
                    for (BluetoothGattService service : gattServices.getServices())
                    {
                        // Services that do not match are skipped, and the break after the inner
                        // loop means only the first matching service is searched.
                        if (!service.getUuid().equals(UUID.fromString("000AE20-0000-1000-8000-00805F9B34FB")))
                        {
                            continue;
                        }
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                        {
                            // A characteristic is chosen for writing only if it has a write or
                            // write-without-response property bit and matches this UUID; the two
                            // notify characteristics are chosen the same way with the notify bit.
                            if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0 &&
                                    characteristic.getUuid().equals(UUID.fromString("0000AE21-0000-1000-8000-00805F9B34FB")))
                            {
                                writeCharacteristic = characteristic;
                            }
                            if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY)) != 0 &&
                                    characteristic.getUuid().equals(UUID.fromString("0000AE22-0000-1000-8000-00805F9B34FB")))
                            {
                                notifyCharacteristic = characteristic;
                                // Uses the connection field assigned a few lines above; both
                                // notification streams feed receiveQueue.
                                setupNotification(connection);
                            }
                            if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY)) != 0 &&
                                    characteristic.getUuid().equals(UUID.fromString("0000AE23-0000-1000-8000-00805F9B34FB")))
                            {
                                fileCharacteristic = characteristic;
                                setupFileNotification(connection);
                            }
                        }
                        break;
                    }
                    // Requested even when no matching service was found; the granted size is only
                    // logged, and nothing waits for it before writing.
                    bluetoothConnector.requestMtu(515).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            Logger.info("设置MTU:" + integer);
                        }
                    });
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (listener != null)
                        {
                            listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                        }
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                }
            }
        });
        // Every state is forwarded to the bus for the ConnectionState handler. On DISCONNECTED
        // this consumer also disposes every per-connection subscription, including itself and both
        // timers, and empties all queues. scanSubscription is left alone because the bus handler
        // restarts scanning.
        stateSubscription = scanResultItem.getDevice().observeConnectionState().subscribe(new Consumer<BluetoothConnector.ConnectionState>() {
            @Override
            public void accept(BluetoothConnector.ConnectionState connectionState) {
                EventBus.getDefault().post(connectionState);
                if (connectionState == BluetoothConnector.ConnectionState.DISCONNECTED)
                {
                    if (notifySubscription != null && !notifySubscription.isDisposed())
                    {
                        notifySubscription.dispose();
                    }
                    if (fileNotifySubscription != null && !fileNotifySubscription.isDisposed())
                    {
                        fileNotifySubscription.dispose();
                    }
                    if (connectSubscription != null && !connectSubscription.isDisposed())
                    {
                        connectSubscription.dispose();
                    }
                    if (stateSubscription != null && !stateSubscription.isDisposed())
                    {
                        stateSubscription.dispose();
                    }
                    if (sendSubscription != null && !sendSubscription.isDisposed())
                    {
                        sendSubscription.dispose();
                    }
                    if (receiveSubscription != null && !receiveSubscription.isDisposed())
                    {
                        receiveSubscription.dispose();
                    }
                    pendingQueue.clear();
                    receiveQueue.clear();
                    sendQueue.clear();
                }
            }
        }, new Consumer<Throwable>() {
            // An error on the state stream is treated as a lost link: connected becomes false and
            // the listener is told so.
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                deviceState.connected = false;
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                }
            }
        });
        startQueueTimers();
    }
    /**
     * Checks, through a hidden adapter method found by reflection, whether any Bluetooth profile
     * is connected, then looks for a connected bonded device. A match only records names and the
     * MAC and starts a scan; it does not connect, so a later CONNECT must pick the device from
     * scanResults. Any reflection or security failure is printed and gives false.
     */
    public final boolean connectBondedDevice(boolean auto) {
        int flags = ConnectFlags.AUTO_CONNECT;
        if (!auto)
        {
            flags = ConnectFlags.DIRECT_CONNECT;//flags暂时不起作用
        }
        // With a link already up, the call reports the current state and returns true without
        // touching the adapter.
        if (deviceState.connected)
        {
            Logger.info("设备已连接，如果需要新建连接，请先断开连接");
            if (listener != null)
            {
                listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
            }
            return true;
        }
        Logger.info("开始连接");
        @SuppressLint("MissingPermission") BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try
        {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", new Class<?>[]{});
            method.setAccessible(true);
            int state = (Integer)method.invoke(bluetoothAdapter, new Object[]{});
            if (state == BluetoothAdapter.STATE_CONNECTED)
            {
                Logger.debug("BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices;
                // From API 31 on, reading bonded devices needs the BLUETOOTH_CONNECT runtime
                // permission; without it the listener gets the current state and the call returns
                // false.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                    {
                        Logger.info("获取权限失败");
                        if (listener != null)
                        {
                            listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                        }
                        return false;
                    }
                }
                devices = bluetoothAdapter.getBondedDevices();
                Logger.debug("devices:" + devices.size());
                for (BluetoothDevice device : devices)
                {
                    @SuppressLint("MissingPermission") Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", new Class<?>[]{});
                    method.setAccessible(true);
                    // isConnected is another hidden method called by reflection for each bonded
                    // device; the first connected one ends the method.
                    boolean isConnect = (boolean)isConnectedMethod.invoke(device, new Object[]{});
                    if (isConnect)
                    {
                        Logger.debug("connected:" + device.getName());
                        String backdeviceName = device.getName();
                        String lowerName = backdeviceName.toLowerCase();
                        // Name example: "PNote" at AA:BB:CC:DD:EE:FF gives macb "AABBCCDDEEFF",
                        // bluetoothName "pnote-ddeeff" and deviceName "PNote"; "PNote-X1" gives
                        // bluetoothName "pnote-x1" and deviceName "PNote".
                        if (lowerName.indexOf("pnote") != -1)
                        {
                            if (lowerName.indexOf("-") == -1)
                            {
                                String macb = device.getAddress().replaceAll(":", "");
                                bluetoothName = lowerName + "-" + macb.substring(macb.length() - 6);
                                bluetoothName = bluetoothName.toLowerCase();
                                deviceName = backdeviceName;
                            }
                            else
                            {
                                bluetoothName = backdeviceName.toLowerCase();
                                deviceName = backdeviceName.substring(0, backdeviceName.indexOf("-"));
                            }
                            deviceState.bonded = true;
                            deviceState.mac = device.getAddress();
                            deviceState.name = backdeviceName;
                            startScan();
                        }
                        // Returns true for the first connected bonded device even when its name
                        // lacks "pnote", in which case nothing is recorded and no scan starts.
                        return true;
                    }
                }
                // No bonded device was connected; the listener gets the current state and the
                // method falls through to return false.
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Queues are emptied before the subscriptions are disposed, so no timer tick writes or parses
     * stale data during teardown. Because stateSubscription is disposed here, no DISCONNECTED
     * event follows, so no automatic rescan starts; recording and currentFileName are left
     * unchanged.
     */
    private void disconnect() {
        transferring = false;
        recordPaused = false;
        sendQueue.clear();
        pendingQueue.clear();
        receiveQueue.clear();
        if (scanSubscription != null && !scanSubscription.isDisposed())
        {
            scanSubscription.dispose();
        }
        if (notifySubscription != null && !notifySubscription.isDisposed())
        {
            notifySubscription.dispose();
        }
        if (fileNotifySubscription != null && !fileNotifySubscription.isDisposed())
        {
            fileNotifySubscription.dispose();
        }
        if (connectSubscription != null && !connectSubscription.isDisposed())
        {
            connectSubscription.dispose();
        }
        if (stateSubscription != null && !stateSubscription.isDisposed())
        {
            stateSubscription.dispose();
        }
        if (receiveSubscription != null && !receiveSubscription.isDisposed())
        {
            receiveSubscription.dispose();
        }
        if (sendSubscription != null && !sendSubscription.isDisposed())
        {
            sendSubscription.dispose();
        }
        scanning = false;
        deviceState.connected = false;
        if (listener != null)
        {
            listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
        }
    }
    /**
     * Passes the text on as a record event carrying the current recordState and file name.
     */
    @Override
    public void onMessage(String message) {
        if (listener != null)
        {
            listener.onDeviceDataEvent(EventFactory.recordEvent(this, message, deviceState.recordState, currentFileName));
        }
    }
    /**
     * Bytes from this callback go through the same receive timer and parseResponse path as BLE
     * notifications.
     */
    @Override
    public void onDataReceived(byte[] data) {
        receiveQueue.add(data);
    }
    /**
     * Every event is allowed to proceed, whatever the connection state.
     */
    @Override
    public void onStateEvent(ConnectionState connectionState, ListenerEvent evt) {
        evt.proceed();
    }
    /**
     * Disposes any earlier pair first, so at most one send timer and one receive timer run. Both
     * start after one second and run on RxJava's computation scheduler, so writeData and
     * parseResponse run off the main thread while the bus handlers change the same flags on it.
     */
    public final void startQueueTimers() {
        if (receiveSubscription != null && !receiveSubscription.isDisposed())
        {
            receiveSubscription.dispose();
        }
        if (sendSubscription != null && !sendSubscription.isDisposed())
        {
            sendSubscription.dispose();
        }
        // Any packets still in the old list are dropped, because notification producers will add
        // to this new list from now on.
        receiveQueue = Collections.synchronizedList(new LinkedList<>());
        // 每100ms从发送队列取出一包写入设备
        sendSubscription = Observable.interval(1000, 100, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                // One packet per 100 ms tick: the head is written and then removed, so ten queued
                // commands need about a second after the first tick. A failed write is only
                // printed, so each packet is tried at most once.
                if (sendQueue.size() != 0)
                {
                    writeData(sendQueue.getFirst());
                    sendCount++;
                    if (sendCount >= 1)
                    {
                        sendCount = 0;
                        sendQueue.removeFirst();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
        // 每5ms从接收队列取出一包进行解析
        receiveSubscription = Observable.interval(1000, 5, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                // One packet per 5 ms tick; parseResponse catches its own exceptions, so a bad
                // packet does not end this stream.
                if (receiveQueue.size() > 0)
                {
                    byte[] recivedByte = receiveQueue.remove(0);
                    parseResponse(recivedByte);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors that still reach this point restart both timers, which replaces
                // receiveQueue, and re-report the connection state.
                throwable.printStackTrace();
                startQueueTimers();
                if (listener != null)
                {
                    listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                }
            }
        });
    }
    // 解析设备返回的数据包
    public final void parseResponse(byte[] reviedByte) {
        try
        {
            Packet packet = new Packet(reviedByte);
            switch (packet.getType())
            {
                case CommandFactory.TYPE_DEVICE:
                    // Device codes with no case here are ignored without any event.
                    switch (packet.getPayload()[0])
                    {
                        case 11: {
                            VersionResponse versionResponse = new VersionResponse(reviedByte);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.versionEvent(versionResponse.getValue()));
                            }
                            break;
                        }
                        case 2: {
                            TimeRecordResponse capacityResponse = new TimeRecordResponse(reviedByte);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.capacityEvent(capacityResponse.getValue(), capacityResponse.getDetail()));
                            }
                            break;
                        }
                        case 4: {
                            GainResponse gainResponse = new GainResponse(reviedByte);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.gainEvent(gainResponse.getValue()));
                            }
                            break;
                        }
                        case 13: {
                            BatteryResponse batteryResponse = new BatteryResponse(reviedByte);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.batteryEvent(batteryResponse.getValue()));
                            }
                            break;
                        }
                        case 0x14: {
                            RecordStateResponse recordStateResponse = new RecordStateResponse(reviedByte);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.statusEvent(recordStateResponse.getValue(), recordStateResponse.getDetail()));
                            }
                            break;
                        }
                        // Reports status 1 and closes any open Wi-Fi client.
                        case 0x16: {
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.statusEvent(1, ""));
                            }
                            // 关闭wifi连接
                            if (wifiClient != null)
                            {
                                wifiClient.close();
                                wifiClient = null;
                            }
                            break;
                        }
                    }
                    break;
                case CommandFactory.TYPE_RECORD:
                    switch (packet.getPayload()[0])
                    {
                        // Audio data goes to the listener only while recording is true; see
                        // dispatchRecordData.
                        case 1:
                            byte[] recordData = new ControlResponseFactory(reviedByte).getValue();
                            dispatchRecordData(recordData);
                            break;
                        // The file name is the payload after its code byte: payload [0, 'a', 'b']
                        // gives "ab". A one-byte payload gives an empty name, which is ignored, as
                        // is any name that arrives while not recording.
                        case 0:
                            byte[] nameBuffer = new byte[packet.getPayload().length - 1];
                            System.arraycopy(packet.getPayload(), 1, nameBuffer, 0, packet.getPayload().length - 1);
                            String filename = new String(nameBuffer, "UTF-8");
                            if (filename.length() > 0)
                            {
                                if (recording)
                                {
                                    currentFileName = filename;
                                    if (listener != null)
                                    {
                                        listener.onDeviceDataEvent(EventFactory.recordEvent(this, "", deviceState.recordState, filename));
                                    }
                                }
                            }
                            break;
                    }
                    break;
                case CommandFactory.TYPE_FILE:
                    switch (packet.getPayload()[0])
                    {
                        case 0x01:
                            ModeResponse response = new ModeResponse(reviedByte);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.listEvent(response.getValue(), 0));
                            }
                            break;
                        // Both codes report a cancel carrying the second payload byte, so the
                        // payload needs at least two bytes.
                        case 0x0D:
                        case 0x0A:
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.cancelEvent(packet.getPayload()[1]));
                            }
                            break;
                        case 0x03:
                            // A file-name reply marks the start of a transfer: the counters are
                            // zeroed and the listener gets a transfer event with state 4 at
                            // position 0.
                            FileNameResponse fileNameResponse = new FileNameResponse(reviedByte);
                            transferFileName = fileNameResponse.getValue();
                            Logger.info("返回:" + transferFileName);
                            transferPosition = 0;//开始传输文件时清空
                            transferSize = 0;//开始传输文件时清空
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.transferEvent(this, 4, transferFileName, transferPosition));
                            }
                            break;
                        // Raw file bytes go straight to onDeviceFileData; transferPosition is not
                        // advanced here.
                        case 0x04://传输的数据
                            DataResponse dataResponse = new DataResponse(reviedByte);
                            byte[] dataBuffer = dataResponse.getValue();
                            if (listener != null)
                            {
                                listener.onDeviceFileData(dataBuffer);
                            }
                            break;
                        // The progress value is passed as the transfer event's state, together
                        // with the last file name and the unchanged transferPosition.
                        case 0x05:
                            ProgressResponse progressResponse = new ProgressResponse(reviedByte);
                            progressResponse.getValue();
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.transferEvent(this, progressResponse.getValue(), transferFileName, transferPosition));
                            }
                            break;
                        // Reports an empty list with flag 1 without reading the packet's contents.
                        case 0x12:
                            ArrayList<ListItem> realTimeDataBuffer = new ArrayList<>();
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.listEvent(realTimeDataBuffer, 1));
                            }
                            break;
                        case 0x21:
                            new ModeResponse(reviedByte);
                            break;
                        default:
                            break;
                    }
                    break;
                // Control codes with no case here are forwarded as a state-code event carrying the
                // raw status byte.
                case CommandFactory.TYPE_CONTROL:
                    byte status = packet.getPayload()[0];
                    switch (status)
                    {
                        case 0x14:
                            ControlResponse response = new ControlResponse(reviedByte);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.textEvent(response.getValue() + ""));
                            }
                            break;
                        // Sets recording true, so record data flows to the listener even without a
                        // start event. Payload bytes 1–2 are read as a short and bytes 3–6 as an
                        // int; a payload shorter than seven bytes throws and is dropped by the
                        // outer catch.
                        case 0x16:
                            recording = true;
                            byte[] speedBuffer = new byte[2];
                            System.arraycopy(packet.getPayload(), 1, speedBuffer, 0, 2);
                            short speedb = ByteUtils.readShort(speedBuffer, false);
                            byte[] totalBuffer = new byte[4];
                            System.arraycopy(packet.getPayload(), 3, totalBuffer, 0, 4);
                            int total = ByteUtils.readInt(totalBuffer);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.speedEvent(speedb, total));
                            }
                            break;
                        // Unlike the record-type name (code 0), this name is reported whether or
                        // not recording is true, and currentFileName is not updated.
                        case 0x18://录音文件名
                            byte[] nameBuffer = new byte[packet.getPayload().length - 1];
                            System.arraycopy(packet.getPayload(), 1, nameBuffer, 0, packet.getPayload().length - 1);
                            String filename = new String(nameBuffer, "UTF-8");
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.fileNameEvent(filename + ""));
                            }
                            break;
                        // Codes 0x1A and 0x1C both forward only the second payload byte.
                        case 0x1A:
                            byte data = packet.getPayload()[1];
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.modeEvent(data));
                            }
                            break;
                        case 0x1C:
                            byte datab = packet.getPayload()[1];
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.settingEvent(datab));
                            }
                            break;
                        default:
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.stateCodeEvent(status));
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    // 录音中才把数据交给回调
    public final void dispatchRecordData(byte[] reviedByte) {
        if (recording)
        {
            if (listener != null)
            {
                listener.onDeviceRecordData(reviedByte);
            }
        }
    }
    /**
     * flatMap flattens the inner notification stream into single byte arrays, which are only
     * queued here on the io scheduler; parsing waits for the receive timer. A stream error reports
     * the current connection state.
     */
    public final void setupNotification(BluetoothConnector bluetoothConnector) {
        notifySubscription = bluetoothConnector.setupNotification(notifyCharacteristic)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(bytes -> bytes)
                .subscribe(bytes -> receiveQueue.add(bytes), throwable -> {
                    throwable.printStackTrace();
                    if (listener != null)
                    {
                        listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                    }
                });
    }
    // 在广播数据中查找类型为0xFF的厂商数据
    public final byte[] parseManufacturerData(byte[] data) {
        int index = 0;
        while (index < data.length)
        {
            // Masking with 0xFF reads the length and type as unsigned, so a byte such as 0xFF
            // gives 255, not −1.
            int packetLength = (data[index++] & 0xFF);
            if (packetLength == 0x00)
            {
                break;
            }
            int packetType = (data[index++] & 0xFF);
            // If a record claims more bytes than remain, copyOfRange pads the result with zeros
            // and the loop then ends, because index has passed the end.
            byte[] payload = Arrays.copyOfRange(data, index, index + packetLength - 1);
            index += packetLength - 1;
            if (packetType == 0xFF)
            {
                return payload;
            }
        }
        return null;
    }
    /**
     * Feeds the file characteristic's notifications into the same receiveQueue, unlike
     * setupNotification without an error consumer.
     */
    public final void setupFileNotification(BluetoothConnector bluetoothConnector) {
        fileNotifySubscription = bluetoothConnector.setupNotification(fileCharacteristic)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(bytes -> bytes)
                .subscribe(bytes -> receiveQueue.add(bytes));
    }
    /**
     * Only one listener is kept; a new call replaces the old one, and null turns off all callbacks
     * because every call site checks for it.
     */
    public void setListener(AudioDataListener dataListener) {
        listener = dataListener;
    }
    // 超过256字节时分包写入
    @SuppressLint("CheckResult")
    public final void writeData(byte[] sendData) {
        if (connection != null && writeCharacteristic != null)
        {
            if (sendData.length > 256)
            {
                for (byte[] as : ByteUtils.split(sendData, 256))
                {
                    connection.writeCharacteristic(writeCharacteristic, as).subscribe(new Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] bytes) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
                }
            }
            else
            {
                connection.writeCharacteristic(writeCharacteristic, sendData).subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
            }
        }
    }
    /**
     * Any running scan is disposed and the result list cleared, so every call starts from an empty
     * list. The scan uses low latency, reports every match and is filtered by service UUID. A
     * device's first sighting is stored and reported to the listener; later sightings of the same
     * MAC are ignored. Scan errors report the current connection state.
     */
    public final void startScan() {
        Logger.info("开始搜索");
        if (scanSubscription != null && !scanSubscription.isDisposed())
        {
            scanSubscription.dispose();
        }
        scanResults.clear();
        scanSubscription = bleClient.scanBleDevices(new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build(),
                new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("000AE20-0000-1000-8000-00805F9B34FB")).build())
                .subscribe(new Consumer<ScanResultItem>() {
                    @Override
                    public void accept(ScanResultItem scanResultItem) throws Exception {
                        Logger.info("搜索到设备: " + scanResultItem.toString());
                        String macN = scanResultItem.getDevice().getMacAddress();
                        boolean alreadyAdded = false;
                        for (int j = 0; j < scanResults.size(); j++)
                        {
                            String macN1 = scanResults.get(j).getDevice().getMacAddress();
                            // Devices are matched by MAC address only, so a device that changes
                            // name is still reported just once per scan.
                            if (macN1.equals(macN))
                            {
                                alreadyAdded = true;
                                break;
                            }
                        }
                        byte[] scanRecord = scanResultItem.getScanRecord().getBytes();
                        byte[] datab = parseManufacturerData(scanRecord);
                        // 厂商数据首字节与0x35异或
                        int rssi = 0;
                        if (datab != null)
                        {
                            // datab[0] is a signed byte that is sign-extended before the XOR, so
                            // the value can be negative; with no manufacturer record it stays 0.
                            // It is computed for every sighting but used only for the first.
                            rssi = datab[0] ^ ByteUtils.MASK;
                        }
                        if (!alreadyAdded)
                        {
                            scanResults.add(scanResultItem);
                            if (listener != null)
                            {
                                listener.onDeviceDataEvent(EventFactory.scanResultEvent(scanResultItem.getDevice().getName(), scanResultItem.getDevice().getMacAddress(), rssi));
                            }
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (listener != null)
                    {
                        listener.onDeviceDataEvent(EventFactory.connectionEvent(deviceState.name, deviceState.mac, deviceState.connected));
                    }
                });
    }
}
