/*
 * Bridges a command channel and an event channel to RecorderSdk and to Android Bluetooth LE
 * scanning for a recorder, then imports and decodes its recordings. Commands arrive in
 * onMethodCall, which replies at once. Device results come back later through the listener
 * callbacks and are pushed to the event sink as maps whose "kind" key names the event. An import
 * is one shared set of fields: startImport opens a .part file, onDeviceFileData appends chunks,
 * and finishImport or cleanupImport ends it, so only one download runs at a time. Decoding runs on
 * its own thread and turns 40-byte Opus packets into a WAV file beside the input.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;

import com.pelbedex.audio.Opus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Platform channels connecting Flutter UI to the vendor recorder SDK. */
public final class ShengyunRecorderPlugin
        implements FlutterEnginePlugin, MethodChannelWrapper.MethodCallListener,
        EventChannelWrapper.EventStreamHandler, DeviceDataListener, AudioDataListener {
    public static final String TAG = "AuraNoteShengyun";
    public static final String COMMANDS = "auranote/shengyun/commands";
    public static final String EVENTS = "auranote/shengyun/events";
    /**
     * The only scan filter, so the system scanner reports only devices that advertise this
     * service.
     */
    public static final ParcelUuid SERVICE_UUID =
            ParcelUuid.fromString("0000AE20-0000-1000-8000-00805F9B34FB");

    public Context appContext;
    public Activity activity;
    /**
     * Null while no listener is attached; sendEvent then drops events rather than queueing them.
     */
    public EventChannelWrapper.EventSinkHandle eventSink;
    /**
     * Lets sendEvent move events raised on SDK or decode threads onto the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public BluetoothLeScanner leScanner;
    /**
     * True only after startScan has registered scanCallback, so stopScan asks the system scanner
     * to stop only a scan it started.
     */
    public boolean scanning;
    /**
     * Set from cmd 2 connection events and cleared by the disconnect command; it gates every
     * device command through requireConnected.
     */
    public boolean deviceConnected;
    /**
     * Device file name of the active import; it is non-null whenever downloadStream is non-null,
     * which handleRecordState relies on when it calls equals without a null check.
     */
    public String pendingName;
    /**
     * Size the caller gave for the active import; receivedBytes may never exceed it, and reaching
     * it exactly completes the import.
     */
    public long expectedBytes;
    public long receivedBytes;
    public FileOutputStream downloadStream;
    /**
     * The temporary file being written; cleanupImport deletes it and finishImport renames it away.
     */
    public File partFile;

    @Override public void onAttachedToEngine(@NonNull FlutterEnginePlugin.Binding binding) {
        appContext = binding.getContext();
        new MethodChannelWrapper(binding.getMessenger(), COMMANDS).setMethodCallListener(this);
        new EventChannelWrapper(binding.getMessenger(), EVENTS).setStreamHandler(this);
    }

    @Override public void onAttachedToActivity(@NonNull ActivityBindingHandle binding) {
        activity = binding.getActivity();
        // The SDK is given this plugin as its listener, so device callbacks reach the methods
        // below.
        RecorderSdk.init(activity, this);
        RecorderSdk.setDebugMode(true);
    }

    @Override public void onReattachedToActivityForConfigChanges(@NonNull ActivityBindingHandle binding) {
        // Re-runs SDK initialization with the new activity after a configuration change.
        onAttachedToActivity(binding);
    }

    /**
     * Keeps any scan and import running across a configuration change; until reattachment every
     * command fails with the activity error.
     */
    @Override public void onDetachedFromActivityForConfigChanges() { activity = null; }
    @Override public void onDetachedFromActivity() {
        stopScan();
        activity = null;
    }
    @Override public void onDetachedFromEngine(@NonNull FlutterEnginePlugin.Binding binding) {
        // Stops scanning and drops any partial import so nothing keeps writing after the engine is
        // gone.
        stopScan();
        cleanupImport();
        eventSink = null;
        appContext = null;
    }

    @Override public void onListen(Object arguments, EventChannelWrapper.EventSinkHandle events) {
        eventSink = events;
    }

    @Override public void onCancel(Object arguments) { eventSink = null; }

    @Override public void onMethodCall(@NonNull MethodCallArgs call,
            @NonNull MethodChannelWrapper.MethodReply result) {
        // Every command needs a foreground activity, including the local imports and decode
        // commands.
        if (activity == null) {
            result.error("activity", "请在前台打开 App 后再使用录音笔", null);
            return;
        }
        try {
            switch (call.method) {
                case "scan":
                    startScan();
                    result.success(null);
                    break;
                case "stopScan":
                    stopScan();
                    result.success(null);
                    break;
                case "connect":
                    String name = getStringArg(call, "name");
                    String address = getStringArg(call, "address");
                    // A missing or non-string argument reads as null, so both values must be
                    // non-blank strings.
                    if (isBlank(name) || isBlank(address)) {
                        result.error("arguments", "缺少设备名称或地址", null);
                        return;
                    }
                    // The connect result is not in this reply; it arrives later as a cmd 2 event.
                    stopScan();
                    RecorderSdk.connect(name, address);
                    result.success(null);
                    break;
                case "disconnect":
                    stopScan();
                    RecorderSdk.disconnect();
                    // Marked disconnected locally at once instead of waiting for the device event,
                    // and any import is discarded.
                    deviceConnected = false;
                    cleanupImport();
                    sendEvent(map("kind", "disconnected"));
                    result.success(null);
                    break;
                case "files":
                    // requireConnected sends the error reply when not connected; the check after
                    // it skips the success reply, so each call gets exactly one reply.
                    requireConnected(result);
                    if (deviceConnected) {
                        // The file list itself arrives later through onDeviceDataEvent.
                        RecorderSdk.getFileList();
                        result.success(null);
                    }
                    break;
                case "download":
                    requireConnected(result);
                    if (deviceConnected) {
                        // A missing or non-numeric size reads as -1, so startImport throws
                        // IllegalArgumentException and the caller gets the generic sdk error while
                        // an open import stays untouched.
                        startImport(getStringArg(call, "name"), getLongArg(call, "size"));
                        result.success(null);
                    }
                    break;
                case "delete":
                    requireConnected(result);
                    // The same single-reply guard as above, written as an early break.
                    if (!deviceConnected) break;
                    String deleteName = getStringArg(call, "name");
                    if (isBlank(deleteName)) {
                        result.error("arguments", "缺少要删除的文件名称", null);
                        return;
                    }
                    RecorderSdk.deleteFile(deleteName);
                    result.success(null);
                    break;
                case "cancelDownload":
                    // Asks the device to stop sending only while an import is active, then drops
                    // the partial file; it needs no connection.
                    if (pendingName != null) RecorderSdk.stopTransfer(pendingName);
                    cleanupImport();
                    result.success(null);
                    break;
                case "status":
                    requireConnected(result);
                    if (deviceConnected) {
                        RecorderSdk.getRecordState();
                        RecorderSdk.requestDeviceState();
                        result.success(null);
                    }
                    break;
                case "start":
                    requireConnected(result);
                    if (deviceConnected) {
                        RecorderSdk.startRecord();
                        result.success(null);
                    }
                    break;
                case "pause":
                    requireConnected(result);
                    if (deviceConnected) {
                        RecorderSdk.pauseRecording();
                        result.success(null);
                    }
                    break;
                case "resume":
                    requireConnected(result);
                    if (deviceConnected) {
                        RecorderSdk.resumeRecording();
                        result.success(null);
                    }
                    break;
                case "stop":
                    requireConnected(result);
                    if (deviceConnected) {
                        RecorderSdk.endRecord();
                        result.success(null);
                    }
                    break;
                case "imports":
                    // Needs no connection, since it only reads local storage.
                    result.success(listImports());
                    break;
                case "decode":
                    String path = getStringArg(call, "path");
                    // The path must name an existing regular file; the reply comes before decoding
                    // ends, and the result arrives as a decoded or error event.
                    if (path == null || !new File(path).isFile()) {
                        result.error("arguments", "导入文件不存在", null);
                        return;
                    }
                    decodeFile(new File(path));
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception error) {
            // startImport refuses a bad or second download before touching the open import.
            if (!(error instanceof IllegalArgumentException || error instanceof IllegalStateException)) cleanupImport();
            result.error("sdk", "录音笔操作失败，请断开后重试", null);
        }
    }

    /**
     * Chunks arriving with no active import are dropped. A chunk that would overshoot is refused
     * whole: with 100 bytes expected and 90 received, a 20-byte chunk gives 110 and aborts the
     * import without writing.
     */
    @Override public void onDeviceFileData(byte[] data) {
        if (downloadStream == null || data == null) return;
        try {
            if (receivedBytes + data.length > expectedBytes) {
                throw new IOException("file exceeds advertised size");
            }
            downloadStream.write(data);
            receivedBytes += data.length;
            sendEvent(map("kind", "progress", "received", receivedBytes,
                    "expected", expectedBytes));
            // Completion by byte count; a later cmd 5 reply for the same name then finds
            // downloadStream null and is ignored.
            if (receivedBytes == expectedBytes) finishImport();
        } catch (IOException error) {
            cleanupImport();
            sendError("导入文件写入失败，请重新连接后重试");
        }
    }

    @Override public void onDeviceRecordData(byte[] data) {
        // Realtime audio packets are not forwarded to Flutter.
    }

    @Override public void onDeviceDataEvent(String json) {
        try {
            Object value = jsonToJava(new JSONObject(json));
            if (!(value instanceof Map)) {
                sendError("SDK事件格式无效");
                return;
            }
            Map<String, Object> event = (Map<String, Object>) value;
            Object cmd = event.get("cmd");
            Object data = event.get("data");
            // toInt gives -1 for an absent or unparsable cmd, so such events match no branch and
            // are only forwarded.
            if (toInt(cmd) == 2 && data instanceof Map) {
                int state = toInt(((Map<?, ?>) data).get("connect_state"));
                // Any connect_state other than 1, including a missing one read as -1, counts as
                // disconnected.
                deviceConnected = state == 1;
                if (deviceConnected) {
                    // On connect the device is sent a fixed sequence of setup calls and queries;
                    // their answers arrive as later events.
                    RecorderSdk.syncTime();
                    RecorderSdk.setRecordMode(1);
                    RecorderSdk.requestDeviceInfo();
                    RecorderSdk.getSize();
                    RecorderSdk.requestDeviceState();
                    RecorderSdk.getRecordState();
                } else {
                    // A lost link ends any import, as the disconnect command does.
                    cleanupImport();
                }
            }
            // Operation codes 1, 3, 5 and 7 each map to one back-record call; other codes, and
            // events while disconnected, do nothing.
            if (toInt(cmd) == 8 && data instanceof Map && deviceConnected) {
                int operation = toInt(((Map<?, ?>) data).get("event"));
                if (operation == 1) RecorderSdk.startBackRecord();
                else if (operation == 3) RecorderSdk.pauseBackRecord();
                else if (operation == 5) RecorderSdk.continueBackRecord();
                else if (operation == 7) RecorderSdk.endBackRecord();
            }
            if (toInt(cmd) == 5 && data instanceof Map) {
                handleRecordState((Map<String, Object>) data);
            }
            // Every event that parses is forwarded whole, including those handled above, so the UI
            // also sees the raw cmd and data.
            sendEvent(map("kind", "sdk", "event", event));
        } catch (Exception error) {
            // If parsing or a handler throws, this error event goes out instead of the sdk event.
            sendError("无法解析录音笔事件");
        }
    }

    /**
     * Recursively converts org.json values into HashMap and ArrayList so the event channel can
     * encode them; JSONObject.NULL becomes Java null, and strings, numbers and booleans pass
     * through unchanged.
     */
    public static Object jsonToJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonToJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) value;
            for (int index = 0; index < array.length(); index++) {
                list.add(jsonToJava(array.get(index)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Both checks run before any field changes: a size of 0 throws IllegalArgumentException and a
     * second download throws IllegalStateException, and either one leaves the active import
     * intact.
     */
    public final void startImport(String name, long bytes) throws IOException {
        if (isBlank(name) || bytes <= 0) throw new IllegalArgumentException("invalid file");
        if (downloadStream != null) throw new IllegalStateException("download busy");
        File directory = new File(appContext.getFilesDir(), "ShengyunImports");
        if (!directory.exists() && !directory.mkdirs()) throw new IOException("cannot create directory");
        pendingName = name;
        expectedBytes = bytes;
        receivedBytes = 0;
        // The local name comes from the current time, not the device name; finishImport later
        // strips ".part", so "123.mp3.part" becomes "123.mp3".
        partFile = new File(directory, System.currentTimeMillis() + ".mp3.part");
        downloadStream = new FileOutputStream(partFile);
        // The transfer is requested from offset 0 only after the stream is open, so the first
        // chunk has somewhere to go.
        RecorderSdk.transferFile(name, 0);
    }

    public final void handleRecordState(Map<String, Object> data) {
        Object responseName = data.get("name");
        if (!(responseName instanceof String)) responseName = null;
        // Replies with no active import, or for another file name, are ignored.
        if (downloadStream == null || !pendingName.equals(responseName)) return;
        int state = toInt(data.get("record_file_state"));
        // State 4 keeps waiting, any other non-zero state aborts, and state 0 finishes when the
        // byte count matches; a missing state reads as -1 and aborts.
        if (state == 4) return;
        if (state != 0) {
            cleanupImport();
            sendError("录音笔停止传输（状态 " + state + "），请重新连接后重试");
            return;
        }
        try {
            // With 100 bytes expected but only 80 received at state 0, the file is short and is
            // discarded rather than saved.
            if (receivedBytes != expectedBytes) {
                cleanupImport();
                sendError("下载字节数不符，请断开录音笔后重新连接再导入");
                return;
            }
            finishImport();
        } catch (IOException error) {
            cleanupImport();
            sendError("无法保存导入文件，请重新连接后重试");
        }
    }

    public final void finishImport() throws IOException {
        FileOutputStream stream = downloadStream;
        // Cleared before close so onDeviceFileData and handleRecordState ignore later chunks and
        // replies. partFile stays set until the rename succeeds, so cleanupImport after a failure
        // here still deletes it.
        downloadStream = null;
        stream.flush();
        stream.close();
        // replace removes every ".part" in the name; the timestamp names from startImport hold
        // exactly one.
        File finalFile = new File(partFile.getParentFile(),
                partFile.getName().replace(".part", ""));
        // On failure partFile is still set, so the callers' cleanupImport deletes it.
        if (!partFile.renameTo(finalFile)) throw new IOException("cannot finalize import");
        partFile = null;
        String name = pendingName;
        pendingName = null;
        // The size reported is receivedBytes, which equals expectedBytes on both completion paths.
        sendEvent(map("kind", "downloaded", "path", finalFile.getAbsolutePath(),
                "name", name, "size", receivedBytes));
    }

    public final void cleanupImport() {
        // Close errors are ignored because the partial file is deleted right after; with no import
        // active, the call only resets fields that are already clear.
        try { if (downloadStream != null) downloadStream.close(); } catch (IOException ignored) {}
        downloadStream = null;
        if (partFile != null && partFile.exists()) partFile.delete();
        partFile = null;
        pendingName = null;
        expectedBytes = 0;
        receivedBytes = 0;
    }

    public final void decodeFile(File input) {
        // The decode reply has already been sent, so success and failure arrive only as events;
        // the raw input is never changed.
        new Thread(() -> {
            // Only the last extension is replaced, so "123.mp3" gives "123.wav", written first as
            // "123.wav.part".
            File output = new File(input.getParentFile(),
                    input.getName().replaceFirst("\\.[^.]+$", ".wav"));
            File partial = new File(output.getAbsolutePath() + ".part");
            // These must match the fixed values writeWavHeader writes; frameSamples is passed to
            // every Opus.decode call.
            int sampleRate = 16000;
            int channels = 1;
            int frameSamples = 1920;
            // One decode at a time, because the Opus decoder is static and shared.
            synchronized (Opus.class) {
                try {
                    try (FileInputStream rawInput = new FileInputStream(input);
                            RandomAccessFile wav = new RandomAccessFile(partial, "rw")) {
                        // A 400-byte file is 10 packets; a 410-byte file leaves a remainder of 10
                        // and is rejected before any decoding.
                        if (input.length() == 0 || input.length() % 40 != 0) {
                            throw new IOException("invalid 40-byte Opus framing");
                        }
                        // Releases any decoder left over from earlier use before initializing a
                        // fresh one.
                        Opus.decoderRelease();
                        if (Opus.decoderInit(sampleRate, channels) != 0) {
                            throw new IOException("cannot initialize Opus decoder");
                        }
                        wav.setLength(0);
                        // Reserves 44 zero bytes for the header, which is written once the PCM
                        // length is known.
                        wav.write(new byte[44]);
                        byte[] packet = new byte[40];
                        long pcmBytes = 0;
                        // Stops at the first read that does not fill the packet; at end of file
                        // read returns -1.
                        while (rawInput.read(packet) == packet.length) {
                            byte[] pcm = Opus.decode(packet, frameSamples);
                            if (pcm == null || pcm.length == 0) {
                                throw new IOException("invalid Opus packet");
                            }
                            wav.write(pcm);
                            pcmBytes += pcm.length;
                            // The RIFF size field stores 36 plus the PCM length in 32 bits, so
                            // larger PCM data cannot be described.
                            if (pcmBytes > 0xffff_ffffL - 36) {
                                throw new IOException("decoded WAV exceeds 4 GB");
                            }
                        }
                        Opus.decoderRelease();
                        wav.seek(0);
                        writeWavHeader(wav, pcmBytes);
                        // Forces the data to disk before the rename, so a WAV under the final name
                        // is complete.
                        wav.getFD().sync();
                    }
                    // An earlier WAV is replaced only after the new one is fully written.
                    if (output.exists() && !output.delete()) {
                        throw new IOException("cannot replace decoded WAV");
                    }
                    if (!partial.renameTo(output)) {
                        throw new IOException("cannot finalize decoded WAV");
                    }
                    sendEvent(map("kind", "decoded", "rawPath", input.getAbsolutePath(),
                            "path", output.getAbsolutePath()));
                } catch (Exception error) {
                    // Releases the decoder on the failure path, since the release inside the try
                    // may have been skipped.
                    try { Opus.decoderRelease(); } catch (Exception ignored) {}
                    if (partial.exists()) partial.delete();
                    sendError("录音笔音频解码失败，原始文件已保留");
                }
            }
        }, "shengyun-opus-decode").start();
    }

    /** Writes a 16 kHz mono 16-bit PCM WAV header. */
    public final void writeWavHeader(RandomAccessFile wav, long pcmBytes) throws IOException {
        // Byte rate 32000 is 16000 samples × 1 channel × 2 bytes and block align is 2; with 3840
        // PCM bytes the RIFF size field is 3876. The format tag 1 marks PCM.
        writeAscii(wav, "RIFF");
        writeLeInt(wav, 36 + pcmBytes);
        writeAscii(wav, "WAVEfmt ");
        writeLeInt(wav, 16);
        writeLeShort(wav, 1);
        writeLeShort(wav, 1);
        writeLeInt(wav, 16000);
        writeLeInt(wav, 32000);
        writeLeShort(wav, 2);
        writeLeShort(wav, 16);
        writeAscii(wav, "data");
        writeLeInt(wav, pcmBytes);
    }

    public final void writeAscii(RandomAccessFile wav, String value) throws IOException {
        wav.write(value.getBytes("US-ASCII"));
    }

    /**
     * Little-endian: the low 16 bits first, then the high 16, so 0x12345678 is written as 78 56 34
     * 12.
     */
    public final void writeLeInt(RandomAccessFile wav, long value) throws IOException {
        writeLeShort(wav, value);
        writeLeShort(wav, value >>> 16);
    }

    /**
     * Only the low 16 bits of value are written; higher bits are dropped.
     */
    public final void writeLeShort(RandomAccessFile wav, long value) throws IOException {
        wav.write((int) (value & 0xff));
        wav.write((int) ((value >>> 8) & 0xff));
    }

    /**
     * Skips .part files from imports or decodes in progress, but includes decoded .wav files
     * written into this directory. A missing directory makes listFiles return null, giving an
     * empty list.
     */
    public final List<String> listImports() {
        List<String> imports = new ArrayList<>();
        File[] files = new File(appContext.getFilesDir(), "ShengyunImports").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".part")) {
                    imports.add(file.getAbsolutePath());
                }
            }
        }
        return imports;
    }

    /**
     * A missing or non-string argument gives null, which callers check with isBlank or a null
     * test.
     */
    public final String getStringArg(MethodCallArgs call, String key) {
        Object value = call.argument(key);
        return value instanceof String ? (String) value : null;
    }

    public final long getLongArg(MethodCallArgs call, String key) {
        Object value = call.argument(key);
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }

    /**
     * Numbers are truncated (2.9 gives 2), booleans and "true"/"false" give 1 and 0, and numeric
     * strings are parsed. Anything else, including null, gives -1, which matches none of the cmd
     * codes tested here.
     */
    public final int toInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof String) {
            String raw = (String) value;
            if ("true".equalsIgnoreCase(raw)) return 1;
            if ("false".equalsIgnoreCase(raw)) return 0;
            try { return Integer.parseInt(raw); }
            catch (NumberFormatException ignored) { return -1; }
        }
        return -1;
    }

    public final boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public final void requireConnected(MethodChannelWrapper.MethodReply result) {
        // Only replies; the caller must still check deviceConnected itself so it does not reply
        // twice.
        if (!deviceConnected) result.error("disconnected", "录音笔未连接", null);
    }

    public final void startScan() {
        // The SDK search starts even when the system scan cannot; an off adapter, a missing
        // scanner or a missing permission is reported as an error event, not in the command reply.
        RecorderSdk.startSearch();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            sendError("手机蓝牙未开启");
            return;
        }
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner == null) {
            sendError("无法获取系统蓝牙扫描器");
            return;
        }
        try {
            List<ScanFilter> filters = new ArrayList<>();
            filters.add(new ScanFilter.Builder().setServiceUuid(SERVICE_UUID).build());
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            leScanner.startScan(filters, settings, scanCallback);
            // Set only after startScan returns, so a SecurityException leaves scanning false.
            scanning = true;
        } catch (SecurityException error) {
            sendError("缺少附近设备权限，无法搜索录音笔");
        }
    }

    public final void stopScan() {
        // The SDK search is stopped unconditionally; a SecurityException from the system scanner
        // is ignored so that scanning is still cleared.
        RecorderSdk.stopSearch();
        if (leScanner != null && scanning) {
            try { leScanner.stopScan(scanCallback); }
            catch (SecurityException ignored) {}
        }
        scanning = false;
    }

    /**
     * Each system result is reshaped as an sdk event with cmd 1, state 0 and name and address
     * data, so the UI handles it like an SDK search event. Devices without an address are skipped,
     * and the name falls back from the device to the scan record to a fixed label.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result == null ? null : result.getDevice();
            if (device == null || isBlank(device.getAddress())) return;
            String name = device.getName();
            ScanRecord record = result.getScanRecord();
            if (isBlank(name) && record != null) name = record.getDeviceName();
            if (isBlank(name)) name = "声云录音笔";
            sendEvent(map("kind", "sdk", "event", map("cmd", 1, "state", 0, "data",
                    map("name", name, "address", device.getAddress()))));
        }

        @Override public void onScanFailed(int errorCode) {
            sendError("系统蓝牙扫描失败（错误码 " + errorCode + "）");
        }
    };

    public final void sendError(String message) {
        sendEvent(map("kind", "error", "message", message));
    }

    /**
     * Events from other threads are posted to the main looper, and the sink is checked when the
     * post runs, so an event is dropped if the listener has cancelled by then.
     */
    public final void sendEvent(Map<String, Object> event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (eventSink != null) eventSink.success(event);
        } else {
            mainHandler.post(() -> {
                if (eventSink != null) eventSink.success(event);
            });
        }
    }

    /**
     * Takes alternating keys and values: the count must be even and each key a String, and a
     * repeated key keeps its last value. For example, map("kind", "error", "message", m) gives two
     * entries.
     */
    private static Map<String, Object> map(Object... values) {
        Map<String, Object> result = new HashMap<>();
        for (int index = 0; index < values.length; index += 2) {
            result.put((String) values[index], values[index + 1]);
        }
        return result;
    }
}
