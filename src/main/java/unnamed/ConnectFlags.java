/*
 * Integer flags for connecting: 1 for automatic and 2 for direct connection.
 */
package unnamed;

public final class ConnectFlags {
    public static final int AUTO_CONNECT = 1;
    public static final int DIRECT_CONNECT = 2;

    private ConnectFlags() {
    }
}
