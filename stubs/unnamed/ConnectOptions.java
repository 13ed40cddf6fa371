// Stand-in for the reactive BLE library's connection setup options; none are read, so
// connectWithOptions connects like establishConnection.
package unnamed;

public class ConnectOptions {
}
