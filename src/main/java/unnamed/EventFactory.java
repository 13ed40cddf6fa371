/*
 * Turns each SDK event into the JSON string a DeviceDataListener receives. Every public builder
 * fixes its cmd number and passes alternating key and value arguments to event. event wraps them
 * as data next to a constant state of 0 and serializes them with one shared Gson. recordEvent and
 * transferEvent also read fields of the WindBluetoothService at the moment they build.
 */
package unnamed;

import com.google.gson.Gson;
import com.selmetix.pnote.service.WindBluetoothService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the JSON the listener receives: {"cmd": N, "state": 0, "data": {...}}. Each kind of event
 * has its own cmd number.
 */
public final class EventFactory {
    /**
     * The cmd value is the only thing that tells event kinds apart in the JSON, so renumbering one
     * changes what every listener sees.
     */
    public static final int CMD_SCAN = 1;
    public static final int CMD_CONNECTION = 2;
    public static final int CMD_RECORD = 3;
    public static final int CMD_LIST = 4;
    public static final int CMD_TRANSFER = 5;
    public static final int CMD_CANCEL = 6;
    public static final int CMD_TEXT = 7;
    public static final int CMD_STATE_CODE = 8;
    public static final int CMD_SPEED = 9;
    public static final int CMD_FILE_NAME = 10;
    public static final int CMD_MODE = 11;
    public static final int CMD_SETTING = 12;
    public static final int CMD_VERSION = 13;
    public static final int CMD_CAPACITY = 14;
    public static final int CMD_GAIN = 15;
    public static final int CMD_BATTERY = 16;
    public static final int CMD_STATUS = 17;
    /**
     * Gson instances are thread-safe, so one instance serves every builder.
     */
    private static final Gson GSON = new Gson();

    private EventFactory() {
    }

    public static String scanResultEvent(String name, String address, int rssi) {
        return event(CMD_SCAN, "name", name, "address", address, "rssi", rssi);
    }

    public static String connectionEvent(String name, String address, boolean connected) {
        // Example: connectionEvent("P1", "AA", true) gives
        // {"cmd":2,"state":0,"data":{"connect_state":1,"name":"P1","address":"AA"}}.
        return event(CMD_CONNECTION, "connect_state", connected ? 1 : 0, "name", name, "address", address);
    }

    /**
     * Record state 0 stopped, 1 recording, 2 paused; "paused" is the service's flag at this moment.
     */
    public static String recordEvent(WindBluetoothService service, String message, int recordState, String fileName) {
        return event(CMD_RECORD, "message", message, "record_state", recordState, "file_name", fileName,
                "paused", service.recordPaused);
    }

    /**
     * realtime is 1 for the list the pen sends while recording.
     */
    public static String listEvent(List<ListItem> files, int realtime) {
        // Gson serializes each ListItem from its fields, so list entries look like
        // {"name":...,"size":...}.
        return event(CMD_LIST, "list", files, "realtime", realtime);
    }

    public static String transferEvent(WindBluetoothService service, int state, String name, int position) {
        // size is not an argument: it is service.transferSize at the moment this runs, so that
        // field has to be set first for the value to be current.
        return event(CMD_TRANSFER, "name", name, "record_file_state", state, "position", position,
                "size", service.transferSize);
    }

    public static String cancelEvent(byte result) {
        // Byte values are written as JSON numbers, so a result of -1 appears as -1.
        return event(CMD_CANCEL, "result", result);
    }

    public static String textEvent(String text) {
        return event(CMD_TEXT, "text", text);
    }

    /**
     * An operation code the pen reports, e.g. 1 start, 3 pause, 5 resume, 7 stop.
     */
    public static String stateCodeEvent(byte code) {
        return event(CMD_STATE_CODE, "event", code);
    }

    public static String speedEvent(short speed, int total) {
        return event(CMD_SPEED, "speed", speed, "total", total);
    }

    public static String fileNameEvent(String fileName) {
        return event(CMD_FILE_NAME, "file_name", fileName);
    }

    public static String modeEvent(byte mode) {
        return event(CMD_MODE, "mode", mode);
    }

    public static String settingEvent(byte setting) {
        return event(CMD_SETTING, "setting", setting);
    }

    public static String versionEvent(String version) {
        return event(CMD_VERSION, "version", version);
    }

    public static String capacityEvent(int total, int free) {
        return event(CMD_CAPACITY, "total", total, "free", free);
    }

    public static String gainEvent(int gain) {
        return event(CMD_GAIN, "gain", gain);
    }

    public static String batteryEvent(int battery) {
        return event(CMD_BATTERY, "battery", battery);
    }

    public static String statusEvent(int status, String detail) {
        return event(CMD_STATUS, "status", status, "detail", detail);
    }

    /**
     * keysAndValues alternates a String key and its value. An odd count makes index + 1 run past
     * the end and throws ArrayIndexOutOfBoundsException, and a non-String key throws
     * ClassCastException. LinkedHashMap keeps the arguments' order in the output. A repeated key
     * keeps its first position but takes the last value.
     */
    private static String event(int cmd, Object... keysAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int index = 0; index < keysAndValues.length; index += 2) {
            data.put((String) keysAndValues[index], keysAndValues[index + 1]);
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("cmd", cmd);
        event.put("state", 0);
        event.put("data", data);
        return GSON.toJson(event);
    }
}
