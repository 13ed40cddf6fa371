/*
 * Plain mutable holder whose public fields callers read and write directly, with no
 * synchronization.
 */
package unnamed;

/**
 * What the service knows about the pen: link, identity and record state (0 stopped, 1 recording,
 * 2 paused).
 */
public class DeviceState {
    public boolean connected;
    public boolean bonded;
    public String name;
    public String mac;
    public int recordState;
}
